package com.king.view.viewfinderview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ViewfinderView library (not served) that the scan screens lay over the camera
 * preview: it dims the preview around a centred square and outlines the square.
 */
public class ViewfinderView extends View {
    private final Paint mask = new Paint();
    private final Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Reads no XML attributes and draws no laser line; the library's view takes its colours, sizes
     * and laser style from attributes.
     */
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mask.setColor(0x60000000);
        frame.setColor(Color.rgb(0x29, 0xB6, 0xF6));
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = (int) (Math.min(getWidth(), getHeight()) * 0.625f);
        int left = (getWidth() - size) / 2;
        int top = (getHeight() - size) / 2;
        canvas.drawRect(0, 0, getWidth(), top, mask);
        canvas.drawRect(0, top + size, getWidth(), getHeight(), mask);
        canvas.drawRect(0, top, left, top + size, mask);
        canvas.drawRect(left + size, top, getWidth(), top + size, mask);
        canvas.drawRect(left, top, left + size, top + size, frame);
    }
}
