/*
 * Routes link clicks in a fragment's WebView away from the WebView itself, and keeps the
 * fragment's refresh spinner in step with page loading. Web links open in a new WebViewActivity
 * only when a user id is set; otherwise a login prompt is shown. Other schemes go to the system as
 * a view intent. A page start shows the spinner, and a page finish or a load error hides it.
 */
package com.melvilia.task.pro.web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvilia.task.pro.manager.SdkManager;
import com.melvilia.task.pro.util.CommonUtils;
import com.melvilia.task.sdk.WebViewActivity;
import com.melvilia.task.sdk.WebViewFragment;
import com.melvilia.task.sdk.view.dialog.MyAlertDialog;

public class WebViewFragmentClient extends WebViewClient {
	public final WebViewFragment fragment;

	public WebViewFragmentClient(WebViewFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
		// Defers request-based calls to the WebViewClient default.
		return super.shouldOverrideUrlLoading(webView, request);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, final String url) {
		Log.i("json", "url xxxxx = " + url);
		// 不拦截，直接交给WebView处理
		if (CommonUtils.isSpecialUrl(url)) {
			return super.shouldOverrideUrlLoading(view, url);
		}
		// Any URL that is not special is consumed: returning true below stops the WebView from
		// loading it, whichever branch runs.
		if (url.startsWith("http://") || url.startsWith("https://")) {
			fragment.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// An empty or null user id means no one is logged in, so no activity opens
					// until login.
					if (TextUtils.isEmpty(SdkManager.getInstance().getUserId())) {
						new MyAlertDialog.Builder(fragment.getActivity()).setMessage("你当前没有登录，请先登录")
								.setOnPositiveListener("马上登录", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The pending flag is set before the login listener fires.
										WebViewFragment.setLoginPending(fragment, true);
										if (SdkManager.getInstance().needLoginListener != null) {
											SdkManager.getInstance().needLoginListener.onNeedLoginCallback(fragment.getActivity());
										}
									}
								}).show();
						return;
					}
					WebViewActivity.start(fragment.getContext(), url, false);
				}
			});
		} else {
			fragment.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						// Starting an intent with no matching handler throws, so failures are only
						// logged.
						fragment.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		fragment.refreshLayout.setRefreshing(false);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// Shows the spinner from page start until onPageFinished or onReceivedError clears it.
		fragment.refreshLayout.setRefreshing(true);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		CommonUtils.showMessage(fragment.getActivity(), description);
		fragment.refreshLayout.setRefreshing(false);
	}
}
