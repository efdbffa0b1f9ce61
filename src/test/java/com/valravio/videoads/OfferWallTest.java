/*
 * Robolectric tests for the video ad wall and for VideoAdsManager rules, against a local server
 * that lists two ads. open() shows the wall through showVideoOffer, builds the started activity,
 * finds the LayoutStack by its tag, and reaches the row list inside the main layout. The tests
 * cover tapping an ad to download, play and earn points with feedback, row text and toasts for a
 * scripted task, the toast shown without an SD card, point arithmetic, and which settings reach
 * the ads request.
 */
package com.valravio.videoads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;
import com.valravio.download.DownloadTask;
import com.video.composite.Device;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OfferWallTest extends Device {
	private Application app = RuntimeEnvironment.getApplication();
	private VideoAdsManager mgr;
	private LayoutStack stack;
	private ViewGroup list;

	@Before
	public void up() throws Exception {
		Device.up("stubs/data");
		mgr = VideoAdsManager.getInstance(app);
	}

	private String points(VideoAdsListActivity a) {
		return ((TextView) a.findViewById(4)).getText().toString();
	}

	/** the wall opened through showVideoOffer, with the stand-in's ads listed */
	private VideoAdsListActivity open() throws Exception {
		mgr.showVideoOffer();
		VideoAdsListActivity a = Robolectric.buildActivity(VideoAdsListActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		// The stack is found through its tag, which is the activity's view controller.
		stack = (LayoutStack) a.findViewById(android.R.id.content).findViewWithTag(a.viewControl);
		// Stack child 0 is the main layout, its child 1 is the ScrollView, and that ScrollView's
		// child 0 is the row list, as createMainLayout builds them.
		list = (ViewGroup) ((ViewGroup) ((ViewGroup) stack.getChildAt(0)).getChildAt(1)).getChildAt(0);
		// Rows appear only after the loader thread posts its list, so the test polls until both
		// are there.
		Device.waitFor(() -> list.getChildCount() == 2);
		return a;
	}

	@Test
	public void tappedAdDownloadsPlaysAndAwardsItsPoints() throws Exception {
		VideoAdsListActivity a = open();
		TextView row = (TextView) list.getChildAt(1);
		// Row 1 is the ad with id 2, whose video is not yet on disk.
		assertEquals("消除乐园  +20积分  点击下载", row.getText().toString());
		assertEquals("0", points(a));

		// The first tap downloads because the file is not on disk; the row ends with 已下载 once the
		// download has finished.
		row.performClick();
		Device.waitFor(() -> row.getText().toString().endsWith("已下载"));
		// The second tap finds the file and pushes a VideoView, which becomes stack child 1.
		row.performClick();
		VideoView video = (VideoView) stack.getChildAt(1);
		assertTrue(shadowOf(video).getVideoPath().endsWith("/download/video/2/2.mp4"));
		// Calling the completion listener directly ends playback without a real media player.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertEquals(20, mgr.getPoints());
		assertEquals("20", points(a));
		// back() popped the video, leaving only the main layout.
		assertEquals(1, stack.getChildCount());
		// FeedbackThread sends the request on its own thread, so the test polls the server's log;
		// feedType 1 is FEED_PLAYED.
		Device.waitFor(() -> Device.server.requests.contains("/feedback?offerId=2&feedType=1&cooId="));

		// The stack holds only its root now, so back is expected to close the wall.
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	/** a task whose sizes and status the test sets */
	static class FakeTask extends DownloadTask {
		int status = DownloadTask.STATUS_RUNNING;
		int finished;

		FakeTask(File file) {
			super("", file, 1);
		}

		public int getStatus() {
			return status;
		}

		public int getFinishedSize() {
			return finished;
		}

		public int getTotalSize() {
			return 100;
		}
	}

	@Test
	public void progressIsShownPastFivePointsOrOnAStatusChange() throws Exception {
		VideoAdsListActivity a = open();
		TextView row = (TextView) list.getChildAt(0);
		FakeTask task = new FakeTask(AdsUtil.createVideoFile((AdInfo) row.getTag()));
		// Each step is {finished, status}. The row is expected to change only when the percent
		// moves more than five points past the last shown value, or when the status changes. So 3%
		// still reads 点击下载, 6% shows, 11% is skipped, 12% shows, status 4 gives 已下载, and the
		// return to running at 0% keeps it. The toast count stays at 1 until the last step raises
		// it to 2.
		int[][] steps = {{3, 2}, {6, 2}, {11, 2}, {12, 2}, {12, 4}, {0, 2}};
		String[] shown = {"点击下载", "下载中 6%", "下载中 6%", "下载中 12%", "已下载", "已下载"};
		int[] toasts = {1, 1, 1, 1, 1, 2};
		for (int i = 0; i < steps.length; i++) {
			task.finished = steps[i][0];
			task.status = steps[i][1];
			a.onProgress(task, task.finished);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			// Skips the fixed-length title and points prefix of row 0, so only the state text is
			// compared.
			assertEquals(shown[i], row.getText().toString().substring(13));
			assertEquals(toasts[i], ShadowToast.shownToastCount());
		}
	}

	@Test
	public void withoutSdCardTheWallToasts() {
		// With storage removed, the wall must not open; a toast is posted instead, and idle() runs
		// it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		mgr.showVideoOffer();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("请插入SD卡..", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void pointsRules() {
		// With a balance of 50, needBuy is expected to be false at 51 and true at 50, and
		// spendPoints(5) is expected to return -5.
		assertEquals(50, mgr.awardPoints(50));
		assertFalse(mgr.needBuy(51));
		assertEquals(50, mgr.getPoints());
		assertTrue(mgr.needBuy(50));
		assertEquals(-5, mgr.spendPoints(5));
	}

	@Test
	public void settingsRulesAreSeenByTheServer() throws Exception {
		// The expected request keeps id abc and duration 4, so the empty and null ids and the
		// durations 0 and 5 set afterwards are expected to be ignored.
		mgr.setCooId("abc");
		mgr.setCooId("");
		mgr.setCooId(null);
		mgr.setRequestVideoDuration(4);
		mgr.setRequestVideoDuration(0);
		mgr.setRequestVideoDuration(5);
		mgr.init();
		// init loads the list in the background; the first request the server logs is the ads
		// query.
		Device.waitFor(() -> mgr.getAdsVideoInfos().size() == 2);
		assertEquals("/ads?duration=4&cooId=abc", Device.server.requests.get(0));
	}
}
