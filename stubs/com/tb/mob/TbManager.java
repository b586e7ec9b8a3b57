package com.tb.mob;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ads.admob.bean.FeedPosition;
import com.ads.admob.bean.RewardPosition;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the ad SDK (its names are the SDK's short ones: a init, b feed, c interstitial,
 * d rewarded video, e splash). There is no ad network: every position it serves shows one
 * placeholder ad, a solid view with the word "Ad" and a "关闭" (close) button, and reports it loaded
 * and shown, then clicked and closed as the user taps it. A position it does not serve, or a load
 * before init, reports a failure.
 */
public final class TbManager {
    /** The positions registered for this app with the ad network. */
    static final Set<String> POSITIONS = new HashSet<>(Arrays.asList(
            "TB_ID_PLACEHOLDER_2", "TB_ID_PLACEHOLDER_3", "TB_ID_PLACEHOLDER_4",
            "TB_ID_PLACEHOLDER_5", "TB_ID_PLACEHOLDER_6", "TB_ID_PLACEHOLDER_7"));

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static boolean initialised;
    private static int orders;

    private TbManager() {
    }

    public enum Orientation {
        VIDEO_VERTICAL, VIDEO_HORIZONTAL
    }

    /** Init result. */
    public interface i {
        void onSuccess();

        void onDpSuccess();

        void onFail(String msg);
    }

    /** Feed ad events; a = shown. */
    public interface g {
        void onLoad(FeedPosition position);

        void a(com.tb.mob.bean.a position);

        void onClicked();

        void onDismiss();

        void onFail(String msg);

        void onVideoReady();

        void onVideoComplete();
    }

    /** Interstitial ad events; a = shown. */
    public interface h {
        void a(com.tb.mob.bean.a position);

        void onClicked();

        void onDismiss();

        void onFail(String msg);

        void onVideoReady();

        void onVideoComplete();

        void getSDKID(Integer id, String name);
    }

    /** Rewarded video events; a = shown. */
    public interface j {
        void onRewardVideoCached(RewardPosition position);

        void a(String orderNo, com.tb.mob.bean.a position);

        void onClick();

        void onClose();

        void onFail(String msg);

        void onRewardVerify();

        void onSkippedVideo();

        void getSDKID(Integer id, String name);
    }

    /** Splash ad events; a = shown. */
    public interface k {
        void a(com.tb.mob.bean.a position);

        void onClicked();

        void onDismiss();

        void onFail(String msg);

        void onTick(long millisLeft);
    }

    public static void a(Context context, com.tb.mob.config.b config, i listener) {
        MAIN.post(() -> {
            if (config.appId == null || config.appId.isEmpty()) {
                listener.onFail("no app id");
                return;
            }
            initialised = true;
            listener.onSuccess();
        });
    }

    public static void b(com.tb.mob.config.a config, Activity activity, g listener) {
        MAIN.post(() -> {
            String error = check(config.codeId);
            if (error != null) {
                listener.onFail(error);
                return;
            }
            listener.onLoad((host, container) -> {
                View[] ad = new View[1];
                ad[0] = placeholder(host, listener::onClicked, () -> {
                    container.removeView(ad[0]);
                    listener.onDismiss();
                });
                container.addView(ad[0], new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                listener.a(new com.tb.mob.bean.a(config.codeId));
            });
        });
    }

    public static void c(com.tb.mob.config.c config, Activity activity, h listener) {
        MAIN.post(() -> {
            String error = check(config.codeId);
            if (error != null) {
                listener.onFail(error);
                return;
            }
            Dialog dialog = new Dialog(activity);
            dialog.setContentView(placeholder(activity, listener::onClicked, () -> {
                dialog.dismiss();
                listener.onDismiss();
            }));
            dialog.show();
            listener.a(new com.tb.mob.bean.a(config.codeId));
        });
    }

    public static void d(com.tb.mob.config.d config, Activity activity, j listener) {
        MAIN.post(() -> {
            String error = check(config.codeId);
            if (error != null) {
                listener.onFail(error);
                return;
            }
            listener.onRewardVideoCached(new RewardPosition() {
            });
            Dialog dialog = new Dialog(activity);
            dialog.setContentView(placeholder(activity, listener::onClick, () -> {
                dialog.dismiss();
                // Here the reward is granted on every close of the placeholder, though no video is
                // played, whereas the SDK grants a rewarded video's reward only once the video has
                // been watched.
                listener.onRewardVerify();
                listener.onClose();
            }));
            dialog.show();
            listener.a("order-" + (++orders), new com.tb.mob.bean.a(config.codeId));
        });
    }

    public static void e(com.tb.mob.config.e config, Activity activity, k listener) {
        MAIN.post(() -> {
            String error = check(config.codeId);
            if (error != null) {
                listener.onFail(error);
                return;
            }
            View[] ad = new View[1];
            ad[0] = placeholder(activity, listener::onClicked, () -> {
                config.container.removeView(ad[0]);
                listener.onDismiss();
            });
            config.container.addView(ad[0], new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            listener.a(new com.tb.mob.bean.a(config.codeId));
        });
    }

    private static String check(String codeId) {
        if (!initialised) {
            return "sdk not initialised";
        }
        if (!POSITIONS.contains(codeId)) {
            return "unknown position " + codeId;
        }
        return null;
    }

    /** The placeholder ad: a solid view with the word "Ad"; a tap on it clicks, "关闭" closes. */
    private static View placeholder(Context context, Runnable onClick, Runnable onClose) {
        FrameLayout frame = new FrameLayout(context);
        TextView ad = new TextView(context);
        ad.setText("Ad");
        ad.setTextSize(32);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(0xFF3949AB);
        ad.setGravity(Gravity.CENTER);
        ad.setMinHeight(400);
        ad.setOnClickListener(v -> onClick.run());
        frame.addView(ad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView close = new TextView(context);
        close.setText("关闭");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(0xCC000000);
        close.setPadding(24, 12, 24, 12);
        close.setOnClickListener(v -> onClose.run());
        frame.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return frame;
    }
}
