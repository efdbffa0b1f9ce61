/*
 * Robolectric tests for push notifications against a local server started by Device.up. One test
 * sets a channel id, triggers the push, and runs the started MainService by hand. It expects two
 * notifications, id 101 titled 新游戏上线, and a single request carrying that channel id. The other
 * test turns push off and expects no request and no notification.
 */
package com.ralrorix.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import com.video.composite.Device;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends Device {
	private Application app = RuntimeEnvironment.getApplication();
	private ShadowNotificationManager notifications = shadowOf((NotificationManager) app
			.getSystemService(Context.NOTIFICATION_SERVICE));

	@Before
	public void up() throws Exception {
		Device.up("stubs/data");
	}

	/** runs the service that the manager started, as Android would */
	private void runStartedService() {
		// Robolectric records startService without running the service, so the recorded intent is
		// used to build, create and start it; startCommand(0, 1) passes flags 0 and start id 1.
		Robolectric.buildService(MainService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
	}

	@Test
	public void pushMessagesOfTheChannelBecomeNotifications() throws Exception {
		PushAdsManager.getInstance().setCooId(app, "chan7");
		PushAdsManager.receivePushMessage(app);
		runStartedService();
		// The test polls because the fetch runs on the service's own thread.
		Device.waitFor(() -> notifications.size() == 2);
		assertEquals("新游戏上线", notifications.getNotification(101).extras.getString("android.title"));
		// The request log proves the channel id was URL-encoded into the push query.
		assertEquals("[/push?cooId=chan7]", Device.server.requests.toString());
	}

	@Test
	public void turnedOffItFetchesNothing() throws Exception {
		PushAdsManager.getInstance().receivePushMessage(app, false);
		runStartedService();
		// No event marks the end of the service's work, so a fixed pause gives any fetch time to
		// reach the server before checking.
		Thread.sleep(500);
		assertTrue(Device.server.requests.isEmpty());
		assertEquals(0, notifications.size());
	}
}
