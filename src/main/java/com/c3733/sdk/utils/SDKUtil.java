/*
 * Reads the failure text of an action.init.failure broadcast, falling back to "初始化失败" when the
 * extras or the message string are missing.
 */
package com.c3733.sdk.utils;

import android.os.Bundle;

/**
 * SDK广播数据解析
 */
public final class SDKUtil {
	/**
	 * action.init.failure广播中失败信息的键
	 */
	public static final String KEY_MESSAGE = "message";

	private SDKUtil() {

	}

	/**
	 * 解析初始化失败广播携带的失败信息
	 */
	public static String getInitFailureMessage(Bundle extras) {
		String msg = extras == null ? null : extras.getString(KEY_MESSAGE);
		return msg == null ? "初始化失败" : msg;
	}
}
