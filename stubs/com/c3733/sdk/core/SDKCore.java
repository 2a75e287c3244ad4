package com.c3733.sdk.core;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.c3733.sdk.SDKInterface;
import com.c3733.sdk.listener.LoginCallback;
import com.c3733.sdk.listener.OnExitListener;
import com.c3733.sdk.listener.OnLoginListener;
import com.c3733.sdk.listener.OnPaymentListener;
import com.c3733.sdk.listener.PaymentInfo;
import com.c3733.sdk.params.PayParams;
import com.c3733.sdk.params.RoleInfo;
import com.c3733.sdk.utils.LightBroadcastManager;

import java.util.Random;
import java.util.UUID;

/**
 * STAND-IN for the game platform's core, which core.jar (or update.jar) holds in the real SDK: its
 * sign-in and billing service is not rebuilt here. It signs in a guest, and answers every payment
 * unpaid unless a test's own call to setPaid(true) says otherwise.
 */
public class SDKCore implements SDKInterface {
	private static boolean paid = false;
	private final String memId = String.valueOf(100000 + new Random().nextInt(900000)); // 游客ID

	/**
	 * 仅供测试调用: 之后的支付是否视为已支付
	 */
	public static void setPaid(boolean paid) {
		SDKCore.paid = paid;
	}

	@Override
	public void init() {
		LightBroadcastManager.getInstance().sendBroadcast(new Intent("action.init.success"));
	}

	@Override
	public void onInitComplete() {

	}

	@Override
	public void login(Activity activity, OnLoginListener callback) {
		callback.loginSuccess(new LoginCallback(this.memId, UUID.randomUUID().toString()));
	}

	@Override
	public void logout() {
		LightBroadcastManager.getInstance().sendBroadcast(new Intent("action.logout"));
	}

	@Override
	public void pay(Activity activity, PayParams params, OnPaymentListener callback) {
		Log.i("3733", "pay order " + params.getCpOrderId() + " price " + params.getTotalPrice() + " paid " + paid);
		if (paid)
			callback.paySuccess(new PaymentInfo(params));
		else
			callback.payError("未支付");
	}

	@Override
	public void submitRoleInfo(RoleInfo info) {
		Log.i("3733", "role " + info.getRoleId() + " " + info.getRoleName() + " server " + info.getServerId()
				+ " level " + info.getRoleLevel() + " created " + info.getCreateTime());
	}

	@Override
	public void exit(Activity activity, OnExitListener callback) {
		callback.onExit();
		activity.finish();
	}

	@Override
	public Object extend(String method, Object... objects) {
		return null;
	}
}
