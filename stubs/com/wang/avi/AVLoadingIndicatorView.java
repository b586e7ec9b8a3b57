package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Stand-in for the AVLoadingIndicatorView library (not served): the code only shows and hides it, so a
 * plain spinning progress bar does.
 */
public class AVLoadingIndicatorView extends ProgressBar {
    /**
     * No show() or hide() here, which the library's view has.
     */
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
