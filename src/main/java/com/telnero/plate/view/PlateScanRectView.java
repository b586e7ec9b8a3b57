/*
 * Draws a camera overlay: a translucent mask over everything except a scan window, with green
 * brackets at the window's four corners. The window's vertical extent scales with rectHeight,
 * which the owner passes in through setRectHeight, and the ratios come from PlateConfig.
 * Horizontal mode also insets the sides of the window. Each onDraw recomputes the geometry and
 * records the height of the mask below the window in bottomHeight.
 */
package com.telnero.plate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.telnero.PlateLibrary.R;
import com.telnero.plate.utils.PlateConfig;

public class PlateScanRectView extends View {

    /**
     * Height that the window ratios scale by; while it is 0 the window collapses onto the top edge
     * and the mask covers the whole view.
     */
    public int rectHeight;
    public int bottomHeight;
    public boolean isHorizontal = true;

    /**
     * Length in pixels of each arm of a corner bracket, read once from resources.
     */
    public final int lineLength;

    public final Paint linePaint;
    public final Paint maskPaint;
    public final Rect topRect;
    public final Rect leftRect;
    public final Rect bottomRect;
    public final Rect rightRect;

    public PlateScanRectView(Context context) {
        this(context, null);
    }

    public PlateScanRectView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,-1);
    }

    public PlateScanRectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        lineLength = (int) getResources().getDimension(R.dimen.camera_rect_line_length);
        int lineWidth = (int) getResources().getDimension(R.dimen.camera_rect_line_width);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.parseColor("#FF00E676"));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineWidth);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(Color.parseColor("#99000000"));

        Paint areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        areaPaint.setColor(Color.parseColor("#3329B6F6"));

        topRect = new Rect();
        leftRect = new Rect();
        bottomRect = new Rect();
        rightRect = new Rect();
    }

    /**
     * Stores only the height; nothing here triggers a redraw.
     */
    public void setRectHeight(int rectHeight, int rectWidth) {
        this.rectHeight = rectHeight;
    }

    /**
     * Returns the value from the most recent onDraw, or 0 before the view has drawn.
     */
    public int getBottomHeight() {
        return bottomHeight;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int left;
        int right;
        int top;
        int bottom;

        // With width 1080 and rectHeight 1000, horizontal mode gives left 226, right 854, top 150
        // and bottom 780. Vertical mode spans the full width with top 260 and bottom 620.
        if (isHorizontal) {
            left = (int) (width * PlateConfig.sideRatio);
            right = width - left;
            top = (int) (rectHeight * PlateConfig.topLineRatio);
            bottom = (int) (rectHeight * (PlateConfig.bottomLineRatio - 0.02d));
        } else {
            left = 0;
            right = width;
            top = (int) (rectHeight * PlateConfig.topRatio);
            bottom = (int) (rectHeight * (PlateConfig.bottomRatio - 0.01d));
        }

        // The four mask rectangles tile the area outside the window: full-width bands above and
        // below it, and side strips between its top and bottom.
        topRect.left = 0;
        topRect.top = 0;
        topRect.right = width;
        topRect.bottom = top;
        canvas.drawRect(topRect, maskPaint);

        bottomRect.left = 0;
        bottomRect.top = bottom;
        bottomRect.right = width;
        bottomRect.bottom = height;
        canvas.drawRect(bottomRect, maskPaint);

        leftRect.left = 0;
        leftRect.top = top;
        leftRect.right = left;
        leftRect.bottom = bottom;
        canvas.drawRect(leftRect, maskPaint);

        rightRect.left = right;
        rightRect.top = top;
        rightRect.right = width;
        rightRect.bottom = bottom;
        canvas.drawRect(rightRect, maskPaint);

        // Stored so getBottomHeight can report the height of the mask below the window.
        bottomHeight = height - bottom;

        // Each corner gets two lines of lineLength, running inward from the corner along its two
        // edges.
        canvas.drawLine(left, top, left + lineLength, top, linePaint);
        canvas.drawLine(left, top, left, top + lineLength, linePaint);
        canvas.drawLine(right, top, right - lineLength, top, linePaint);
        canvas.drawLine(right, top, right, top + lineLength, linePaint);
        canvas.drawLine(left, bottom, left + lineLength, bottom, linePaint);
        canvas.drawLine(left, bottom, left, bottom - lineLength, linePaint);
        canvas.drawLine(right, bottom, right - lineLength, bottom, linePaint);
        canvas.drawLine(right, bottom, right, bottom - lineLength, linePaint);
    }

    public void setHorizontal(boolean horizontal) {
        isHorizontal = horizontal;
    }
}
