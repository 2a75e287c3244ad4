/*
 * The calls a core package must answer: DexLoader loads the class named by its CORE_CLASS from
 * core.jar or update.jar and casts the new instance to this type.
 */
package com.c3733.sdk;

import android.app.Activity;

import com.c3733.sdk.listener.OnExitListener;
import com.c3733.sdk.listener.OnLoginListener;
import com.c3733.sdk.listener.OnPaymentListener;
import com.c3733.sdk.params.PayParams;
import com.c3733.sdk.params.RoleInfo;

/**
 * 动态库(核心包)对外提供的统一调用接口, 由GameSDK转调
 */
public interface SDKInterface {
	/**
	 * 初始化核心, 完成后发送action.init.success或action.init.failure
	 */
	void init();

	/**
	 * 初始化完成通知
	 */
	void onInitComplete();

	void login(Activity activity, OnLoginListener callback);

	void logout();

	void pay(Activity activity, PayParams params, OnPaymentListener callback);

	void submitRoleInfo(RoleInfo info);

	void exit(Activity activity, OnExitListener callback);

	/**
	 * Open-ended call by method name; SDKCore returns null for every name.
	 */
	Object extend(String method, Object... objects);
}
