/*
 * Static checks and setup for the SDK: whether the manifest requests a permission, whether a
 * network is connected, and copying core.jar from assets into the libs directory that
 * DexLoader.initCore reads.
 */
package com.c3733.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * SDK运行环境检测与动态库准备
 */
public final class SdkEnvUtils {
	private SdkEnvUtils() {

	}

	/**
	 * 应用的AndroidManifest.xml中是否声明了该权限
	 */
	public static boolean hasPermission(Context context, String permission) {
		try {
			String[] requested = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
			// Only the manifest's requested list is checked, not whether the user granted the
			// permission; a missing package counts as not requested.
			return requested != null && Arrays.asList(requested).contains(permission);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 核心包不存在时从assets复制core.jar到动态库目录
	 */
	public static void prepareLibs(Context context) {
		File coreFile = new File(DexLoader.getLibsDir(context), "core.jar");
		// An existing core.jar is never replaced, so once one is there a newer asset copy is
		// ignored.
		if (coreFile.exists())
			return;

		try (InputStream in = context.getAssets().open("core.jar"); OutputStream out = new FileOutputStream(coreFile)) {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0)
				out.write(buffer, 0, count);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 网络已连接时才能检查更新和初始化核心
	 */
	public static boolean canCheckUpdate(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives null, which counts as offline.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
