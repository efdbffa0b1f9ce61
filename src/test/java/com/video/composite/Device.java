package com.video.composite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import com.valravio.download.DownloadManager;
import com.valravio.videoads.VideoAdsManager;
import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Sets the Robolectric device up as a phone would be: SD card in, a network on, the stand-in serving. */
public class Device {
	public static AdServer server;

	/** tests that extend this stop the stand-in after each test */
	@After
	public void stopServer() {
		server.stop();
	}

	/** the SDK's singletons from none, SD card mounted, wifi on, the stand-in serving the folder */
	public static AdServer up(String folder) throws Exception {
		// Clears each SDK singleton so getInstance builds a new one for this test instead of
		// reusing the last test's.
		for (Class<?> c : new Class<?>[] {VideoAdsManager.class, DownloadManager.class}) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		network(ConnectivityManager.TYPE_WIFI, "WIFI");
		// The port is fixed, so a server must be stopped before the next up; the static field
		// keeps the latest one for stopping.
		return server = new AdServer(18080, new File(folder));
	}

	/** a connected network of that type and name ("WIFI", "MOBILE") */
	public static void network(int type, String name) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		// newInstance takes no type name, so it is set by reflection to make getTypeName return
		// the given name.
		ReflectionHelpers.setField(info, "mTypeName", name);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	/** runs the main looper until the condition holds, 10 s at most */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 200 rounds of 50 ms give the 10 s limit; idling after each sleep runs what background
		// threads posted.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails the test if the condition still does not hold after the last round.
		assertTrue(done.getAsBoolean());
	}
}
