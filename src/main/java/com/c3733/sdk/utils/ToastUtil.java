/*
 * Shows a short toast using SdkContextManager's context, so that manager's init must have run
 * first.
 */
package com.c3733.sdk.utils;

import android.widget.Toast;

/**
 * Toast提示
 */
public final class ToastUtil {
	private ToastUtil() {

	}

	public static void showShortToast(String msg) {
		Toast.makeText(SdkContextManager.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
	}
}
