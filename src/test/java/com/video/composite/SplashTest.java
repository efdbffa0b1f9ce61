/*
 * Checks MainActivity's splash screen in three cases. With stubs/data served, it shows the
 * configured colours and text, plays the first ad's video, opens VideoAdsListActivity when
 * playback ends, and sends the ad request and feedback. With the target folder served, it still
 * moves on. With a config lacking colour keys, it keeps the default colours.
 */
package com.video.composite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.TextView;
import com.valravio.videoads.VideoAdsManager;
import com.valravio.videoads.VideoAdsView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
public class SplashTest extends Device {

	private MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void splashPlaysTheAdThenOpensTheConfiguredActivity() throws Exception {
		Device.up("stubs/data");
		// The cooId is set after Device.up has cleared the singletons, so it is not wiped. It is
		// also set before launch, so the requests checked at the end carry cooId=abc.
		VideoAdsManager.getInstance(RuntimeEnvironment.getApplication()).setCooId("abc");
		MainActivity a = launch();
		ViewGroup layout = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(0xFFF5F5DC, ((ColorDrawable) layout.getBackground()).getColor());
		TextView text = (TextView) ((ViewGroup) layout.getChildAt(0)).getChildAt(1);
		// The shown text is two spaces followed by the configured word.
		assertTrue(text.getText().toString().startsWith("  Loading"));
		assertEquals(0xFF996600, text.getCurrentTextColor());

		VideoAdsView video = (VideoAdsView) layout.getChildAt(1);
		ShadowVideoView shadow = shadowOf(video);
		Device.waitFor(() -> shadow.getCurrentVideoState() == ShadowVideoView.START);
		assertTrue(shadow.getVideoPath().endsWith("/download/video/1/1.mp4"));
		assertEquals(400, video.getLayoutParams().width);
		// This ends playback as the player would; no MediaPlayer is passed.
		shadow.getOnCompletionListener().onCompletion(null);
		assertTrue(a.isFinishing());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("com.valravio.videoads.VideoAdsListActivity", next.getComponent().getClassName());
		// Feedback arrives later than the finish, so the test polls the server's request log
		// rather than reading it at once.
		Device.waitFor(() -> Device.server.requests.contains("/feedback?offerId=1&feedType=1&cooId=abc"));
		// The first request the server saw must be the ad query with its duration and cooId.
		assertEquals("/ads?duration=3&cooId=abc", Device.server.requests.get(0));
	}

	@Test
	public void noAdMovesOn() throws Exception {
		// No ad is expected from this folder, so the splash has to finish on its own within
		// waitFor's 10 s.
		Device.up("target");
		MainActivity a = launch();
		Device.waitFor(() -> a.isFinishing());
		assertEquals("com.valravio.videoads.VideoAdsListActivity",
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** A config without the colour keys. */
	public static class NoColours extends MainActivity {
		@Override
		public AssetManager getAssets() {
			// the config only; bg.png is missing, as in the app
			return mock(AssetManager.class, i -> {
				// Any mocked call whose first argument is this name gets a fresh stream holding
				// only words=Wait. Every other call throws FileNotFoundException.
				if ("config.properties".equals(i.getArguments()[0]))
					return new ByteArrayInputStream("words=Wait".getBytes());
				throw new FileNotFoundException();
			});
		}
	}

	@Test
	public void missingColoursKeepTheDefaults() {
		MainActivity a = Robolectric.buildActivity(NoColours.class).setup().get();
		ViewGroup layout = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		// With no colour keys, the background stays opaque white and the text colour 0xFF999900.
		assertEquals(0xFFFFFFFF, ((ColorDrawable) layout.getBackground()).getColor());
		TextView text = (TextView) ((ViewGroup) layout.getChildAt(0)).getChildAt(1);
		assertTrue(text.getText().toString().startsWith("  Wait"));
		assertEquals(0xFF999900, text.getCurrentTextColor());
	}
}
