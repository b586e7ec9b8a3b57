package com.ads.admob.bean;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Stand-in for the ad aggregator's loaded feed ad (no ad network here): showFeed puts it on screen.
 */
public interface FeedPosition {
    void showFeed(Activity activity, ViewGroup container);
}
