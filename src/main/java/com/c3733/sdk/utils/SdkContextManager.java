/*
 * Process-wide holder of the application context that ToastUtil uses; getContext returns null
 * until init has run.
 */
package com.c3733.sdk.utils;

import android.content.Context;

/**
 * 保存SDK工具类使用的Application上下文
 */
public final class SdkContextManager {
	private static SdkContextManager instance = null;
	private Context context;

	private SdkContextManager() {

	}

	public static synchronized SdkContextManager getInstance() {
		if (instance == null)
			instance = new SdkContextManager();
		return instance;
	}

	public void init(Context context) {
		// Only the application context is kept, so no Activity is held here.
		this.context = context.getApplicationContext();
	}

	public Context getContext() {
		return this.context;
	}
}
