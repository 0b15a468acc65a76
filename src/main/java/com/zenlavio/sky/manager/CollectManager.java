/*
 * Keeps one lazily created CollectManager, built under a class lock with a double null check, that
 * answers whether goods are collected.
 */
package com.zenlavio.sky.manager;

import com.zenlavio.sky.model.Goods;

public class CollectManager {
	private static CollectManager instance;

	public static CollectManager getIns() {
		if (instance == null) {
			synchronized (CollectManager.class) {
				if (instance == null) {
					instance = new CollectManager();
				}
			}
		}
		return instance;

	}

	/**
	 * 是否被收藏
	 */
	public boolean isCollect(Goods object) {
		return false;

	}

}
