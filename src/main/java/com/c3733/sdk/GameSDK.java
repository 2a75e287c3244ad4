/*
 * Forwards the game's init, login, payment, role, exit and extension calls to an SDKInterface
 * loaded through DexLoader, through one shared instance. The first init checks the RECORD_AUDIO
 * permission, stores the contexts and the init listener, registers SdkActionReceiver for four
 * local broadcasts and prepares the libraries. coreApi is assigned only in loadCore, which runs on
 * the update-done broadcast or from init once initialized is set. Until then login is queued, pay
 * reports an error and the other calls do nothing.
 */
package com.c3733.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Process;

import com.c3733.sdk.entity.MetaData;
import com.c3733.sdk.listener.OnExitListener;
import com.c3733.sdk.listener.OnInitListener;
import com.c3733.sdk.listener.OnLoginListener;
import com.c3733.sdk.listener.OnLogoutNotifyListener;
import com.c3733.sdk.listener.OnPaymentListener;
import com.c3733.sdk.params.PayParams;
import com.c3733.sdk.params.RoleInfo;
import com.c3733.sdk.utils.DexLoader;
import com.c3733.sdk.utils.LightBroadcastManager;
import com.c3733.sdk.utils.SdkContextManager;
import com.c3733.sdk.utils.SdkEnvUtils;
import com.c3733.sdk.utils.ToastUtil;

import java.io.File;

/**
 * SDK静态单例类, SDK的所有使用入口
 * 
 */
public final class GameSDK {
	private static GameSDK instance = null;

	/**
	 * Set by login while coreApi is null; SdkActionReceiver replays the stored login on init
	 * success and then clears it.
	 */
	boolean loginPending; // 正在等待登录
	private BroadcastReceiver actionReceiver = new SdkActionReceiver(this);
	private Context appContext; // SDK的Application上下文
	/**
	 * Always assigned from an Activity parameter of init or login, which lets SdkActionReceiver
	 * cast it back to Activity for a queued login.
	 */
	Context activityContext; // SDK的Activity上下文
	private MetaData metaData;

	OnInitListener initListener;
	OnLoginListener loginListener;
	OnLogoutNotifyListener logoutListener;
	
	/**
	 * Set true only by SdkActionReceiver on the init-success broadcast; after that, init skips
	 * setup and either reloads the core or reports success.
	 */
	boolean initialized = false; // 是否初始化完成
	SDKInterface coreApi = null; // 统一的SDK调用接口
	
	private GameSDK() {
		
	}

	/**
	 * 加载动态库并初始化
	 */
	final void loadCore() {
		// Assignment and test share one expression, so a null from loadCoreApi leaves coreApi null
		// and takes the cleanup branch.
		if ((this.coreApi = DexLoader.getInstance().initCore().loadCoreApi(appContext)) == null) {
			// 动态库加载失败时删除更新包和核心包
			File updateFile = new File(DexLoader.getLibsDir(appContext) + File.separator + "update.jar");
			File coreFile = new File(DexLoader.getLibsDir(appContext) + File.separator + "core.jar");
			if (updateFile.exists())
				updateFile.delete();
			if (coreFile.exists())
				coreFile.delete();

			SdkEnvUtils.prepareLibs(appContext);

			// Without a stored initListener this failure is not reported.
			if (this.initListener != null)
				this.initListener.initFailure("动态库加载失败");
		} else {
			// coreApi stays assigned if init() throws, so later calls still forward to it while
			// the failure goes to initListener.
			try {
				this.coreApi.init();
			} catch (Exception e) {
				e.printStackTrace();
				if (this.initListener != null)
					this.initListener.initFailure("动态库加载失败");
			}
		}
	}

	/**
	 * 获取调用SDK的唯一实例
	 * 
	 * @return 单例对象
	 */
	public static synchronized GameSDK defaultSDK() {
		if (instance == null)
			instance = new GameSDK();
		return instance;
	}

	/**
	 * SDK退出
	 * 
	 * @param activity 当前游戏Activity
	 * @param callback 退出回调
	 */
	public final void exit(Activity activity, OnExitListener callback) {
		// Without a core the listener gets onExit, then the Activity is finished and the process
		// killed; if the Activity is already finishing, neither of those happens.
		if (this.coreApi == null) {
			if (callback != null)
				callback.onExit();
			if (!activity.isFinishing()) {
				activity.finish();
				Process.killProcess(Process.myPid());
			}
		} else {
			try {
				this.coreApi.exit(activity, callback);
			} catch (Exception e) {
				e.printStackTrace();

				if (callback != null)
					callback.onExit();
				if (!activity.isFinishing()) {
					activity.finish();
					Process.killProcess(Process.myPid());
				}
			}
		}
	}

	/**
	 * 扩展接口
	 * 
	 * @param method 方法标识
	 * @param objects 参数数组
	 * @return 扩展调用结果
	 */
	public final Object extend(String method, Object... objects) {
		// Returns null both without a core and when the core call throws, so callers cannot tell
		// those cases from a core that returned null.
		if (this.coreApi == null) {
			return null;
		} else {
			try {
				return this.coreApi.extend(method, objects);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * 获取游戏Activity
	 * 
	 * @return 游戏Activity
	 */
	public final Context getActivityContext() {
		return this.activityContext;
	}

	/**
	 * 获取游戏应用程序Application
	 * 
	 * @return Application上下文
	 */
	public final Context getContext() {
		return this.appContext;
	}

	/**
	 * 获取游戏开发者配置的元数据
	 * 
	 * @return 游戏配置元数据
	 */
	public final MetaData getMetaData() {
		return this.metaData;
	}

	/**
	 * SDK初始化
	 * 
	 * @param activity 游戏主Activity
	 * @param callback 初始化回调
	 */
	public final void init(Activity activity, OnInitListener callback) {
		// On repeat calls after init success the callback argument is not stored: loadCore reports
		// to the listener from the first call, and only the already-loaded case answers this
		// callback.
		if (this.initialized) {
			if (this.coreApi == null) {
				this.loadCore();
			} else {
				if (callback != null)
					callback.initSuccess();
			}
		} else {
			// 1.检测是否授权了必要的权限，没有授权则无法正常使用
			if (!SdkEnvUtils.hasPermission(activity, Manifest.permission.RECORD_AUDIO)) {
				if (callback != null)
					callback.initFailure("请在AndroidManifest.xml中配置android.permission.RECORD_AUDIO权限");
				return;
			}
			
			this.activityContext = activity;
			this.appContext = activity.getApplicationContext();
			this.initListener = callback;
			this.loginPending = false;
			this.coreApi = null;
			SdkContextManager.getInstance().init(this.appContext);
			LightBroadcastManager.getInstance().init(activity);
            //注册广播，用于监听SDK的消息
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("action.update.done");
			intentFilter.addAction("action.init.success");
			intentFilter.addAction("action.init.failure");
			intentFilter.addAction("action.logout");
			LightBroadcastManager.getInstance().registerReceiver(this.actionReceiver, intentFilter);

			// Library preparation always runs here; the update check runs only when canCheckUpdate
			// allows it.
			SdkEnvUtils.prepareLibs(activity);
			if (SdkEnvUtils.canCheckUpdate(activity))
				DexLoader.getInstance().init(activity).checkSDKUpdate(activity);
		}
	}

	/**
	 * 登录
	 * 
	 * @param activity 当前游戏Activity
	 * @param callback 登录回调
	 */
	public final void login(Activity activity, OnLoginListener callback) {
		if (this.activityContext == null || this.activityContext != activity)
			this.activityContext = activity;

		// Only the last callback queued before the core loads is kept and receives the replayed
		// login.
		if (this.coreApi == null) {
			this.loginPending = true;
			this.loginListener = callback;
		} else {
			try {
				this.coreApi.login(activity, callback);
			} catch (Exception e) {
				e.printStackTrace();
				if (callback != null)
					callback.loginError("动态库加载失败");
			}
		}
	}

	/**
	 * 登出请求
	 */
	public final void logout() {
		if (this.coreApi == null)
			return;

		try {
			this.coreApi.logout();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发起支付请求
	 * 
	 * @param activity 当前游戏Activity
	 * @param params 支付参数对象
	 * @param callback 支付回调
	 */
	public final void pay(Activity activity, PayParams params, OnPaymentListener callback) {
		// With no core and a callback, the error is reported and the core is not called.
		if (this.coreApi == null && (callback != null)) {
			callback.payError("SDK尚未初始化完成");
		} else {
			try {
				this.coreApi.pay(activity, params, callback);
			} catch (Exception e) {
				e.printStackTrace();
				if (callback != null)
					callback.payError("动态库加载失败");
			}
		}
	}

	/**
	 * 付款
	 * @param activity	当前Activity上下文
	 * @param roleId	角色ID
	 * @param totalPrice 总价
	 * @param cpOrderId	CP订单ID
	 * @param productName	商品名称
	 * @param productDesc	商品描述
	 * @param extInfo	CP的扩展参数
	 * @param callback	回调
	 */
	public final void pay(Activity activity, String roleId, double totalPrice, String cpOrderId, String productName, String productDesc, String extInfo, OnPaymentListener callback) {
		pay(activity, new PayParams(roleId, totalPrice, cpOrderId, productName, productDesc, extInfo), callback);
	}

	/**
	 * 注册登出通知监听器
	 *
	 * @param listener 监听器
	 */
	public final void registerOnLogoutNotifyListener(OnLogoutNotifyListener listener) {
		this.logoutListener = listener;
	}


	/**
	 * 设置meta-data数据
	 *
	 * @param metaData 元数据
	 */
	public final void setMetaData(MetaData metaData) {
		this.metaData = metaData;
	}

	/**
	 * 提交游戏角色信息
	 * 
	 * @param info 角色信息数据对象
	 */
	public final void submitRoleInfo(RoleInfo info) {
		// The core check comes first, so a null info shows no toast while the core is missing.
		if (this.coreApi == null)
			return;
		
		if (info == null) {
			ToastUtil.showShortToast("游戏角色信息不能为空");
			return;
		}

		try {
			this.coreApi.submitRoleInfo(info);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
