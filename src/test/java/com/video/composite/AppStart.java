/*
 * Runs MainActivity's splash flow under Robolectric against the local ad server and prints each
 * screen's view tree. start() calls Device.up, waits for the splash ad to begin playing, fires the
 * player's completion callback, then builds whichever activity the splash started and prints it.
 * show and print walk the tree recursively. The server is stopped in finally so the port is freed
 * even when a step throws.
 */
package com.video.composite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The start (not part of mvn test): runs the app on the Robolectric device as its launcher does,
 * with the ad server's stand-in up, and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	private static void show(String screen, View root) {
		System.out.println("== " + screen);
		print(root, "  ");
	}

	private static void print(View v, String indent) {
		String s = v.getClass().getSimpleName();
		if (v.getBackground() instanceof ColorDrawable) {
			// The mask drops the alpha byte, so 0xFFF5F5DC prints as #F5F5DC.
			s += String.format(" background #%06X", ((ColorDrawable) v.getBackground()).getColor() & 0xFFFFFF);
		}
		if (v instanceof TextView) {
			s += " \"" + ((TextView) v).getText() + "\"";
		}
		if (v instanceof VideoView) {
			s += " playing " + shadowOf((VideoView) v).getVideoPath();
		}
		System.out.println(indent + s);
		// The instanceof check in the loop condition gives non-groups no children; each level
		// indents two more spaces.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			print(((ViewGroup) v).getChildAt(i), indent + "  ");
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Device.up("stubs/data");
		try {
			Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
			ViewGroup content = splash.findViewById(android.R.id.content);
			// This expects the content's first child to be the splash layout with the video as its
			// second child; another layout order fails the cast.
			VideoView ad = (VideoView) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
			// waitFor idles the main looper for up to 10 s and fails the run if the ad never
			// starts.
			Device.waitFor(() -> shadowOf(ad).getCurrentVideoState() == ShadowVideoView.START);
			show("splash, its ad playing", content);
			System.out.println("== the video player reaches the end");
			// This acts as the end of playback; no MediaPlayer is passed.
			shadowOf(ad).getOnCompletionListener().onCompletion(null);
			Intent next = shadowOf(splash).getNextStartedActivity();
			// The target class is taken from the started intent by name, so whatever the splash
			// opens is built with that same intent.
			Activity target = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
					next.getComponent().getClassName()), next).setup().get();
			// This gives other threads a second to post work, and idle then runs it on the main
			// looper before the screen is printed.
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idle();
			show(next.getComponent().getClassName() + (splash.isFinishing() ? " (splash finished)" : ""),
					target.findViewById(android.R.id.content));
		} finally {
			Device.server.stop();
		}
	}
}
