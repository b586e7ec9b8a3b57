/*
 * Requests a native feed ad from the Adgain SDK for one slot, along either a bidding path
 * (biddingLoad) or a direct path (load). Both paths run the same gates in the same order:
 * non-empty code ID, SDK initialized for the position, request limit, then show limit. They stop
 * at the first gate that fails, and only when all pass is a NativeUnifiedAd built with the
 * context's width and height and loaded. The bidding path records failures in biddingState and
 * failMsg and hands off to AdFailureHandler; the direct path notifies the callback or feed
 * listener and appends to loadFailures. showFeed later puts adView into a container on the main
 * thread, and biddingShow marks the bid as shown and passes this object to the bidding feed
 * listener.
 */
package com.ads.admob_lib.position.model.adgain;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adgain.sdk.api.AdRequest;
import com.adgain.sdk.api.NativeAdLoadListener;
import com.adgain.sdk.api.NativeUnifiedAd;
import com.ads.admob.AdmobManager;
import com.ads.admob.bean.AdmobTag;
import com.ads.admob.bean.FeedPosition;
import com.ads.admob.bean.Position;
import com.ads.admob.enums.SdkEnum;
import com.ads.admob_lib.AdFailureHandler;
import com.ads.admob_lib.bean.AdLoadContext;
import com.ads.admob_lib.bean.AdSlotConfig;
import com.ads.admob_lib.position.AdPositionHelper;
import com.ads.admob_lib.utils.SdkInitChecker;

import java.util.Date;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 类描述：广告请求类
 */
public class AdgainFeedPosition extends Position implements FeedPosition {
    /**
     * Set only by biddingLoad; getBiddingSdkEnum reads it, so biddingLoad must run before the
     * bidding getters.
     */
    public AdSlotConfig slotConfig;
    /**
     * Set only by biddingLoad; biddingShow returns without notifying anyone while it is null.
     */
    public AdLoadContext adContext;
    public boolean requesting = false;
    public NativeUnifiedAd nativeAd;
    public View adView;
    public String typeName = "AdgainFeed";

    public boolean[] flags = new boolean[]{
            false,
            false,
            false,
            false,
            false,
            false
    };

    //竞价信息
    public int biddingState = 0;//竞价状态，0未开始，-1竞价请求失败
    /**
     * Nothing in this class changes it, so failure reports carry -1.
     */
    public int biddingPrice = -1;//竞价价格
    public String failMsg = "";//竞价失败日志
    public String positionId;//对应的代码位
    /**
     * Replaced with a new map before every show-limit check, which receives it as an argument.
     */
    public ConcurrentHashMap extras = null;
    public Date requestTime;//竞价请求时间

    @Override
    public void biddingLoad(AdLoadContext helper, AdSlotConfig slot) {
        helper.prepare();
        String sdkGroupId = helper.getSdkGroupId();
        String moduleId = helper.getModuleId();
        Activity mActivity = helper.getContext();

        // The resolved config drives every check and the request below, instead of the raw slot
        // argument.
        slotConfig = AdPositionHelper.resolveSlotConfig(helper,slot,this);
        final AdLoadContext context = helper;
        positionId = slotConfig.getPositionId();
        sdkType = slotConfig.getSdkType();
        adContext = helper;
        // This gate fails before requestTime is set and sends no failure report, unlike the three
        // gates after it.
        if (slotConfig.getCodeId().isEmpty()) {
            Log.d(AdmobTag.QbManagerHolder_p, "___" + Process.myPid() + "___loadBanner_" + typeName + "_该类型代码位ID没有申请，请联系管理员");
            failMsg = "该类型代码位ID没有申请，请联系管理员";
            biddingState = -1;
            // Load mode 1 routes the failure to handleModeOneFailure; every other mode goes to
            // handleFailure.
            if (slotConfig.getLoadMode() == 1) AdFailureHandler.handleModeOneFailure(context);
            else AdFailureHandler.handleFailure(context);
            return;
        }
        // Taken once so that both limit checks and every failure report below use the same request
        // time.
        requestTime = new Date();

        // Only positions whose ID is in the initialized set may load; the rest fail and are
        // reported with reason "7".
        if (!SdkInitChecker.getInitializedIds(mActivity).contains(slotConfig.getPositionId())) {
            Log.d(AdmobTag.QbManagerHolder_p, "___" + Process.myPid() + "___PositionInitState_load___" + "未初始化");
            failMsg = "请求失败，未初始化";
            biddingState = -1;
            if (slotConfig.getLoadMode() == 1) AdFailureHandler.handleModeOneFailure(context);
            else AdFailureHandler.handleFailure(context);
            AdPositionHelper.reportFailure(helper, positionId, biddingPrice, requestTime, mActivity, moduleId, slotConfig.getSdkType(), "7", failMsg, sdkGroupId, helper.getRequestInfo(), slotConfig.getCodeId());
            return;
        }

        int code;
        /**判断是否超过请求次数**/
        code = AdPositionHelper.checkRequestLimit(mActivity, slotConfig, requestTime);
        // -1 means the check passed; any other value is the wait in seconds, e.g. 30 yields
        // "超过请求次数，请30秒后再试".
        if (-1 != code) {
            Log.d(AdmobTag.QbManagerHolder_p, "___" + Process.myPid() + "___loadBanner_" + typeName + "_超过请求次数，请" + code + "秒后再试");
            failMsg = "超过请求次数，请" + code + "秒后再试";
            biddingState = -1;
            if (slotConfig.getLoadMode() == 1) AdFailureHandler.handleModeOneFailure(context);
            else AdFailureHandler.handleFailure(context);
            AdPositionHelper.reportFailure(helper, positionId, biddingPrice, requestTime, mActivity, moduleId, slotConfig.getSdkType(), "7", failMsg, sdkGroupId, helper.getRequestInfo(), slotConfig.getCodeId());
            return;
        }
        extras = new ConcurrentHashMap();
        /**判断是否超过展现次数**/
        code = AdPositionHelper.checkShowLimit(mActivity, slotConfig, requestTime, extras);
        // Same convention as the request limit: -1 passes, any other value is the seconds to wait.
        if (-1 != code) {
            Log.d(AdmobTag.QbManagerHolder_p, "___" + Process.myPid() + "___loadBanner_" + typeName + "_超过展现次数，请" + code + "秒后再试");
            failMsg = "超过展现次数，请" + code + "秒后再试";
            biddingState = -1;
            if (slotConfig.getLoadMode() == 1) AdFailureHandler.handleModeOneFailure(context);
            else AdFailureHandler.handleFailure(context);
            AdPositionHelper.reportFailure(helper, positionId, biddingPrice, requestTime, mActivity, moduleId, slotConfig.getSdkType(), "7", failMsg, sdkGroupId, helper.getRequestInfo(), slotConfig.getCodeId());
            return;
        }
        requesting = false;
        //构建参数
        AdRequest mAdRequest = new AdRequest.Builder()
                .setCodeId(slotConfig.getCodeId())
                .setWidth(helper.getWidth())
                .setHeight(helper.getHeight()).build();
        // The call only starts the load, so this method returns before any result arrives.
        nativeAd = new NativeUnifiedAd(mAdRequest, new NativeAdLoadListener() {
        });
        nativeAd.loadAd();
    }

    @Override
    public void load(AdLoadContext helper, AdFailureHandler.AdLoadCallback adLoadCallback, Vector loadFailures) {
        helper.prepare();
        String sdkGroupId = helper.getSdkGroupId();
        String moduleId = helper.getModuleId();
        Activity mActivity = helper.getContext();

        AdSlotConfig config = helper.getSlotConfig();
        positionId = config.getPositionId();
        sdkType = config.getSdkType();
        // In the direct path an empty code ID counts one failure and notifies only the callback;
        // with a null callback no listener is told and no report is sent.
        if (config.getCodeId().isEmpty()) {
            Log.d(AdmobTag.QbManagerHolder_p, "___" + Process.myPid() + "___loadBanner_" + typeName + "_该类型代码位ID没有申请，请联系管理员");
            loadFailures.add(1);
            if ((null != adLoadCallback)) {
                adLoadCallback.onFailed();
            }
            return;
        }
        // A local variable, so the direct path leaves the requestTime field unchanged.
        Date requestTime = new Date();

        // Unlike the other gates, this failure does not add an entry to loadFailures.
        if (!SdkInitChecker.getInitializedIds(mActivity).contains(config.getPositionId())) {
            Log.d(AdmobTag.QbManagerHolder_p, "___" + Process.myPid() + "___PositionInitState_load___" + "未初始化");
            // The callback takes priority; the feed listener hears the reason only when no
            // callback was given.
            if ((null != adLoadCallback)) {
                adLoadCallback.onFailed();
            } else {
                helper.getFeedListener().onFail("请求失败，未初始化");
            }
            AdPositionHelper.reportFailure(helper, positionId, biddingPrice, requestTime, mActivity, moduleId, config.getSdkType(), "7", "请求失败，未初始化", sdkGroupId, helper.getRequestInfo(), config.getCodeId());
            return;
        }
        int code;
        /**判断是否超过请求次数**/
        code = AdPositionHelper.checkRequestLimit(mActivity, config, requestTime);
        // -1 passes; otherwise code is the wait in seconds and appears in both the listener
        // message and the report.
        if (-1 != code) {
            Log.d(AdmobTag.QbManagerHolder_p, "___" + Process.myPid() + "___loadBanner_" + typeName + "_超过请求次数，请" + code + "秒后再试");
            loadFailures.add(1);
            if ((null != adLoadCallback)) {
                adLoadCallback.onFailed();
            }
            else{
                helper.getFeedListener().onFail("超过请求次数，请" + code + "秒后再试");
            }
            AdPositionHelper.reportFailure(helper, positionId, biddingPrice, requestTime, mActivity, moduleId, config.getSdkType(), "7", "超过请求次数，请" + code + "秒后再试", sdkGroupId, helper.getRequestInfo(), config.getCodeId());
            return;
        }
        extras = new ConcurrentHashMap();
        /**判断是否超过展现次数**/
        code = AdPositionHelper.checkShowLimit(mActivity, config, requestTime, extras);
        if (-1 != code) {
            Log.d(AdmobTag.QbManagerHolder_p, "___" + Process.myPid() + "___loadBanner_" + typeName + "_超过展现次数，请" + code + "秒后再试");
            loadFailures.add(1);
            if ((null != adLoadCallback)) {
                adLoadCallback.onFailed();
            }
            else{
                helper.getFeedListener().onFail("超过展现次数，请" + code + "秒后再试");
            }
            AdPositionHelper.reportFailure(helper, positionId, biddingPrice, requestTime, mActivity, moduleId, config.getSdkType(), "7", "超过展现次数，请" + code + "秒后再试", sdkGroupId, helper.getRequestInfo(), config.getCodeId());
            return;
        }
        requesting = false;
        //构建参数
        AdRequest mAdRequest = new AdRequest.Builder()
                .setCodeId(config.getCodeId())
                .setWidth(helper.getWidth())
                .setHeight(helper.getHeight()).build();
        nativeAd = new NativeUnifiedAd(mAdRequest, new NativeAdLoadListener() {
        });
        nativeAd.loadAd();
    }

    @Override
    public void showFeed(Activity activity, ViewGroup adContainer) {
        // Nothing is shown while adView is null.
        if (null != adView) {
            // The shared main-thread handler is created on first use and reused afterwards.
            if (null == AdmobManager.handlerMain) AdmobManager.handlerMain = new Handler(Looper.getMainLooper());
            AdmobManager.handlerMain.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main thread because views may only be changed there; clearing
                    // first leaves this ad as the container's only child.
                    adContainer.removeAllViews();
                    adContainer.addView(getAdView(AdgainFeedPosition.this), createLayoutParams());
                }
            });
        }
    }
    public static FrameLayout.LayoutParams createLayoutParams() {
        return buildLayoutParams();
    }

    private static FrameLayout.LayoutParams buildLayoutParams() {
        // Full width, height wrapped to content, centred in a FrameLayout container.
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }
    public static View getAdView(AdgainFeedPosition position) {
        return position.adView;
    }
    @Override
    public void biddingShow(Activity mActivity) {
        // The state becomes 2 even when adContext is null and the listener call is skipped.
        biddingState = 2;
        if (null == adContext) return;
        adContext.getBiddingFeedListener().onLoad(this);
    }
    @Override
    public int getBiddingState() {
        return biddingState;
    }

    @Override
    public SdkEnum getBiddingSdkEnum() {
        // Maps the resolved slot's SDK type to its SdkEnum.
        return SdkEnum.get(slotConfig.getSdkType());
    }

    @Override
    public void setBidEcpm(int ecpm, int type, SdkEnum sdkEnum) {

    }

    @Override
    public int getBiddingPrice() {
        return biddingPrice;
    }

    @Override
    public String getBiddingFailMsg() {
        return failMsg;
    }
}
