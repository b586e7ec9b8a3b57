/*
 * An image editor view that shows a bitmap under a fixed crop window and lets the user pan it with
 * one finger, or scale and rotate it with two. The constructor scales the bitmap to fit the screen
 * and centres it vertically through displayMatrix, the transform used for drawing. Touch events
 * build a candidate transform in imageMatrix from the snapshot in savedMatrix, and isOutOfBounds
 * decides whether it replaces displayMatrix. onDraw fills cropRect on every frame, and
 * captureCroppedBitmap renders displayMatrix off screen and cuts out that strip.
 */
package com.telnero.plate.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.telnero.PlateLibrary.R;

@SuppressLint({"AppCompatCustomView", "ViewConstructor"})
public class TouchImageView extends ImageView {

    // The screen-fitted bitmap from scaleBitmap, which every matrix here transforms.
    public final Bitmap bitmap;
    // Transform that is drawn and captured; it changes only when a gesture step passes
    // isOutOfBounds or when rotateImage runs.
    public final Matrix displayMatrix;
    // Scratch transform for the gesture step being tested.
    public final Matrix imageMatrix;
    // Snapshot of displayMatrix at the start of a gesture. Each move rebuilds from it, so deltas
    // count from the start of the gesture rather than from the previous event.
    public final Matrix savedMatrix;
    public final Paint linePaint;
    public final Paint maskPaint;

    public final int lineLength;
    public final int screenWidth;
    public final int screenHeight;

    // Pinch centre, fixed at ACTION_POINTER_DOWN; scaling and rotation pivot on it for the whole
    // gesture.
    public final PointF midPoint = new PointF();
    public float oldDistance;
    public float oldRotation;

    public float lastX = 0;
    public float lastY = 0;

    // 0 when idle, 1 while dragging with one finger, 2 while pinching with two.
    public int touchMode = 0;

    public final Rect topRect;
    public final Rect leftRect;
    public final Rect bottomRect;
    public final Rect rightRect;
    public final Rect cropRect;

    public TouchImageView(Activity activity, Bitmap bitmap) {
        super(activity);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        oldDistance = 1;
        oldRotation = 0;
        imageMatrix = new Matrix();
        savedMatrix = new Matrix();
        displayMatrix = new Matrix();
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

        int width = bitmap.getWidth();
        float height = bitmap.getHeight();
        // The smaller ratio fits both sides on screen. For a 4000x3000 bitmap on a 1080x2340
        // screen, scale is 0.27 and the scaled height is 810, so the translation moves the bitmap
        // down by 1170 - 405 = 765 pixels.
        float scale = Math.min(screenWidth * 1.0f / width, screenHeight * 1.0f / height);
        Log.e("scale==", "" + scale);
        this.bitmap = scaleBitmap(bitmap, scale);
        displayMatrix.postTranslate(0f, (screenHeight * 1f / 2) - (height * scale) / 2);

        topRect = new Rect();
        leftRect = new Rect();
        bottomRect = new Rect();
        rightRect = new Rect();
        cropRect = new Rect();
    }

    // cropRect is filled only by onDraw, so this needs the view to have drawn at least once. View
    // coordinates are taken as screen coordinates, because the scene is rendered into a
    // screen-sized bitmap. The cut spans x from 0 to cropRect.right and y from cropRect.top to
    // cropRect.bottom; for a view 2340 pixels tall, that is rows 842 to 1170.
    public Bitmap captureCroppedBitmap() {
        Bitmap bmp = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(bitmap, displayMatrix, null);
        canvas.save();
        canvas.restore();
        int height = cropRect.bottom - cropRect.top;
        return Bitmap.createBitmap(bmp, 0,cropRect.bottom - height, cropRect.right, height);
    }

    // preRotate turns the bitmap about its own centre before the current transform applies, so the
    // pivot follows the image wherever it has been moved. This path does not go through
    // isOutOfBounds.
    public void rotateImage(int degree) {
        displayMatrix.preRotate(degree, (bitmap.getWidth() / 2.0f), (bitmap.getHeight() / 2.0f));
        invalidate();
    }

    // Tests the candidate in imageMatrix, so callers must set imageMatrix before calling. Each
    // bitmap corner (x, y) maps to x' = scaleX*x + skewX*y + transX and y' = skewY*x + scaleY*y +
    // transY, leaving out the perspective terms.
    public final boolean isOutOfBounds() {
        float[] values = new float[9];
        imageMatrix.getValues(values);

        float scaleX = values[0];
        float skewX = values[1];
        float transX = values[2];
        float skewY = values[3];
        float scaleY = values[4];
        float transY = values[5];
        float updatedLeftTopX = (scaleX * 0 + skewX * 0 + transX);
        float updatedLeftTopY = (skewY * 0 + scaleY * 0 + transY);
        float updatedRightTopX = (scaleX * bitmap.getWidth() + skewX * 0 + transX);
        float updatedRightTopY = (skewY * bitmap.getWidth() + scaleY * 0 + transY);
        float updatedLeftBottomX = (scaleX * 0 + skewX * bitmap.getHeight() + transX);
        float updatedLeftBottomY = (skewY * 0 + scaleY * bitmap.getHeight() + transY);
        float updatedRightBottomX = (scaleX * bitmap.getWidth() + skewX * bitmap.getHeight() + transX);
        float updatedRightBottomY = (skewY * bitmap.getWidth() + scaleY * bitmap.getHeight() + transY);

        // 上边过短或过长，或四个角全部落在屏幕同一侧三分之一以外时视为越界
        double topWidth = Math.sqrt((updatedLeftTopX - updatedRightTopX)
            * (updatedLeftTopX - updatedRightTopX)
            + (updatedLeftTopY - updatedRightTopY) * (updatedLeftTopY - updatedRightTopY));
        // With screenWidth 1080, the mapped top edge must be at least 360 and at most 3240 pixels
        // long.
        if (topWidth < (screenWidth / 3.0)) {
            return true;
        }

        if (topWidth > (screenWidth * 3)) {
            return true;
        }

        // On a screen 1080 pixels wide, all four x values below 360 reject the step. The next
        // checks do the same for x values above 720, and for y values against thirds of
        // screenHeight.
        if (updatedLeftTopX < (screenWidth / 3.0) && updatedRightTopX < (screenWidth / 3.0)
                && updatedLeftBottomX < (screenWidth / 3.0)
                && updatedRightBottomX < (screenWidth / 3.0)) {
            return true;
        }

        if (updatedLeftTopX > (screenWidth * 2.0 / 3.0)
                && updatedRightTopX > (screenWidth * 2.0 / 3.0)
                && updatedLeftBottomX > (screenWidth * 2.0 / 3.0)
                && updatedRightBottomX > (screenWidth * 2.0 / 3.0)) {
            return true;
        }

        if (updatedLeftTopY < (screenHeight / 3.0) && updatedRightTopY < (screenHeight / 3.0)
                && updatedLeftBottomY < (screenHeight / 3.0)
                && updatedRightBottomY < (screenHeight / 3.0)) {
            return true;
        }

        if (updatedLeftTopY > (screenHeight * 2.0 / 3.0)
                && updatedRightTopY > (screenHeight * 2.0 / 3.0)
                && updatedLeftBottomY > (screenHeight * 2.0 / 3.0)
                && updatedRightBottomY > (screenHeight * 2.0 / 3.0)) {
            return true;
        }

        return false;
    }

    // Needs at least two pointers; reads pointers 0 and 1.
    public final void computeMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    // Angle in degrees, from -180 to 180, of the line from the second pointer to the first; only
    // differences of this angle are used.
    public final float computeRotation(MotionEvent event) {
        double deltaX = (event.getX(0) - event.getX(1));
        double deltaY = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radians);
    }

    // Returns null for null input; otherwise returns the bitmap scaled uniformly by scale, with
    // filtering off.
    public final Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        if (bitmap == null) {
            return null;
        }

        int oldHeight = bitmap.getHeight();
        int oldWidth = bitmap.getWidth();

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, oldWidth, oldHeight, matrix, false);
    }

    // Straight-line distance between pointers 0 and 1; the pinch scale is the ratio of this
    // distance to the one measured at pointer-down.
    public final float computeSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    // super.onDraw is not called, so only the bitmap drawn through displayMatrix appears. It sits
    // under a mask that leaves a window from 36% to 50% of the view height.
    @Override
    public void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        canvas.save();
        canvas.drawBitmap(bitmap, displayMatrix, null);
        canvas.restore();

        int deviation = 3;
        int top = (int) (height * 0.36d);
        // The corner brackets sit 3 pixels in from each side, while cropRect spans the full width.
        int left = deviation;
        int right = width - deviation;
        int bottom = (int) (height * 0.5d);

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

        cropRect.left = 0;
        cropRect.top = top;
        cropRect.right = width;
        cropRect.bottom = bottom;

        canvas.drawLine(left, top, left + lineLength, top, linePaint);
        canvas.drawLine(left, top, left, top + lineLength, linePaint);
        canvas.drawLine(right, top, right - lineLength, top, linePaint);
        canvas.drawLine(right, top, right, top + lineLength, linePaint);
        canvas.drawLine(left, bottom, left + lineLength, bottom, linePaint);
        canvas.drawLine(left, bottom, left, bottom - lineLength, linePaint);
        canvas.drawLine(right, bottom, right - lineLength, bottom, linePaint);
        canvas.drawLine(right, bottom, right, bottom - lineLength, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // ACTION_MASK strips the pointer index, so secondary-pointer events match the cases below.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchMode = 1;
                lastX = event.getX();
                lastY = event.getY();
                savedMatrix.set(displayMatrix);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                touchMode = 2;
                oldDistance = computeSpacing(event);
                oldRotation = computeRotation(event);
                savedMatrix.set(displayMatrix);
                computeMidPoint(midPoint, event);
                break;
            // Lifting any finger sets mode 0, so moves from a finger still down change nothing
            // until the next gesture starts.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                float newDistance;
                if (touchMode == 2) {
                    imageMatrix.set(savedMatrix);
                    float newRotation = computeRotation(event);
                    float deltaRotation = newRotation - oldRotation;
                    newDistance = computeSpacing(event);
                    // Scale is the new spacing over the spacing at pointer-down; fingers 200
                    // pixels apart spreading to 300 give 1.5.
                    float scale = newDistance / oldDistance;
                    imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    imageMatrix.postRotate(deltaRotation, midPoint.x, midPoint.y);

                    // A rejected step leaves displayMatrix and the screen as they were; the next
                    // move is tested again from savedMatrix.
                    if (isOutOfBounds()) {
                        break;
                    }

                    displayMatrix.set(imageMatrix);
                    invalidate();

                } else if (touchMode == 1) {
                    imageMatrix.set(savedMatrix);
                    // The offset is measured from the ACTION_DOWN position, which matches the
                    // savedMatrix taken at that moment.
                    imageMatrix.postTranslate(event.getX() - lastX, event.getY()
                            - lastY);

                    if (isOutOfBounds()) {
                        break;
                    }

                    displayMatrix.set(imageMatrix);
                    invalidate();
                }
                break;
        }
        // Returning true keeps this view receiving every event of the gesture.
        return true;
    }
}
