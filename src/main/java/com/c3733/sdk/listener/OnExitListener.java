/*
 * Exit outcome callbacks; SDKCore calls onExit, then finishes the activity.
 */
package com.c3733.sdk.listener;

/**
 * 退出回调
 */
public interface OnExitListener {
	void onBackGame();

	void onExit();
}
