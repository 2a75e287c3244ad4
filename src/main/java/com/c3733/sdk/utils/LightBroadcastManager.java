/*
 * Delivers intents within the process: sendBroadcast matches every registered filter under the
 * lock, then posts one task that calls the matches on the main looper in first-registration order.
 * Receivers thus run after sendBroadcast returns, never inside it, and get init's application
 * context, or null before init.
 */
package com.c3733.sdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 进程内广播, 在主线程把消息发给过滤器匹配的接收者(GameSDK、核心包与DexLoader之间通信)
 */
public final class LightBroadcastManager {
	private static LightBroadcastManager instance = null;
	/**
	 * Keyed by receiver, so registering one again swaps its filter but keeps its place; entries
	 * are never removed.
	 */
	private final Map<BroadcastReceiver, IntentFilter> receivers = new LinkedHashMap<>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Context context;

	private LightBroadcastManager() {

	}

	public static synchronized LightBroadcastManager getInstance() {
		if (instance == null)
			instance = new LightBroadcastManager();
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * 注册接收者, 同一接收者再次注册时替换其过滤器
	 */
	public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		this.receivers.put(receiver, filter);
	}

	/**
	 * 发送广播, 在主线程依次回调匹配的接收者
	 */
	public synchronized void sendBroadcast(final Intent intent) {
		final List<BroadcastReceiver> matched = new ArrayList<>();
		for (Map.Entry<BroadcastReceiver, IntentFilter> entry : this.receivers.entrySet()) {
			if (entry.getValue().match(intent.getAction(), intent.getType(), intent.getScheme(), intent.getData(),
					intent.getCategories(), "LightBroadcastManager") >= 0)
				matched.add(entry.getKey());
		}
		// The matched list is fixed before posting, so a receiver registered in between misses
		// this intent.
		this.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (BroadcastReceiver receiver : matched)
					receiver.onReceive(context, intent);
			}
		});
	}
}
