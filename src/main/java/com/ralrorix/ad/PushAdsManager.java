package com.ralrorix.ad;

import android.content.Context;

/**
 * Holds the push service entry points. The instance is kept in a static field and created on first
 * use.
 */
public class PushAdsManager {

	private static PushAdsManager manager = null;
	static String cooId = null;
	
	private PushAdsManager() {

	}
	
	/**
	 * 获取实例
	 * 
	 * @return PushAdsManager实例
	 */
	public static PushAdsManager getInstance() {
		// Created lazily on the first call. Later calls return the same instance.
		if (manager == null) {
			manager = new PushAdsManager();
		}

		return manager;
	}
	
	/**
	 * 直接启动消息通知服务 
	 * 区别方法 stopPushMessage()
	 * 
	 * @param context
	 */
	public static void receivePushMessage(Context context) {
		// Same as calling receivePushMessage(context, true). It starts the service with mode 1.
		MainService.start(context, 1);
    }

	/**
	 * 直接启动或或则消息通知服务 <br>
	 * 区别方法 stopPushMessage()
	 * 
	 * @param context <br>
	 *            Activity的上下文信息   <br>
	 * @param status <br>
	 *            true表示要启动服务；false表示括号服务将失效
	 */
	public void receivePushMessage(Context context, boolean status) {
		// true maps to mode 1 and false maps to mode 0.
		MainService.start(context, status ? 1 : 0);
	}

	/**
	 * 停止消息通知服务
	 * 区别方法 开启消息服务
	 * 
	 * @param context
	 */
	public void stopPushMessage(Context context) {
		MainService.stop(context);
	}
	
	/**
	 * 设置渠道号
	 * 
	 * @param context
	 * @param cooId
	 */
	public void setCooId(Context context, String cooId) {
		PushSettings.setCooId(context, cooId);
	}
}
