/*
 * LinearLayout that adds no behavior, with only the two-argument constructor that XML layout
 * inflation uses.
 */
package com.cyrelor.morris.media.player.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public final class MediaVideoViewToolbar extends LinearLayout {

    public MediaVideoViewToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
