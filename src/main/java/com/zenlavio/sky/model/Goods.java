package com.zenlavio.sky.model;

/**
 * The type that CollectManager.isCollect takes.
 */
public class Goods {
}
