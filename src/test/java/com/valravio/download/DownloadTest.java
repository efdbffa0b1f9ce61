/*
 * Robolectric tests for DownloadTask and DownloadManager against a local server on port 18080 that
 * serves stubs/data. The first test downloads an app through VideoAdsManager.downloadApp. It
 * checks the file contents, the progress the manager broadcast, the notification keyed by the
 * package name's hash, and the installer intent. The second test lets two tasks fail while the
 * server is down and plants a partial .tmp. It then sends connectivity changes and checks that on
 * mobile only the any-network task resumes, after 40 seconds, with a byte range. The wifi-only
 * task resumes once wifi is reported.
 */
package com.valravio.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import com.valravio.videoads.AdInfo;
import com.valravio.videoads.DownloadCallback;
import com.valravio.videoads.VideoAdsManager;
import com.valravio.videoads.VideoReceiver;
import com.video.composite.Device;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends Device {
	private Application app = RuntimeEnvironment.getApplication();
	private VideoAdsManager mgr;

	@Before
	public void up() throws Exception {
		Device.up("stubs/data");
		mgr = VideoAdsManager.getInstance(app);
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "utf-8");
	}

	@Test
	public void appDownloadReachesItsFileWholeAndOpensTheInstaller() throws Exception {
		List<String> heard = new ArrayList<>();
		// Listening on the manager shows that each task reports to it as well as to its own
		// callback.
		DownloadManager.getInstance(app).addListener(new DownloadListener() {
			public void onProgress(DownloadTask task, long finished) {
				heard.add(finished + "/" + task.getTotalSize());
			}

			public void onStatusChanged(DownloadTask task, int status) {
				heard.add("status " + status);
			}
		});
		AdInfo ad = new AdInfo();
		ad.id = 5;
		ad.title = "跑酷大赛";
		mgr.downloadApp(ad, "http://127.0.0.1:18080/app1.apk", "com.demo.run", new DownloadCallback(app));
		// Status 4 is FINISHED; the test polls because the download runs on its own thread.
		Device.waitFor(() -> heard.contains("status 4"));
		// The path is download/app/<ad id>/<package>.apk, as createAppFile builds it for ad 5.
		File file = new File(Environment.getExternalStorageDirectory(), "download/app/5/com.demo.run.apk");
		assertEquals(read(new File("stubs/data/app1.apk")), read(file));
		// Progress arrives as finished/total, so 43/43 means the whole 43-byte file was reported.
		assertTrue(heard.contains("43/43"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by the package name's hashCode and must carry the ad
		// title.
		assertEquals("跑酷大赛", shadowOf(nm).getNotification("com.demo.run".hashCode()).extras.getString("android.title"));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(file.getPath(), install.getData().getPath());
	}

	@Test
	public void networkChangeResumesUnfinishedTasksByNetworkWithAByteRange() throws Exception {
		// With the server down, each single-try task gets a connection error on its only attempt
		// and ends STOPPED (3).
		Device.server.stop();
		File video = new File(app.getCacheDir(), "1.mp4");
		File wifiVideo = new File(app.getCacheDir(), "2.mp4");
		DownloadTask task = new DownloadTask("http://127.0.0.1:18080/video1.mp4", video, 1);
		DownloadTask wifiTask = new DownloadTask("http://127.0.0.1:18080/video2.mp4", wifiVideo, 1);
		wifiTask.setNetworkType(3);
		task.start();
		wifiTask.start();
		Device.waitFor(() -> task.getStatus() == 3 && wifiTask.getStatus() == 3);
		// Six planted bytes make the resumed request ask for bytes=6-, so the finished file keeps
		// them and takes the rest from the server.
		Files.write(new File(video.getPath() + ".tmp").toPath(), "XXXXXX".getBytes());
		Device.server = new AdServer(18080, new File("stubs/data"));

		Device.network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
		VideoReceiver receiver = new VideoReceiver();
		receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// At 39 seconds of main-looper time the resume has not run yet; one more second, reaching
		// 40, lets it run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(39));
		assertEquals(3, task.getStatus());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Device.waitFor(() -> task.getStatus() == 4);
		// The leading six bytes are the planted ones, which shows that a range request was made
		// instead of a fresh download.
		assertEquals("XXXXXX" + read(new File("stubs/data/video1.mp4")).substring(6), read(video));
		// On a mobile network, the task with network type 3 (wifi only) stays stopped.
		assertEquals(3, wifiTask.getStatus());

		Device.network(ConnectivityManager.TYPE_WIFI, "WIFI");
		receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The same 40-second delay applies after the switch to wifi.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		Device.waitFor(() -> wifiTask.getStatus() == 4);
		assertEquals(read(new File("stubs/data/video2.mp4")), read(wifiVideo));
	}
}
