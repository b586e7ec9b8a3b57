/*
 * Floating layout that the user drags around and that parks itself against the nearer side edge,
 * partly tucked out of view. Touch dispatch moves it by rewriting its margins and sets the shared
 * moved and dragging flags. The auto-hide loop, scheduled hides and DragHandler messages all read
 * those flags and skip work during a drag or just after one. Positions are checked against the
 * display size read at construction, and subclasses supply onBeforeSnap and hideTip.
 */
package com.lanlevia.dali.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

public abstract class DragViewLayout extends RelativeLayout {

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the view; MSG_HIDE tucks the view in and MSG_SNAP brings it back out.
     */
    public class DragHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE:
                    hideIntoEdge();
                    break;
                case MSG_SNAP:
                    snapToEdge();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

    }

    public final int MSG_HIDE = 1;
    public final int MSG_SNAP = 2;

    public int screenWidth;
    public int screenHeight;

    /**
     * Raw coordinates of the last touch point; the animations also write the view's left into
     * lastRawX, and hideIntoEdge reads it to pick a side.
     */
    public int lastRawX, lastRawY;
    /**
     * Working copy of the view's bounds during a drag, seeded on ACTION_DOWN; settleAtEdge starts
     * its slide from left.
     */
    public int left, top, right, bottom;

    /**
     * Size used for new layout params and for edge maths; it stays zero until onLayout fills it,
     * unless a subclass sets it first.
     */
    public int viewWidth, viewHeight;
    public boolean moved = false; //浮窗是否移动
    public boolean dragging = false; ///是否拖动中
    public int touchSlop = 0; // 浮窗触发移动的最小距离

    public DragViewLayout(Context context) {
        this(context, null);
    }

    public DragViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Field initializers, dragHandler included, run right after super returns, so the loop started
     * at the end of this body already has a handler to post to.
     */
    public DragViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        //如果只拉出，没拖动，多久之后吸回边缘
        startAutoHideLoop();
    }

    public DragHandler dragHandler = new DragHandler();

    /**
     * Sees every touch before the children do: down records the start, each move shifts the view
     * by the delta since the previous event, and up ends the drag.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                left = getLeft();
                right = getRight();
                top = getTop();
                bottom = getBottom();
                lastRawX = (int) ev.getRawX();
                lastRawY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int rawX = (int) ev.getRawX();
                int rawY = (int) ev.getRawY();

                int offsetX = rawX - lastRawX;
                int offsetY = rawY - lastRawY;
                dragging = true; //此处仅表示接触拖动 不一定产生移动
                // Only a single event's horizontal delta is tested, so vertical drags, or slow
                // drags made of steps within touchSlop, never set moved.
                if (Math.abs(offsetX) > touchSlop) {
                    //证明确实移动了
                    moved = true;
                }

                left = left + offsetX;
                right = right + offsetX;
                top = top + offsetY;
                bottom = bottom + offsetY;

                // Clamp to the screen: with viewWidth 135 and screenWidth 1080, a left of -30
                // becomes 0..135, and a right of 1100 becomes 945..1080.
                if (left < 0) {
                    left = 0;
                    right = viewWidth;
                }
                if (right >= screenWidth) {
                    right = screenWidth;
                    left = screenWidth - viewWidth;
                }
                if (top < 0) {
                    top = 0;
                    bottom = getHeight();
                }
                if (bottom > screenHeight) {
                    bottom = screenHeight;
                    top = screenHeight - viewHeight;
                }

                lastRawX = rawX;
                lastRawY = rawY;

                // The new position is applied as fresh top-left margins, so the parent has to
                // accept RelativeLayout params.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
                layoutParams.setMargins(left, top, 0, 0);
                setLayoutParams(layoutParams);
                break;
            case MotionEvent.ACTION_UP:
                dragging =  false;
                // After a real drag, moved stays true for 300 ms so the tap check in hasMoved
                // ignores the release; it is cleared then only if no new drag has begun.
                if(moved) {
                    dragHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(dragging)
                                return;
                            moved = false;
                            Log.i("拖动", "释放" + moved);
                        }
                    }, 300);
                    // Returning false without calling super keeps this up event from the view's
                    // own handling, so a drag does not end as a click.
                    return false;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    public abstract void onBeforeSnap(); //新位置开始动画前
    public abstract void hideTip();

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Filled only while still zero, so a preset size survives and a zero from an unmeasured
        // first pass is retried on the next layout.
        if (viewWidth == 0) {
            viewWidth = this.getWidth();
        }
        if (viewHeight == 0) {
            viewHeight = this.getHeight();
        }
    }

    public void scheduleHideDefault(){
        scheduleHide(3000);
    }

    /**
     * Hides the tip at once, then after delayMillis requests the tuck-in unless the view has moved
     * by then.
     */
    public void scheduleHide(int delayMillis){
        hideHandler = new Handler();
        hideTip();
        hideHandler.postDelayed(this::sendHideMessage, delayMillis);
    }

    public Handler hideHandler;
    /**
     * Goes through dragHandler rather than calling hideIntoEdge directly; hideIntoEdge checks
     * moved and dragging again when the message is handled.
     */
    public final void sendHideMessage() {
        if (hasMoved()) {
            return;
        }
        dragHandler.sendEmptyMessage(MSG_HIDE);
    }

    /**
     * Every 3000 ms the task runs settleAtEdge if the view is neither dragging nor just moved,
     * then reposts itself either way. A non-null autoHideTask marks the loop as live, so the
     * constructor and onAttachedToWindow can both call this without running it twice.
     */
    public final void startAutoHideLoop() {
        if (autoHideTask != null)
            return;
        autoHideTask = new Runnable() {
            @Override
            public void run() {
                if(!moved && !dragging){
                    settleAtEdge();
                }
                dragHandler.postDelayed(this, 3000);
            }
        };
        dragHandler.postDelayed(autoHideTask, 3000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoHideLoop();
    }

    /**
     * A detached view stops its loop, so neither it nor its screen is kept; attaching starts it again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        dragHandler.removeCallbacks(autoHideTask);
        // Clearing the field lets the guard in startAutoHideLoop build a new task.
        autoHideTask = null;
    }

    public boolean hasMoved() {
        return moved;
    }

    /**
     * Returns -1 when the view sticks out past the left edge and 1 when its left exceeds
     * screenWidth - viewWidth, so a tucked-in view reads as nonzero and a fully visible one as 0.
     */
    public int getHorizontalEdgeState() {
        if (getLeft() < 0) {
            return -1;
        } else if (getLeft() > screenWidth - viewWidth) {
            return 1;
        }
        return 0;
    }

    /**
     * Returns nonzero only when the view is exactly flush left or right; a snapped view 20 px in
     * from the edge reads 0.
     */
    public int getExactEdgeState() {
        if (getLeft() == 0) {
            return -1;
        } else if (getLeft() == (screenWidth - viewWidth)) {
            return 1;
        }
        return 0;
    }

    /**
     * Leaves a tucked view alone, and for a flush view only schedules a hide. Any other view
     * slides its margin to the nearer edge in 100 ms and then schedules a hide after 1500 ms.
     */
    public final void settleAtEdge() {
        if (getHorizontalEdgeState() != 0)
            return;
        if (getExactEdgeState() != 0) {
            scheduleHide(1500);
            return;
        }

        ValueAnimator valueAnimator;
        // The side comes from left: with screenWidth 1080, a left of 300 slides to 0 and a left of
        // 700 slides to 1080 - viewWidth.
        if (left < screenWidth / 2) {
            valueAnimator = ValueAnimator.ofInt(left, 0);
        } else {
            valueAnimator = ValueAnimator.ofInt(left, screenWidth - viewWidth);
        }
        valueAnimator.setDuration(100);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                left = (int) animation.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
                layoutParams.setMargins(left, getTop(), 0, 0);
                setLayoutParams(layoutParams);
                // Copies the view's current left into lastRawX so hideIntoEdge tucks toward the
                // same side.
                lastRawX = getLeft();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                scheduleHide(1500);
            }
        });
        valueAnimator.start();

    }

    /**
     * Slides the view partly off its side over 600 ms, leaving three fifths visible: with
     * viewWidth 135, a fifth is 27, so the left target is -54 and the right target is screenWidth
     * - 81.
     */
    public final void hideIntoEdge() {
        if (moved || dragging)
            return;
        ValueAnimator valueAnimator;
        // lastRawX holds either the last touch x or a left written by an animation.
        if (lastRawX > screenWidth / 2) {
            valueAnimator = ValueAnimator.ofInt(getLeft(), screenWidth - viewWidth / 5 * 3);
        } else {
            valueAnimator = ValueAnimator.ofInt(getLeft(), -(viewWidth / 5) * 2);
        }
        // Moves the view with layout() and leaves its layout params as they are.
        valueAnimator.addUpdateListener(this::applyHideAnimation);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator()); //加速度插值器实现加速度变化
        valueAnimator.setDuration(600);
        valueAnimator.start();
    }

    /**
     * Brings a tucked view back on screen, 20 px in from its edge, over 600 ms. On the right the
     * slide starts at screenWidth - viewWidth / 3, not at the current left: with 1080 and 135 it
     * runs from 1035 to 925.
     */
    public final void snapToEdge() {
        if (moved || dragging)
            return;
        onBeforeSnap();
        ValueAnimator valueAnimator;
        if (getLeft() > screenWidth / 2) {
            valueAnimator = ValueAnimator.ofInt(screenWidth - viewWidth / 3, screenWidth - viewWidth - 20);
        } else {
            valueAnimator = ValueAnimator.ofInt(getLeft(), 20);
        }
        valueAnimator.addUpdateListener(this::applySnapAnimation);
        valueAnimator.setDuration(600);
        valueAnimator.start();
    }

    public final void applyHideAnimation(ValueAnimator animator) {
        int i = (Integer) animator.getAnimatedValue();
        // Sets the bounds directly and keeps lastRawX equal to the new left so a later hide picks
        // the same side.
        layout(i, getTop(), i + viewWidth, getBottom());
        lastRawX = getLeft();
    }

    public final void applySnapAnimation(ValueAnimator animator) {
        int value = (Integer) animator.getAnimatedValue();
        // Unlike applyHideAnimation, leaves lastRawX untouched.
        layout(value, getTop(), value + viewWidth, getBottom());
    }

    public Runnable autoHideTask = null;

    /**
     * Snaps out through the handler, hides the tip at once and queues a tuck-in after 4000 ms.
     */
    public void showThenScheduleHide(){
        dragHandler.sendEmptyMessage(MSG_SNAP);
        scheduleHide(4000);
    }

}
