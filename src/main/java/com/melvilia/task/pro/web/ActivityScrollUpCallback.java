/*
 * Lets a SwipeRefreshLayout start a pull-to-refresh only while the activity's content view sits at
 * its top edge.
 */
package com.melvilia.task.pro.web;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvilia.task.sdk.WebViewActivity;

public class ActivityScrollUpCallback implements SwipeRefreshLayout.OnChildScrollUpCallback {
	public final WebViewActivity activity;

	public ActivityScrollUpCallback(WebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
		try {
			// A null view or a scroll offset of zero returns false, so the pull gesture may
			// refresh.
			return activity.contentView != null && activity.contentView.getScrollY() > 0;
		} catch (Exception ignore) {
			ignore.printStackTrace();
		}
		return false;
	}
}
