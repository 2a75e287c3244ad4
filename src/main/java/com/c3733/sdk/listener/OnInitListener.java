/*
 * Whether core initialization succeeded; initFailure carries the reason text.
 */
package com.c3733.sdk.listener;

/**
 * 初始化回调
 */
public interface OnInitListener {
	void initSuccess();

	void initFailure(String message);
}
