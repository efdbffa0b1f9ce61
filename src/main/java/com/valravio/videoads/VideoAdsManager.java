/*
 * Acts as a singleton facade for the video ad SDK. It keeps the application context, the loaded ad
 * list and a DownloadManager. The user's point balance is stored under the key "points" in a
 * private SharedPreferences file. awardPoints, needBuy and getPoints all go through that one
 * value, with spendPoints doing the read-modify-write. init clears the ad list and starts
 * AdsLoaderThread only when external storage is mounted. showVideoOffer makes the same storage
 * check before it opens VideoAdsListActivity.
 */
package com.valravio.videoads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.valravio.util.ToastHelper;
import com.valravio.download.DownloadManager;
import com.valravio.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;

/**
 * 视频广告管理器，负责视频广告和下载管理
 */
public class VideoAdsManager {

	private static VideoAdsManager instance;

	VideoAdsListener mVideoListener;

	private static final String ADS_VIDEO_PREF = "ads_video_pref";

	/**
	 * Created in the constructor, so it is bound to the looper of the thread that first called
	 * getInstance. Toasts are posted onto that thread.
	 */
	private Handler handler;

	/**
	 * 5s广告
	 */
	public static final int REQUEST_DURATION_5SECONDS = 1;
	/**
	 * 10s广告
	 */
	public static final int REQUEST_DURATION_10SECONDS = 2;
	/**
	 * 15s广告
	 */
	public static final int REQUEST_DURATION_15SECONDS = 3;

	private static final int COUNTER = 3;

	/**
	 * 视频时间
	 */
	int mRequestVideoDuration = REQUEST_DURATION_5SECONDS;

	/**
	 * 静态广告类
	 */
	AdInfo mStaticAdInfo;

	/** 广告列表类 */
	ArrayList mAdsInfos;

	/** 维持视窗切换 */
	protected LayoutStack mLayoutStack;

	/** 视窗逻辑处理类 */
	VideoViewController mViewControl;

	/** 上下文环境 */
	Context mContext;

	/** 下载管理 */
	DownloadManager mDownloadManager;

	/** 用户的标识 */
	String cooId;

	private VideoAdsManager(Context context) {
		this.mContext = context;
		AdsUtil.init();
		mDownloadManager = DownloadManager.getInstance(context);

		handler = new Handler();
		mAdsInfos = new ArrayList();
	}

	/**
	 * 得到一个对象实例
	 * 
	 * @param context
	 *            上下文环境
	 * @return VideoAdsManager实例
	 */
	public static VideoAdsManager getInstance(Context context) {
		if (instance == null) {
			// Only the application context is kept. This stops the singleton from holding on to
			// whichever activity first asked for it.
			instance = new VideoAdsManager(context.getApplicationContext());

		}
		return instance;
	}

	/**
	 * 得到静态广告缓存文件
	 */
	protected static File getSavedStaticAdFile(AdInfo adInfo) {
		// Builds the path <external storage>/download/video/<id>/<id>.png and creates the
		// directory first.
		File file = new File(Environment.getExternalStorageDirectory(),
				"/download/video/" + adInfo.id + "/");
		file.mkdirs();
		return new File(file, adInfo.id + ".png");
	}

	/**
	 * 用户赚取积分
	 * 
	 * @param points
	 *            赚取的积分
	 * @return 总共的积分
	 */
	public int awardPoints(int points) {
		// Awarding points is a negative spend. For example, awarding 20 with 100 stored saves and
		// returns 120.
		return spendPoints(-points);
	}

	/**
	 * 下载APP
	 * 
	 * @param adInfo
	 *            adInfo
	 * @param url
	 *            url
	 * @param resource
	 *            source
	 * @param callback
	 *            callback
	 */
	public void downloadApp(AdInfo adInfo, String url, String resource,

	DownloadCallback callback) {
		File savedFile = AdsUtil.createAppFile(adInfo.id, resource);

		// If the file cannot be created, the failure is only logged and no task starts.
		if (savedFile == null) {
			Log.d("android__log", "create file failed when downloadApp!");
		} else {
			DownloadTask dt = new DownloadTask(url, savedFile, 1);
			if (callback != null) {
				callback.type = 2;// 广告app
				TaskInfo info = new TaskInfo();
				// App download tasks are identified by the hash of the resource string. Video
				// tasks use the ad id instead.
				info.id = resource.hashCode();
				info.title = adInfo.title;
				callback.setTaskInfo(info);

				dt.setCallback(callback);
			}
			dt.start();
		}
	}

	/**
	 * 下载视频广告
	 * 
	 * @param adInfo
	 *            要下载的广告
	 */
	public void downloadVideo(AdInfo adInfo) {
		downloadVideo(adInfo, null);
	}

	/**
	 * 下载视频广告
	 * 
	 * @param adInfo
	 *            要下载的广告 adInfo
	 * @param callback
	 *            下载回调接口 callback
	 */
	public void downloadVideo(AdInfo adInfo, DownloadCallback callback) {
		File savedFile = AdsUtil.createVideoFile(adInfo);
		if (savedFile == null) {
			Log.d("android__log", "create file failed when download video !");
		} else {

			String url = adInfo.videoUrl;
			DownloadTask dt = new DownloadTask(url, savedFile, 1);
			// Video downloads resume only on wifi, while app downloads keep the task default.
			dt.setNetworkType(DownloadTask.NETWORK_WIFI);
			if (callback != null) {
				callback.type = 1;// 视频广告
				TaskInfo info = new TaskInfo();
				info.title = adInfo.title;
				info.id = adInfo.id;
				callback.setTaskInfo(info);

				dt.setCallback(callback);
			}
			dt.start();
		}

	}

	protected void feedbackAds(int offerId, int feedType) {
		new FeedbackThread(this, feedType, offerId).start();
	}

	protected ArrayList getAdsVideoInfos() {
		return mAdsInfos;
	}

	/**
	 * 得到用户的总积分
	 * 
	 * @return 积分
	 */
	public int getPoints() {
		SharedPreferences preference = mContext.getSharedPreferences(
				ADS_VIDEO_PREF, Context.MODE_PRIVATE);

		// Returns 0 when no balance has been stored yet.
		return preference.getInt("points", 0);
	}

	public void init() {

		// The list is emptied even when the storage check below fails. In that case it stays
		// empty.
		mAdsInfos.clear();

		String status = Environment.getExternalStorageState();
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			AdsUtil.log("没有挂载sd卡");

		} else {
			/** 加载广告 */
			AdsLoaderThread adLoader = new AdsLoaderThread(this);
			adLoader.start();
		}
	}

	/**
	 * 用户购买
	 * 
	 * @param cost
	 *            花费
	 * @return 成功 true，失败 false
	 */
	public boolean needBuy(int cost) {
		// Points are deducted only when the balance covers the cost. For example, with 50 points a
		// cost of 60 returns false and leaves the balance unchanged, while a cost of 50 returns
		// true and leaves 0.
		int i = getPoints();
		boolean flag = true;
		if (i >= cost) {
			spendPoints(cost);
		} else {
			flag = false;
		}
		return flag;
	}

	protected void setAdsVideoInfos(ArrayList al) {
		mAdsInfos = al;
	}

	/**
	 * 设置广告的播放监听
	 * 
	 * @param listener
	 *            监听器
	 */
	public void setAdsVideoListener(VideoAdsListener listener) {
		mVideoListener = listener;
	}

	/**
	 * 设置用户标识
	 * 
	 * @param cooId
	 *            用户标识
	 */
	public void setCooId(String cooId) {
		// A null or empty id is ignored, and the previous value is kept.
		if (cooId != null && cooId.length() > 0) {
			this.cooId = cooId;
		}
	}

	protected void setLayoutStack(LayoutStack ls) {
		mLayoutStack = ls;
	}

	/**
	 * 设置视频时长
	 * 
	 * @param duration
	 *            时长，默认为5秒，取值为1-4，1代表5秒，2代表10秒，3代表15秒，4不指定
	 */
	public void setRequestVideoDuration(int duration) {
		// Accepts values 1 through 4, where 4 means no specific duration. Any other value is
		// ignored, and the current setting stays.
		if (duration >= REQUEST_DURATION_5SECONDS
				&& duration <= REQUEST_DURATION_15SECONDS + 1) {
			this.mRequestVideoDuration = duration;
		}

	}

	/**
	 * 显示toast提示
	 * 
	 * @param text
	 *            要显示的内容
	 */
	public void showToast(String text) {
		ToastHelper.log(text);
		handler.post(new ToastRunnable(this, text));
	}

	/**
	 * 显示获取积分界面
	 */
	public void showVideoOffer() {
		String status = Environment.getExternalStorageState();
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			showToast("请插入SD卡..");
		} else {
			Intent i = new Intent(mContext, VideoAdsListActivity.class);
			// NEW_TASK is required because the activity is started from the application context
			// rather than from an activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(i);
		}
	}

	/**
	 * 用户消费
	 * 
	 * @param points
	 *            花费
	 * @return 总积分
	 */
	public int spendPoints(int points) {
		SharedPreferences preference = mContext.getSharedPreferences(
				ADS_VIDEO_PREF, Context.MODE_PRIVATE);

		// There is no lower bound, so spending more than the balance stores a negative value. For
		// example, a balance of 100 with a spend of 30 commits and returns 70.
		int resultPoints = preference.getInt("points", 0);

		SharedPreferences.Editor editor = preference.edit();
		editor.putInt("points", resultPoints - points).commit();

		return resultPoints - points;
	}

	public void updatePoints(String tag) {
		// Nothing is refreshed until a view controller has been assigned.
		if (mViewControl != null) {
			mViewControl.refreshPoints();
		}
	}
}
