/*
 * Chooses the core jar in the app's private libs directory and loads its SDKCore class through a
 * DexClassLoader as an SDKInterface. Calls must run init, then initCore, then loadCoreApi: init
 * stores the context that initCore reads, and initCore sets the coreFile that loadCoreApi reads,
 * so skipping either throws a NullPointerException. checkSDKUpdate downloads nothing and only
 * broadcasts action.update.done.
 */
package com.c3733.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.c3733.sdk.SDKInterface;

import java.io.File;

import dalvik.system.DexClassLoader;

/**
 * 动态库加载: 检查更新, 选择并加载核心包(update.jar优先于core.jar)
 */
public final class DexLoader {
	/**
	 * 核心包中SDKInterface实现类的类名
	 */
	private static final String CORE_CLASS = "com.c3733.sdk.core.SDKCore";
	private static DexLoader instance = null;
	private Context context;
	private File coreFile; // 本次要加载的核心包

	private DexLoader() {

	}

	public static synchronized DexLoader getInstance() {
		if (instance == null)
			instance = new DexLoader();
		return instance;
	}

	/**
	 * 动态库目录(应用私有目录)
	 */
	public static File getLibsDir(Context context) {
		return context.getDir("libs", Context.MODE_PRIVATE);
	}

	public DexLoader init(Activity activity) {
		this.context = activity.getApplicationContext();
		return this;
	}

	/**
	 * 检查核心包更新; 没有更新源时不下载, 直接通知更新完成以加载现有核心包
	 */
	public void checkSDKUpdate(Activity activity) {
		Log.i("3733", "no newer core package");
		LightBroadcastManager.getInstance().sendBroadcast(new Intent("action.update.done"));
	}

	/**
	 * 选择核心包: 有更新包时用update.jar, 否则用core.jar
	 */
	public DexLoader initCore() {
		File libsDir = getLibsDir(this.context);
		File updateFile = new File(libsDir, "update.jar");
		// exists() also accepts a directory named update.jar, which loadCoreApi's isFile check
		// then turns into null.
		this.coreFile = updateFile.exists() ? updateFile : new File(libsDir, "core.jar");
		return this;
	}

	/**
	 * 加载核心包并创建接口实例, 失败时返回null
	 */
	public SDKInterface loadCoreApi(Context context) {
		if (!this.coreFile.isFile())
			return null;
		try {
			DexClassLoader loader = new DexClassLoader(this.coreFile.getAbsolutePath(), null, null, context.getClassLoader());
			// Any failure, including a missing class, a missing constructor or a failed cast, is
			// printed and returns null.
			return (SDKInterface) loader.loadClass(CORE_CLASS).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
