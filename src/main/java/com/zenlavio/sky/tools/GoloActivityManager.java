/*
 * A stateless singleton that finishes an activity once; the isFinishing check keeps a repeated
 * close request from calling finish again.
 */
package com.zenlavio.sky.tools;

import android.app.Activity;

/**
 * 关闭界面的辅助类.
 */
public final class GoloActivityManager {
	private static final GoloActivityManager INSTANCE = new GoloActivityManager();

	private GoloActivityManager() {
	}

	/** The single instance. */
	public static GoloActivityManager create() {
		return INSTANCE;
	}

	/** Finishes the activity unless it is null or already finishing. */
	public void finishActivity(Activity activity) {
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}
}
