/*
 * Decodes an image from the app's assets into a Drawable, returning null when the asset cannot be
 * opened; the stream is closed whether decoding succeeds or not.
 */
package com.valravio.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * 从assets读取图片
 */
public class BitmapLoader {
	/**
	 * @param name assets下的路径
	 * @return 图片，读不到时为null
	 */
	public static Drawable loadDrawable(Context context, String name) {
		try {
			InputStream in = context.getAssets().open(name);
			try {
				// decodeStream yields null for undecodable data, and that null bitmap is still
				// wrapped in a Drawable.
				return new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
