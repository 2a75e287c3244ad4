/*
 * Dispatches the SDK's local broadcasts to the GameSDK instance it was built with, writing that
 * instance's package-private state directly. Init success marks it initialized, notifies the core
 * and initListener, then replays a queued login. Init failure reports a message built from the
 * extras, logout calls the logout listener, and update-done reloads the core.
 */
package com.c3733.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.c3733.sdk.utils.SDKUtil;

final class SdkActionReceiver extends BroadcastReceiver {
	private GameSDK gameSdk;

	SdkActionReceiver(GameSDK sdkInst) {
		this.gameSdk = sdkInst;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("action.init.success".equals(action)) {
			this.gameSdk.initialized = true;
			
			if (this.gameSdk.coreApi != null) {
				try {
					this.gameSdk.coreApi.onInitComplete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				
			if (this.gameSdk.initListener != null)
				this.gameSdk.initListener.initSuccess();

			// The replay runs after initSuccess and uses the Activity and listener saved by the
			// last queued login.
			if (this.gameSdk.loginPending) {
				this.gameSdk.login((Activity) this.gameSdk.activityContext, this.gameSdk.loginListener);
				this.gameSdk.loginPending = false;
			}
		} else if ("action.init.failure".equals(action)) {
			// SDK初始化失败，log解析详细提示
			String msg = SDKUtil.getInitFailureMessage(intent.getExtras());
			Log.i("3733", "init failure:" + msg);
			if (this.gameSdk.initListener != null)
				this.gameSdk.initListener.initFailure(msg);
		} else if ("action.logout".equals(action)) {
			// SDK收到登出通知
			if (this.gameSdk.logoutListener != null)
				this.gameSdk.logoutListener.onLogout();
		} else if ("action.update.done".equals(action)) {
			// SDK更新完成后重新加载动态库
			this.gameSdk.loadCore();
		}
	}
}
