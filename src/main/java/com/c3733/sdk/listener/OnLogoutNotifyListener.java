/*
 * Single callback for notice that the user has logged out.
 */
package com.c3733.sdk.listener;

/**
 * 登出通知监听器
 */
public interface OnLogoutNotifyListener {
	void onLogout();
}
