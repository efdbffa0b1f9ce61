/*
 * Fetches the push messages for the stored channel id from the server named in the manifest
 * meta-data ad_server, and posts each message as a notification. start() sends an Intent with a
 * mode extra. onStartCommand runs the fetch on a new thread when mode is 1 and otherwise stops the
 * service. run() reads the whole response as one JSON array, creates the "push" channel and
 * notifies once per element, keyed by the message's id, so a repeated id replaces the earlier
 * notification. Any failure along that path is only logged.
 */
package com.ralrorix.ad;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;
import java.util.Scanner;

/**
 * 消息通知服务：取得渠道的推送消息，每条显示为一个通知
 */
public class MainService extends Service implements Runnable {

	/**
	 * 启动服务
	 * @param mode 1 开启消息通知，0 关闭
	 */
	public static void start(Context context, int mode) {
		context.startService(new Intent(context, MainService.class).putExtra("mode", mode));
	}

	/**
	 * 停止服务
	 */
	public static void stop(Context context) {
		context.stopService(new Intent(context, MainService.class));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A missing extra reads as 0, so only an explicit 1 starts a fetch; every other value
		// stops the service.
		if (intent.getIntExtra("mode", 0) == 1) {
			new Thread(this).start();
		} else {
			stopSelf();
		}
		// START_NOT_STICKY: if the process is killed, the system does not restart the service, so
		// an interrupted fetch is not retried.
		return START_NOT_STICKY;
	}

	/** 取得推送消息并通知 */
	public void run() {
		try {
			String server = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("ad_server");
			// The meta-data value is prepended as it is, so it must end in a path separator for
			// push to join as a path segment; the channel id is URL-encoded into the query.
			Scanner in = new Scanner(new URL(server + "push?cooId="
					+ Uri.encode(PushSettings.getCooId(this))).openStream(), "utf-8");
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// body as one token; an empty body throws and ends up in the catch below.
			JSONArray messages = new JSONArray(in.useDelimiter("\\A").next());
			in.close();
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Creating a channel with an id that already exists does not add a second one, so this
			// can run on every fetch.
			nm.createNotificationChannel(new NotificationChannel("push", "消息", NotificationManager.IMPORTANCE_DEFAULT));
			for (int i = 0; i < messages.length(); i++) {
				JSONObject m = messages.getJSONObject(i);
				nm.notify(m.getInt("id"), new Notification.Builder(this, "push")
						.setSmallIcon(android.R.drawable.stat_notify_chat)
						.setContentTitle(m.getString("title")).setContentText(m.getString("content")).build());
			}
		} catch (Exception e) {
			Log.w("MainService", "push messages failed: " + e);
		}
	}
}
