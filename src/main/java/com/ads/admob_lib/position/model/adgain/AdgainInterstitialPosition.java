/*
 * Requests an Adgain interstitial ad for one slot, along either a bidding path (biddingLoad) or a
 * direct path (load). Both paths run the same ordered gates: non-empty code ID, SDK initialized
 * for the position, request limit, then show limit, and they stop at the first gate that fails.
 * Once all gates pass, the interaction listener receives the SDK type and group ID, and an
 * InterstitialAd is built from the code ID alone and loaded. The bidding path records failures in
 * biddingState and failMsg; the direct path notifies the callback or interaction listener and
 * counts the failure in loadFailures. biddingShow displays the ad only when one exists and reports
 * that it is ready.
 */
package com.ads.admob_lib.position.model.adgain;

import android.app.Activity;
import android.os.Process;
import android.util.Log;

import com.adgain.sdk.api.AdRequest;
import com.adgain.sdk.api.InterstitialAd;
import com.adgain.sdk.api.InterstitialAdListener;
import com.ads.admob.bean.AdmobTag;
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
 * 类描述：全屏广告请求类
 */
public class AdgainInterstitialPosition extends Position {

    public boolean[] flags = new boolean[]{
            false,
            false,
            false,
            false,
            false,
            false
    };

    /**
     * Replaced by each load that passes all gates; biddingShow reads it.
     */
    public InterstitialAd interstitialAd;
    public boolean isLoading = false;
    public boolean isShowing = false;
    /**
     * Set only by biddingLoad; biddingShow does nothing while it is null.
     */
    public AdLoadContext adContext;

    //竞价信息
    public String positionId;//对应的代码位
    /**
     * Besides 0 and -1, biddingShow sets 2, but only when adContext is present.
     */
    public int biddingState = 0;//竞价状态，0未开始，-1竞价请求失败
    /**
     * Nothing in this class changes it, so failure reports carry -1.
     */
    public int biddingPrice = -1;//竞价价格
    public String failMsg = "";//竞价失败日志(竞价失败才存在)
    public ConcurrentHashMap extras = null;
    public Date requestTime;//竞价请求时间
    /**
     * Set only by biddingLoad; getBiddingSdkEnum reads it, so biddingLoad must run first.
     */
    public AdSlotConfig slotConfig;

    @Override
    public void biddingLoad(AdLoadContext adLoadContext, AdSlotConfig slot) {
        adLoadContext.prepare();
        String sdkGroupId = adLoadContext.getSdkGroupId();
        String moduleId = adLoadContext.getModuleId();
        Activity mActivity = adLoadContext.getContext();

        // The resolved config, not the raw slot, drives every check and the request below.
        AdSlotConfig config = AdPositionHelper.resolveSlotConfig(adLoadContext,slot,this);
        positionId = config.getPositionId();
        sdkType = config.getSdkType();
        slotConfig = config;
        adContext = adLoadContext;
        // This gate fails before requestTime is set and sends no failure report, unlike the later
        // gates.
        if (config.getCodeId().isEmpty()) {
            Log.d(AdmobTag.QbManagerHolder_p, "___" + Process.myPid() + "___loadInteraction_AdgainInteraction_该类型代码位ID没有申请，请联系管理员");
            failMsg = "该类型代码位ID没有申请，请联系管理员";
            biddingState = -1;
            // Load mode 1 routes the failure to handleModeOneFailure; every other mode goes to
            // handleFailure.
            if (config.getLoadMode() == 1) AdFailureHandler.handleModeOneFailure(adLoadContext);
            else AdFailureHandler.handleFailure(adLoadContext);
            return;
        }
        // Taken once so that both limit checks and every failure report use the same request time.
        requestTime = new Date();

        // Positions whose ID is not in the initialized set fail here and are reported with reason
        // "7".
        if (!SdkInitChecker.getInitializedIds(mActivity).contains(config.getPositionId())) {
            Log.d(AdmobTag.QbManagerHolder_p, "___" + Process.myPid() + "___PositionInitState_load___" + "未初始化");
            failMsg = "请求失败，未初始化";
            biddingState = -1;
            if (config.getLoadMode() == 1) AdFailureHandler.handleModeOneFailure(adLoadContext);
            else AdFailureHandler.handleFailure(adLoadContext);
            AdPositionHelper.reportFailure(adLoadContext, positionId, biddingPrice, requestTime, mActivity, moduleId, config.getSdkType(), "7", failMsg, sdkGroupId, adLoadContext.getRequestInfo(), config.getCodeId());
            return;
        }

        int code;
        /**判断是否超过请求次数**/
        code = AdPositionHelper.checkRequestLimit(mActivity, config, requestTime);
        // -1 means the check passed; any other value is the wait in seconds, e.g. 60 yields
        // "超过请求次数，请60秒后再试".
        if (-1 != code) {
            Log.d(AdmobTag.QbManagerHolder_p, "___" + Process.myPid() + "___loadInteraction_AdgainInteraction_超过请求次数，请" + code + "秒后再试");
            failMsg = "超过请求次数，请" + code + "秒后再试";
            biddingState = -1;
            if (config.getLoadMode() == 1) AdFailureHandler.handleModeOneFailure(adLoadContext);
            else AdFailureHandler.handleFailure(adLoadContext);
            AdPositionHelper.reportFailure(adLoadContext, positionId, biddingPrice, requestTime, mActivity, moduleId, config.getSdkType(), "7", failMsg, sdkGroupId, adLoadContext.getRequestInfo(), config.getCodeId());
            return;
        }
        // A new map for each attempt, filled by the show-limit check.
        extras = new ConcurrentHashMap();
        /**判断是否超过展现次数**/
        code = AdPositionHelper.checkShowLimit(mActivity, config, requestTime, extras);
        if (-1 != code) {
            Log.d(AdmobTag.QbManagerHolder_p, "___" + Process.myPid() + "___loadInteraction_AdgainInteraction_超过展现次数，请" + code + "秒后再试");
            failMsg = "超过展现次数，请" + code + "秒后再试";
            biddingState = -1;
            if (config.getLoadMode() == 1) AdFailureHandler.handleModeOneFailure(adLoadContext);
            else AdFailureHandler.handleFailure(adLoadContext);
            AdPositionHelper.reportFailure(adLoadContext, positionId, biddingPrice, requestTime, mActivity, moduleId, config.getSdkType(), "7", failMsg, sdkGroupId, adLoadContext.getRequestInfo(), config.getCodeId());
            return;
        }

        // Reached only after every gate passes, so the listener learns the SDK type and group only
        // for real requests.
        adLoadContext.getInteractionListener().getSDKID(config.getSdkType(), sdkGroupId);
        isLoading = false;
        isShowing = false;
        Log.d(AdmobTag.QbManagerHolder_p, "___" + Process.myPid() + "___AdgainInteraction_TbAppTest_loadId=" + config.getCodeId());
        // Unlike the feed request, no width or height is set; the code ID alone identifies the
        // slot.
        AdRequest adRequest1 = new AdRequest.Builder()
                .setCodeId(config.getCodeId())
                .build();
        InterstitialAdListener adListener = new InterstitialAdListener() {
        };
        interstitialAd = new InterstitialAd(adRequest1, adListener);
        interstitialAd.loadAd();
    }

    @Override
    public void biddingShow(Activity mActivity) {
        // Returns before touching biddingState, so the state stays unchanged when biddingLoad
        // never ran.
        if (null == adContext) return;
        biddingState = 2;
        // Skips the show when the ad is missing or not ready, and shows on the context's activity
        // rather than the argument.
        if (interstitialAd != null && interstitialAd.isReady()) {
            interstitialAd.showAd(adContext.getContext());
        }
    }
    @Override
    public int getBiddingState() {
        return biddingState;
    }

    @Override
    public SdkEnum getBiddingSdkEnum() {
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

    @Override
    public void load(AdLoadContext adLoadContext, AdFailureHandler.AdLoadCallback adLoadCallback, Vector loadFailures) {
        adLoadContext.prepare();
        String sdkGroupId = adLoadContext.getSdkGroupId();
        String moduleId = adLoadContext.getModuleId();
        Activity mActivity = adLoadContext.getContext();

        // The direct path takes the config from the context as-is, without resolving it against
        // this position.
        AdSlotConfig config = adLoadContext.getSlotConfig();
        positionId = config.getPositionId();
        sdkType = config.getSdkType();
        // Counts one failure and notifies only the callback; with a null callback no listener is
        // told and no report is sent.
        if (config.getCodeId().isEmpty()) {
            Log.d(AdmobTag.QbManagerHolder_p, "___" + Process.myPid() + "___loadInteraction_AdgainInteraction_该类型代码位ID没有申请，请联系管理员");
            loadFailures.add(1);
            if ((null != adLoadCallback)) {
                adLoadCallback.onFailed();
            }
            return;
        }
        // A local variable, so the direct path leaves the requestTime field unchanged.
        Date requestTime = new Date();

        // Here an uninitialized position adds an entry to loadFailures, which the feed direct path
        // does not do.
        if (!SdkInitChecker.getInitializedIds(mActivity).contains(config.getPositionId())) {
            Log.d(AdmobTag.QbManagerHolder_p, "___" + Process.myPid() + "___PositionInitState_load___" + "未初始化");
            loadFailures.add(1);
            // The callback takes priority; the interaction listener hears the reason only when no
            // callback was given.
            if ((null != adLoadCallback)) {
                adLoadCallback.onFailed();
            }
            else{
                adLoadContext.getInteractionListener().onFail("请求失败，未初始化");
            }
            AdPositionHelper.reportFailure(adLoadContext, positionId, biddingPrice, requestTime, mActivity, moduleId, config.getSdkType(), "7", "请求失败，未初始化", sdkGroupId, adLoadContext.getRequestInfo(), config.getCodeId());
            return;
        }

        int code;
        /**判断是否超过请求次数**/
        code = AdPositionHelper.checkRequestLimit(mActivity, config, requestTime);
        // -1 passes; otherwise code is the wait in seconds, shown in both the listener message and
        // the report.
        if (-1 != code) {
            Log.d(AdmobTag.QbManagerHolder_p, "___" + Process.myPid() + "___loadInteraction_AdgainInteraction_超过请求次数，请" + code + "秒后再试");
            loadFailures.add(1);
            if ((null != adLoadCallback)) {
                adLoadCallback.onFailed();
            }
            else{
                adLoadContext.getInteractionListener().onFail("超过请求次数，请" + code + "秒后再试");
            }
            AdPositionHelper.reportFailure(adLoadContext, positionId, biddingPrice, requestTime, mActivity, moduleId, config.getSdkType(), "7", "超过请求次数，请" + code + "秒后再试", sdkGroupId, adLoadContext.getRequestInfo(), config.getCodeId());
            return;
        }
        extras = new ConcurrentHashMap();
        /**判断是否超过展现次数**/
        code = AdPositionHelper.checkShowLimit(mActivity, config, requestTime, extras);
        // Same convention: -1 passes, any other value is the seconds to wait before showing again.
        if (-1 != code) {
            Log.d(AdmobTag.QbManagerHolder_p, "___" + Process.myPid() + "___loadInteraction_AdgainInteraction_超过展现次数，请" + code + "秒后再试");
            loadFailures.add(1);
            if ((null != adLoadCallback)) {
                adLoadCallback.onFailed();
            }
            else{
                adLoadContext.getInteractionListener().onFail("超过展现次数，请" + code + "秒后再试");
            }
            AdPositionHelper.reportFailure(adLoadContext, positionId, biddingPrice, requestTime, mActivity, moduleId, config.getSdkType(), "7", "超过展现次数，请" + code + "秒后再试", sdkGroupId, adLoadContext.getRequestInfo(), config.getCodeId());
            return;
        }

        // Same notification as the bidding path, sent just before the request is built.
        adLoadContext.getInteractionListener().getSDKID(config.getSdkType(), sdkGroupId);

        isLoading = false;
        isShowing = false;
        AdRequest adRequest1 = new AdRequest.Builder()
                .setCodeId(config.getCodeId())
                .build();
        InterstitialAdListener adListener = new InterstitialAdListener() {
        };
        // The load runs asynchronously; this method returns once it has been started.
        interstitialAd = new InterstitialAd(adRequest1, adListener);
        interstitialAd.loadAd();
    }
}
