/*
 * Click listener set as the root layout's tag, so that LayoutStack.back on the root finishes the
 * wall activity.
 */
package com.valravio.videoads;

import android.view.View;

/**
 * 根布局的tag：在根布局返回时关闭广告墙
 */
class LayoutTagListener implements View.OnClickListener {
	private VideoAdsListActivity mActivity;

	LayoutTagListener(VideoAdsListActivity activity) {
		mActivity = activity;
	}

	public void onClick(View v) {
		mActivity.finish();
	}
}
