/*
 * Plays the progress_anim animation on an image with a stepped interpolator, so it moves in jumps
 * rather than smoothly. Inflated views read the frame count and duration from XML and start at
 * once. Views built in code keep the defaults and start only when start() is called.
 */
package com.syrirex.ioslike.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import androidx.appcompat.widget.AppCompatImageView;

import com.syrirex.dialog.R;

/**
 * 自定义一个加载进度的动画
 */
public class LoadingView extends AppCompatImageView {
	// The XML defaults, for a view made in code.
	private int duration = 1000;
	private int frameCount = 8;

	public LoadingView(Context context) {
		super(context);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAnimation(attrs);
	}

	public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setAnimation(attrs);
	}

	private void setAnimation(AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.LoadingView);
		frameCount = typedArray.getInt(R.styleable.LoadingView_frameCount, 8);
		duration = typedArray.getInt(R.styleable.LoadingView_duration, 1000);
		// Recycled before starting, since the values are already copied into the fields.
		typedArray.recycle();
		setAnimation(frameCount, duration);
	}

	public void setAnimation(final int frameCount, final int duration) {
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.progress_anim);
		animation.setDuration(duration);
		// 按帧数分段，让动画逐帧跳动
		Interpolator interpolator = input -> (float) Math.floor(input * frameCount) / frameCount;
		animation.setInterpolator(interpolator);
		this.startAnimation(animation);
	}

	public void start() {
		setAnimation(frameCount, duration);
	}
}
