/*
 * Frame layout used as a stack of screens: push hides the current top child and adds the new one,
 * and back removes the top child and shows the one below it. The root view given to the
 * constructor stays at index 0. Calling back on the root runs the View.OnClickListener stored as
 * its tag, so that tag must be set.
 */
package com.valravio.videoads;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 维持视窗切换：只显示最上层的布局
 */
public class LayoutStack extends FrameLayout {

	public LayoutStack(Activity activity, View root) {
		super(activity);
		addView(root);
	}

	/**
	 * 压入一个布局并显示它
	 */
	public void push(View layout) {
		getChildAt(getChildCount() - 1).setVisibility(GONE);
		addView(layout);
	}

	/**
	 * 返回上一个布局；已在根布局时交给根布局的tag处理
	 */
	public void back() {
		int count = getChildCount();
		if (count > 1) {
			removeViewAt(count - 1);
			getChildAt(count - 2).setVisibility(VISIBLE);
		} else {
			View root = getChildAt(0);
			((View.OnClickListener) root.getTag()).onClick(root);
		}
	}

	/**
	 * 释放所有布局
	 */
	public void release() {
		removeAllViews();
	}
}
