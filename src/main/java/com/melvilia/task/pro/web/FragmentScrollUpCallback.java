/*
 * Lets a SwipeRefreshLayout start a pull-to-refresh only while the fragment's content view sits at
 * its top edge, ignoring the child the layout passes in.
 */
package com.melvilia.task.pro.web;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvilia.task.sdk.WebViewFragment;

public class FragmentScrollUpCallback implements SwipeRefreshLayout.OnChildScrollUpCallback {
	public final WebViewFragment fragment;

	public FragmentScrollUpCallback(WebViewFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean canChildScrollUp(SwipeRefreshLayout parent, @Nullable View child) {
		try {
			return fragment.contentView != null && fragment.contentView.getScrollY() > 0;
		} catch (Exception ignore) {
			// Any exception is logged and falls through to false, so the refresh gesture stays
			// allowed.
			ignore.printStackTrace();
		}
		return false;
	}
}
