/*
 * Shows a splash screen that plays a video ad and then hands off to another activity. onCreate
 * reads colors, a caption and the target class name from config.properties in assets. It builds a
 * layout holding a spinner, an animated caption and the ad view, then requests a 15-second ad. The
 * ad listener callbacks stop the caption animation and call toggleActivity. toggleActivity uses
 * the className field that onCreate stored to launch the next screen and finish this one.
 */
package com.video.composite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valravio.videoads.VideoAdsListener;
import com.valravio.videoads.VideoAdsManager;
import com.valravio.videoads.VideoAdsView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class MainActivity extends Activity implements VideoAdsListener {

	private VideoAdsView video;
	private LoadingTextView tv;	
	private String className = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		

		// Defaults that stay in effect when config.properties cannot be opened.
		int color_txt = 0xFF999900;
		int color_bg = Color.WHITE;
		String words = "";
		try (InputStream in = this.getAssets().open("config.properties")) {
			Properties properties = new Properties();
			properties.load(in);	
			className = properties.getProperty("class_name", "");			
			// colors are stored as hex RGB; subtracting 0x1000000 makes them fully opaque
			String str_txt = properties.getProperty("color_words", "999900");	
			color_txt = Integer.valueOf(str_txt, 16).intValue() - 0x1000000;
			String str_bg = properties.getProperty("color_background", "FFFFFF");	
			color_bg = Integer.valueOf(str_bg, 16).intValue() - 0x1000000;
			String str_word = properties.getProperty("words", "Loading");	
			// Properties.load(InputStream) reads bytes as ISO-8859-1, so this round trip recovers
			// a caption written to the file as UTF-8.
			words = new String(str_word.getBytes("ISO-8859-1"), "utf-8");
			System.out.println("words : " + words);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		LinearLayout layout = new LinearLayout(this);	
		layout.setBackgroundColor(color_bg);
		layout.setOrientation(LinearLayout.VERTICAL);	
		layout.setGravity(Gravity.CENTER);	

		LinearLayout ll = new LinearLayout(this);				
		ll.setPadding(10, 0, 10, 10);
		ll.setGravity(Gravity.CENTER);
		ll.setOrientation(LinearLayout.HORIZONTAL);				
		ProgressBar bar = new ProgressBar(this, null, android.R.attr.progressBarStyleSmall); 
		ll.addView(bar);		

		// The two leading spaces keep the caption clear of the spinner; 500 is the animation step
		// in milliseconds.
		tv = new LoadingTextView(this, "  " + words, 500);
		tv.setFlag(true);
		tv.setTextSize(17);
		tv.setTextColor(color_txt);
		ll.addView(tv);
		
		layout.addView(ll);

		// An optional bg.png replaces the plain background color, but only if it decodes to a
		// bitmap.
		try (InputStream is = this.getAssets().open("bg.png")) {
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			if(bitmap != null) {
				BitmapDrawable drawable = new BitmapDrawable(bitmap);
				layout.setBackgroundDrawable(drawable);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The listener is registered before the ad is requested, so the playback callbacks below
		// reach this activity.
		VideoAdsManager mgr = VideoAdsManager.getInstance(MainActivity.this);		
		mgr.setAdsVideoListener(this);		
		mgr.setRequestVideoDuration(VideoAdsManager.REQUEST_DURATION_15SECONDS);
     	video = new VideoAdsView(MainActivity.this);
     	video.setVideoWidth(400);
     	video.requestVideoAd();			 
		layout.addView(video);

		setContentView(layout);
	}	
    
	private void toggleActivity()
	{
		System.out.println("className == " + className);
		// The name is empty when the config file is missing or has no class_name entry.
		if(className.length() == 0)
		{
			System.out.println("not set the class name correct in the file config.properties under assets director !");
			Toast.makeText(this, "not set the class name correct in the file config.properties under assets director !", 2000).show();
		}
		else
		{
			Intent intent = new Intent();
			intent.setClassName(this, className);
			startActivity(intent);
			// Finishing removes the splash from the back stack, so Back does not return to it.
			finish();
		}
	}
	
	/**
	 * Animates "caption." → "caption.." → "caption..." by re-posting itself on the main-thread
	 * Handler for as long as the run flag stays true.
	 */
	class LoadingTextView extends TextView implements Runnable {
		protected String text;
		protected int count;
		private int delayMillis;
		private Handler mHandler;
		private boolean run;

        public LoadingTextView(Context ctx, String text, int delayMillis) {
            super(ctx);
            setGravity(Gravity.CENTER);
            mHandler = new Handler();
            this.delayMillis = delayMillis;
            setLoadingText(text);
            // The posted run executes later on the main thread, after the constructor has already
            // set run and count.
            mHandler.post(this);
            run = true;
            count = 1;
        }

        protected void setFlag(boolean flag) {
        	this.run = flag;
        }
        
        public void setLoadingText(String text) {
            this.text = text;
            setText(text);
        }

        /**
         * count cycles through 1 to 3, and trailing spaces pad the dots to three characters so the
         * width stays fixed. With count = 2 the caption is "  Loading.. " and count then becomes
         * 3.
         */
        protected void update() {
            if(count > 3) {
            	count = 1;
            }
            String str = text;
            for(int i=0; i<count; i++) {
            	str += ".";
            }
            for(int i=0; i<3-count; i++) {
            	str += " ";
            }
            setText(str);
            count++;
        }
        
		@Override
		public void run() {
			// Once a call sees run as false, nothing posts again and the animation chain ends.
			if(run) {
				update();
				// The step is never shorter than 500 ms, even if a smaller delay was passed in.
				mHandler.postDelayed(this, delayMillis > 500 ? delayMillis : 500);
			}
		}
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// stops the loading text re-posting itself once the screen is gone
		tv.setFlag(false);
	}

	@Override
	public void onIgnorePlayback() {
		System.out.println("ignore");
		tv.setFlag(false);
		toggleActivity();
	}


	@Override
	public void onPlayedCompleted(int position) {
		tv.setFlag(false);
		System.out.println("completed");
		toggleActivity();
	}

	@Override
	public void onStartPlay(int position) {	
		// Nothing is re-posted here, so this keeps the animation going only if its loop has not
		// already ended.
		tv.setFlag(true);
		System.out.println("start");
	}
}
