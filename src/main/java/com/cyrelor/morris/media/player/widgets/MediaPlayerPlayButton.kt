package com.cyrelor.morris.media.player.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton

/** The panel's play/pause button; the controller sets its icon. */
class MediaPlayerPlayButton(context: Context, attrs: AttributeSet?) : AppCompatImageButton(context, attrs)
