/*
 * Floating button built on DragViewLayout: a 45 dp icon, plus a tip label beside it unless a
 * stored flag says otherwise. A tap on a fully visible, resting button calls JsBridge's
 * jsCallUpWebCacheDialog with the activity and then schedules a hide. attachToActivity supplies
 * that activity and places the view over the activity's content, so it has to run before taps do
 * anything useful. A LocalStorage boolean under tipFlagKey decides whether the tip is built and
 * how soon the first hide runs.
 */
package com.lanlevia.dali.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevia.dali.R;
import com.lanlevia.dali.utils.JsBridge;
import com.lanlevia.utils.LocalStorage;
import com.telnero.utils.DensityUtils;

public class SqAddFloatView extends DragViewLayout {
    public Activity activity;
    public RelativeLayout container;

    public final String tipFlagKey = "showFloatTipFal";

    public SqAddFloatView(Context context, int iconResId){
        super(context);

        this.setClickable(true);

        ImageView image = new ImageView(context);
        image.setId(110001);
        image.setImageResource(iconResId);

        this.setOnClickListener(this::onFloatClicked);

        // Setting viewWidth first keeps onLayout from replacing it; the icon is a square of this
        // size.
        viewWidth = DensityUtils.dp2px(context, 45);
        this.addView(image, new RelativeLayout.LayoutParams(viewWidth, viewWidth));

        boolean disable = LocalStorage.Companion.getNewInstance().getBoolean(tipFlagKey);

        // With the flag set no tip is built and tipView stays null, which hideTip allows for.
        if(disable)
            return;

        tipView = new TextView(context);
        tipView.setText("遇到问题，可以通过此按钮修复");
        tipView.setPadding(50, 0, 50, 0);
        tipView.setGravity(Gravity.CENTER);

        tipView.setBackgroundResource(R.drawable.float_tip_background);
        tipView.setTextColor(Color.parseColor("#28DAFF"));

        RelativeLayout.LayoutParams tipLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                150);

        // The tip is placed after the icon by the icon's id, vertically centred, 150 px tall.
        tipLayout.addRule(RelativeLayout.END_OF, image.getId());
        tipLayout.addRule(RelativeLayout.CENTER_VERTICAL);

        this.addView(tipView, tipLayout);

    }

    @Override
    public void onBeforeSnap() {
    }

    @Override
    public void hideTip() {
        if(tipView != null)
            tipView.setVisibility(View.GONE);
    }

    public final void onFloatClicked(View v) {
        // A tap within 300 ms of a drag, while moved is still true, is ignored.
        if(hasMoved())
            return;

        // A partly hidden button is brought back out first instead of acting on the tap.
        if(getHorizontalEdgeState() != 0) {
            //贴边后第一次出现
            showThenScheduleHide();
            return;
        }
        if(dragging)
            return;

        new JsBridge(activity).jsCallUpWebCacheDialog();

        scheduleHideDefault();
    }

    public TextView tipView;

    public void attachToActivity(Activity activity){
        this.activity = activity;

        FrameLayout.LayoutParams sqLayoutParams = new FrameLayout.LayoutParams( //容器大小
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        // The container is built once and kept in the field.
        if(container == null)
            container = new RelativeLayout(activity);

        RelativeLayout.LayoutParams dragLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Starts 80% of the way down: a screenHeight of 2000 gives a 1600 px top margin.
        dragLayout.setMargins(0, (int) (screenHeight * 0.8), 0, 0);

        // ViewGroup.addView throws if this view already has a parent, so this method runs once per
        // view.
        container.addView(this, dragLayout);
        activity.addContentView(container, sqLayoutParams);

        boolean fal = LocalStorage.Companion.getNewInstance().getBoolean(tipFlagKey);
        // If the tip was seen before, tuck in after 100 ms; otherwise store the flag under the
        // same key so later views skip the tip.
        if(fal){
            scheduleHide(100);
        } else {
            LocalStorage.Companion.getNewInstance().putString(tipFlagKey, "true");
        }
    }
}
