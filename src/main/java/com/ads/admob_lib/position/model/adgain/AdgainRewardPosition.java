/*
 * Wraps the SDK's RewardAd as a reward-video position with two entry paths. biddingLoad keeps
 * price, state and failure text in fields; a bidding caller reads them through the getters and
 * shows the ad with biddingShow. load reports straight to a callback or to the request's reward
 * listener, and its ad is shown with playRewardVideo. Both paths run the same gates in order: a
 * non-empty code ID, the position code among SdkInitChecker's initialized SDKs, the request limit,
 * then the show limit; they stop at the first that fails. Past the gates, each builds a
 * RewardAdListener that writes logs, updates isLoading and isShown, and counts exposures into
 * displayCountMap. Each call overwrites these fields, so an instance reflects only its latest
 * load.
 */
package com.ads.admob_lib.position.model.adgain;

import android.app.Activity;
import android.os.Process;
import android.util.Log;

import com.adgain.sdk.api.AdRequest;
import com.adgain.sdk.api.RewardAd;
import com.adgain.sdk.api.RewardAdListener;
import com.ads.admob.bean.AdmobTag;
import com.ads.admob.bean.Position;
import com.ads.admob.bean.RewardPosition;
import com.ads.admob.enums.SdkEnum;
import com.ads.admob_lib.AdFailureHandler;
import com.ads.admob_lib.AdFailureHandler.AdLoadCallback;
import com.ads.admob_lib.bean.AdLoadContext;
import com.ads.admob_lib.bean.AdSlotConfig;
import com.ads.admob_lib.position.AdPositionHelper;
import com.ads.admob_lib.utils.SdkInitChecker;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class AdgainRewardPosition extends Position implements RewardPosition {
    /**
     * Assigned by each load path just before loadAd and null until then; isReady, biddingShow and
     * playRewardVideo all check it for null first.
     */
    public RewardAd rewardAd;
    public String positionCode;
    /**
     * Set only by biddingLoad, after the code ID check, and passed to every writeLog call on that
     * path; load uses its own local time instead.
     */
    public Date loadTime;

    public boolean[] stepFlags = {false, false, false, false, false, false};

    // gg广告回调状态信息
    public boolean isLoading = false;
    /**
     * Besides tracking display, the bidding onLoadSuccess handler treats false here as permission
     * to log and report a load, and sets it true once it has done so.
     */
    public boolean isShown = false;

    /**
     * Set only by biddingLoad; getBiddingSdkEnum and the bidding onLoadFailed handler read it, so
     * biddingLoad must run before either.
     */
    public AdSlotConfig bidConfig;
    /**
     * Also set only by biddingLoad; biddingShow returns early while it is null, and setBidEcpm
     * passes it on as it is.
     */
    public AdLoadContext bidRequest;

    // 代码位对应的展示信息
    public ConcurrentHashMap displayCountMap = null;

    /**
     * Values the shown code sets: 0 before any result, -1 on a rejection or load failure, 1 when
     * the SDK reports a successful load, 2 once biddingShow is called.
     */
    public int biddingState = 0;
    /**
     * -1 until a load succeeds, then the SDK's instant price; it is reset to -1 on load failure.
     * The early-rejection logs pass whatever value it holds at that moment.
     */
    public int biddingPrice = -1;
    /**
     * Holds the latest rejection text or "onADLoadFail"; a later success does not clear it.
     */
    public String biddingFailMsg = "";

    /**
     * 激励视频的竞价
     *
     * @param request    请求信息
     * @param configBean 代码位配置
     */
    @Override
    public void biddingLoad(AdLoadContext request, AdSlotConfig configBean) {
        request.getType();
        String key = request.getAppId();
        String tag = request.getChannel();
        Activity context = request.getContext();
        // Every later value comes from the resolved config rather than configBean. positionCode,
        // sdkType, bidConfig and bidRequest are stored before any check, so the getters and
        // biddingShow see this request even when it is rejected.
        AdSlotConfig positionInfo = AdPositionHelper.resolveSlotConfig(request, configBean, this);
        positionCode = positionInfo.getPositionCode();
        sdkType = positionInfo.getSdkType();
        bidConfig = positionInfo;
        bidRequest = request;

        String positionId = positionInfo.getCodeId();
        // A rejection records the message and state -1, then hands the request to
        // AdFailureHandler: notifyFail when failMode is 1, notifyFailNext for any other value.
        // This first check writes no log, unlike the three checks after it.
        if (positionId.isEmpty()) {
            Log.d(AdmobTag.QbManagerHolder_p, "___" + Process.myPid() + "___loadRewardVideo_AdgainInteraction_" + "该类型代码位ID没有申请，请联系管理员");
            biddingFailMsg = "该类型代码位ID没有申请，请联系管理员";
            biddingState = -1;
            if (positionInfo.getFailMode() == 1) {
                AdFailureHandler.notifyFail(request);
            } else {
                AdFailureHandler.notifyFailNext(request);
            }
            return;
        }

        // 当前时间
        loadTime = new Date();

        // 未初始化情况
        Vector<String> initResult = SdkInitChecker.getInitializedSdks(context);
        // The position code, not the code ID, is what must appear among the initialized SDKs.
        if (!initResult.contains(positionInfo.getPositionCode())) {
            Log.d(AdmobTag.QbManagerHolder_p, "___" + Process.myPid() + "___" + "PositionInitState_load___未初始化");
            biddingFailMsg = "请求失败，未初始化";
            biddingState = -1;
            if (positionInfo.getFailMode() == 1) {
                AdFailureHandler.notifyFail(request);
            } else {
                AdFailureHandler.notifyFailNext(request);
            }
            // 写入日志
            AdPositionHelper.writeLog(request, positionCode, biddingPrice, loadTime, context, tag, positionInfo.getSdkType(), "7", "请求失败，未初始化", key, request.getExtra(), positionInfo.getCodeId());
            return;
        }

        // 是否超过请求次数
        int waitSeconds = AdPositionHelper.checkRequestLimit(context, positionInfo, loadTime);
        // checkRequestLimit returns -1 when the request may proceed; any other value is the wait
        // in seconds, and it goes into both the log and the failure text. For example, a return of
        // 30 produces a message asking to retry after 30 seconds.
        if (-1 != waitSeconds) {
            Log.d(AdmobTag.QbManagerHolder_p, "___" + Process.myPid() + "___loadRewardVideo_AdgainInteraction_" + "超过请求次数，请" + waitSeconds + "秒后再试");
            biddingFailMsg = "超过请求次数，请" + waitSeconds + "秒后再试";
            biddingState = -1;
            if (positionInfo.getFailMode() == 1) {
                AdFailureHandler.notifyFail(request);
            } else {
                AdFailureHandler.notifyFailNext(request);
            }
            // 写入日志
            AdPositionHelper.writeLog(request, positionCode, biddingPrice, loadTime, context, tag, positionInfo.getSdkType(), "7", "超过请求次数，请" + waitSeconds + "秒后再试", key, request.getExtra(), positionInfo.getCodeId());
            return;
        }

        // 是否超过展现次数
        displayCountMap = new ConcurrentHashMap();
        waitSeconds = AdPositionHelper.checkShowLimit(context, positionInfo, loadTime, displayCountMap);
        if (-1 != waitSeconds) {
            Log.d(AdmobTag.QbManagerHolder_p, "___" + Process.myPid() + "___loadRewardVideo_AdgainInteraction_" + "超过展现次数，请" + waitSeconds + "秒后再试");
            biddingFailMsg = "超过展现次数，请" + waitSeconds + "秒后再试";
            biddingState = -1;
            if (positionInfo.getFailMode() == 1) {
                AdFailureHandler.notifyFail(request);
            } else {
                AdFailureHandler.notifyFailNext(request);
            }
            // 写入日志
            AdPositionHelper.writeLog(request, positionCode, biddingPrice, loadTime, context, tag, positionInfo.getSdkType(), "7", "超过展现次数，请" + waitSeconds + "秒后再试", key, request.getExtra(), positionInfo.getCodeId());
            return;
        }

        // 广告ID的获取
        request.getRewardListener().getSDKID(positionInfo.getSdkType(), key);

        // 加载视频
        isLoading = false;
        // Both flags are reset so the new ad starts as not loaded and not shown.
        isShown = false;

        String TbAppTest_loadId = positionInfo.getCodeId();
        Log.d(AdmobTag.QbManagerHolder_p, "___" + Process.myPid() + "___AdgainInteraction_TbAppTest_loadId=" + TbAppTest_loadId);
        // Only the code ID goes into the SDK request; no size is set for reward video.
        AdRequest adRequest = new AdRequest.Builder().setCodeId(TbAppTest_loadId).build();
        // Every handler that changes fields or notifies listeners posts its work to the UI thread
        // through the request's activity. onLoaded is the exception: it sets the flags on the
        // SDK's calling thread.
        RewardAdListener rewardAdListener = new RewardAdListener() {
            @Override
            public void onLoadSuccess() {
                request.getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // rewardAd is assigned before loadAd is called, so it is already set when
                        // this runs.
                        biddingPrice = rewardAd.getInstantPrice();
                        biddingState = 1;
                        // Price and state are recorded even without a bid callback; only the log
                        // and the loaded notice require one.
                        if (request.getBidCallback() == null) {
                            return;
                        }
                        // Works as a once-only guard: the first success logs and reports, and
                        // later successes are skipped until a new biddingLoad or an onLoaded
                        // callback clears the flag.
                        if (!isShown) {
                            isShown = true;
                            String positionId = positionInfo.getCodeId();

                            // 写入日志
                            AdPositionHelper.writeLog(request,
                                    positionCode,
                                    biddingPrice,
                                    loadTime,
                                    context,
                                    tag,
                                    positionInfo.getSdkType(),
                                    "1",
                                    "",
                                    key,
                                    request.getExtra(),
                                    positionId);

                            // buildLoadedParams receives the literal 1 and the price, and its
                            // result goes to the reward listener's onLoaded, not to the bid
                            // callback.
                            HashMap<String, String> params = AdPositionHelper.buildLoadedParams(request, 1, biddingPrice);
                            request.getRewardListener().onLoaded(params);
                        }
                    }
                });
            }

            @Override
            public void onLoadFailed() {
                request.getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Flags, price and state are reset before logging, so the failure log
                        // records price -1.
                        isLoading = false;
                        isShown = false;
                        biddingPrice = -1;
                        biddingState = -1;

                        String failMsg = "onADLoadFail";
                        // AdFailureHandler is told only when a bid listener is attached; the
                        // message and the log are written either way.
                        if (request.getBidListener() != null) {
                            if (bidConfig.getFailMode() == 1) {
                                AdFailureHandler.notifyFail(request);
                            } else {
                                AdFailureHandler.notifyFailNext(request);
                            }
                        }
                        biddingFailMsg = failMsg;

                        // 写入日志
                        AdPositionHelper.writeLog(request,
                                positionCode,
                                biddingPrice,
                                loadTime,
                                context,
                                tag,
                                positionInfo.getSdkType(),
                                "3",
                                failMsg,
                                key,
                                request.getExtra(),
                                positionInfo.getCodeId());
                    }
                });
            }

            @Override
            public void onLoaded() {
                isLoading = true;
                isShown = false;
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onVideoError(int i, String s) {
                request.getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A playback error only clears the flags; no listener or log is involved.
                        isLoading = false;
                        isShown = false;
                    }
                });
            }

            @Override
            public void onVideoStart() {
            }

            @Override
            public void onRewardSuccess() {
                request.getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The reward is delivered through AdPositionHelper.doReward with null as
                        // its second argument.
                        AdPositionHelper.doReward(request, null);
                    }
                });
            }

            @Override
            public void onAdShow() {
                request.getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isLoading = true;
                        // Both flags end up true once the ad is on screen.
                        isShown = true;
                        AdPositionHelper.notifyShow(request);
                    }
                });
            }

            @Override
            public void onAdShowFailed(int i, String s) {

            }

            @Override
            public void onAdClose() {
                request.getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isLoading = false;
                        // isShown stays true after close, so a repeated onLoadSuccess does not
                        // report again until a new load or an onLoaded callback clears it.
                        isShown = true;
                        AdPositionHelper.notifyRewardClose(request, null);
                    }
                });
            }

            @Override
            public void onAdClicked() {
                request.getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AdPositionHelper.notifyClick(request);
                    }
                });
            }

            @Override
            public void onAdExposure() {
                request.getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // 日志写入
                        AdPositionHelper.writeLog(request,
                                positionCode,
                                biddingPrice,
                                loadTime,
                                context,
                                tag,
                                positionInfo.getSdkType(),
                                "2",
                                "",
                                key,
                                request.getExtra(),
                                positionInfo.getCodeId());

                        // 展现次数 +1
                        for (Map.Entry<String, Object> entry : request.getPositionMap().entrySet()) {
                            // Each key in the request's position map gets one addShowCount call
                            // against displayCountMap; a map with two keys, for example, means two
                            // calls for a single exposure.
                            AdPositionHelper.addShowCount(request, displayCountMap, entry.getKey());
                        }
                    }
                });
            }
        };
        // The listener is attached at construction, and rewardAd is assigned before loadAd so the
        // handlers above can read it.
        rewardAd = new RewardAd(adRequest, rewardAdListener);
        rewardAd.loadAd();
    }

    /**
     * 激励视频竞价的展示
     */
    @Override
    public void biddingShow(Activity act) {
        // Returns quietly when biddingLoad has never run on this instance.
        if(null == bidRequest){
            return;
        }

        // State becomes 2 before the readiness check, so it reads 2 even when the ad is not ready
        // and nothing is shown.
        biddingState = 2;
        if (rewardAd != null && rewardAd.isReady()) {
            // The ad is shown on the activity held by bidRequest; the act parameter plays no part.
            rewardAd.showAd(bidRequest.getContext());
        }
    }

    /**
     * 获取激励视频竞价的失败原因
     *
     * @return msg
     */
    @Override
    public String getBiddingFailMsg() {
        return biddingFailMsg;
    }

    /**
     * 获取激励视频的竞价的实际价格
     *
     * @return 实际价格
     */
    @Override
    public int getBiddingPrice() {
        return biddingPrice;
    }

    /**
     * 获取竞价对应的SDK类型
     *
     * @return SDK类型
     */
    @Override
    public SdkEnum getBiddingSdkEnum() {
        // SdkEnum.get maps the stored SDK type. bidConfig is set only by biddingLoad, so that call
        // must come first.
        return SdkEnum.get(bidConfig.getSdkType());
    }

    /*
     * 获取激励视频竞价的比价状态
     *
     * @return 比价状态
     */
    @Override
    public int getBiddingState() {
        return biddingState;
    }

    /**
     * 视频就绪状态
     *
     * @return true/false
     */
    @Override
    public boolean isReady() {
        // False before any load has created rewardAd, and false while the SDK reports the ad as
        // not ready.
        return rewardAd != null && rewardAd.isReady();
    }


    /**
     * 传入对应的视频加载方式
     *
     * @param request  视频加载需要的请求信息bean
     * @param callback 上层回调
     */
    @Override
    public void load(AdLoadContext request, AdLoadCallback callback, Vector currentProcessedReqCheckCitificateNum) {
        request.getType();
        // tag and key hold the app ID and the channel the other way round from biddingLoad.
        // writeLog receives them in swapped slots as well, so both paths log the channel and the
        // app ID in the same argument positions.
        String tag = request.getAppId();
        String key = request.getChannel();
        Activity context = request.getContext();
        // Takes the request's own slot config with no resolution step, and stores neither
        // bidConfig nor bidRequest, so the bidding getters and biddingShow do not reflect this
        // path.
        AdSlotConfig positionInfo = request.getSlotConfig();
        positionCode = positionInfo.getPositionCode();
        sdkType = positionInfo.getSdkType();

        // 相关的参数检查
        String positionId = positionInfo.getCodeId();
        // Each rejection appends 1 to currentProcessedReqCheckCitificateNum before reporting, so
        // the vector grows by one per failed attempt. This first check tells only the callback,
        // when there is one, and writes no log.
        if (positionId.isEmpty()) {
            Log.d(AdmobTag.QbManagerHolder_p, "___" + Process.myPid() + "___loadRewardVideo_AdgainInteraction_" + "该类型代码位ID没有申请，请联系管理员");
            currentProcessedReqCheckCitificateNum.add(1);
            if (null != callback) {
                callback.onFailed();
            }
            return;
        }

        // 当前时间
        Date currentTime = new Date();

        // 未初始化情况
        Vector<String> initResult = SdkInitChecker.getInitializedSdks(context);
        // When no callback is given, the same failure text goes to the reward listener's onFail
        // instead.
        if (!initResult.contains(positionInfo.getPositionCode())) {
            Log.d(AdmobTag.QbManagerHolder_p, "___" + Process.myPid() + "___" + "PositionInitState_load___未初始化");
            currentProcessedReqCheckCitificateNum.add(1);
            if (null != callback) {
                callback.onFailed();
            } else {
                request.getRewardListener().onFail("请求失败，未初始化");
            }
            // 写入日志
            AdPositionHelper.writeLog(request, positionCode, biddingPrice, currentTime, context, key, positionInfo.getSdkType(), "7", "请求失败，未初始化", tag, request.getExtra(), positionInfo.getCodeId());
            return;
        }

        // 是否超过请求次数
        int waitSeconds = AdPositionHelper.checkRequestLimit(context, positionInfo, currentTime);
        // The same rule applies as in biddingLoad: -1 means proceed, and any other value is the
        // wait in seconds quoted in the message.
        if (-1 != waitSeconds) {
            Log.d(AdmobTag.QbManagerHolder_p, "___" + Process.myPid() + "___loadRewardVideo_AdgainInteraction_" + "超过请求次数，请" + waitSeconds + "秒后再试");
            currentProcessedReqCheckCitificateNum.add(1);
            if (null != callback) {
                callback.onFailed();
            } else {
                request.getRewardListener().onFail("超过请求次数，请" + waitSeconds + "秒后再试");
            }
            // 写入日志
            AdPositionHelper.writeLog(request, positionCode, biddingPrice, currentTime, context, key, positionInfo.getSdkType(), "7", "超过请求次数，请" + waitSeconds + "秒后再试", tag, request.getExtra(), positionInfo.getCodeId());
            return;
        }

        // 是否超过展现次数
        displayCountMap = new ConcurrentHashMap();
        // displayCountMap is replaced here as well, so a load after a biddingLoad leaves the field
        // pointing at this call's map.
        waitSeconds = AdPositionHelper.checkShowLimit(context, positionInfo, currentTime, displayCountMap);
        if (-1 != waitSeconds) {
            Log.d(AdmobTag.QbManagerHolder_p, "___" + Process.myPid() + "___loadRewardVideo_AdgainInteraction_" + "超过展现次数，请" + waitSeconds + "秒后再试");
            currentProcessedReqCheckCitificateNum.add(1);
            if (null != callback) {
                callback.onFailed();
            } else {
                request.getRewardListener().onFail("超过展现次数，请" + waitSeconds + "秒后再试");
            }
            // 写入日志
            AdPositionHelper.writeLog(request, positionCode, biddingPrice, currentTime, context, key, positionInfo.getSdkType(), "7", "超过展现次数，请" + waitSeconds + "秒后再试", tag, request.getExtra(), positionInfo.getCodeId());
            return;
        }

        // 广告ID的获取
        request.getRewardListener().getSDKID(positionInfo.getSdkType(), tag);

        // 加载视频
        isLoading = false;
        isShown = false;

        String TbAppTest_loadId = positionInfo.getCodeId();
        AdRequest adRequest = new AdRequest.Builder().setCodeId(TbAppTest_loadId).build();
        // Handlers on this path run on whatever thread the SDK calls them from; none posts to the
        // UI thread.
        RewardAdListener rewardAdListener = new RewardAdListener() {
            @Override
            public void onLoadSuccess() {
                // Price and state are recorded, but isLoading and isShown are left as they were
                // reset before loading.
                biddingPrice = rewardAd.getInstantPrice();
                biddingState = 1;
                // A plain load carries no bid callback: its success goes to the reward listener.
                request.getRewardListener().onLoaded(null);

                // 日志写入
                AdPositionHelper.writeLog(request, positionCode, biddingPrice, currentTime, context, key, positionInfo.getSdkType(), "1", "", tag, request.getExtra(), positionInfo.getCodeId());
            }

            @Override
            public void onLoadFailed() {
                isLoading = false;
                isShown = false;
                biddingPrice = -1;
                biddingState = -1;

                String failMsg = "onADLoadFail";
                // A load failure appends 1 to the same vector as the early rejections, then tells
                // the callback, or the reward listener when there is no callback.
                currentProcessedReqCheckCitificateNum.add(1);
                if (null != callback) {
                    callback.onFailed();
                } else {
                    request.getRewardListener().onFail(failMsg);
                }

                // 写入日志
                AdPositionHelper.writeLog(request, positionCode, biddingPrice, currentTime, context, key, positionInfo.getSdkType(), "3", failMsg, tag, request.getExtra(), positionInfo.getCodeId());

            }

            // Show, click, reward and close events are ignored on this path; only load results and
            // exposure are acted on.
            @Override
            public void onLoaded() {

            }

            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onVideoError(int i, String s) {

            }

            @Override
            public void onVideoStart() {

            }

            @Override
            public void onRewardSuccess() {

            }

            @Override
            public void onAdShow() {

            }

            @Override
            public void onAdShowFailed(int i, String s) {

            }

            @Override
            public void onAdClose() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdExposure() {
                // 写入日志
                AdPositionHelper.writeLog(request, positionCode, biddingPrice, currentTime, context, key, positionInfo.getSdkType(), "2", "", tag, request.getExtra(), positionInfo.getCodeId());

                // 展现次数 +1
                for (Map.Entry<String, Object> entry : request.getPositionMap().entrySet()) {
                    // Counts one show per key of the request's position map, as on the bidding
                    // path.
                    AdPositionHelper.addShowCount(request, displayCountMap, entry.getKey());
                }
            }
        };
        rewardAd = new RewardAd(adRequest, rewardAdListener);
        // The ad is loaded but not shown here; showing goes through playRewardVideo.
        rewardAd.loadAd();
    }

    /**
     * 展示视频，根据传入的activity进行视频的展示
     *
     * @param act 视频展示的activity
     */
    @Override
    public void playRewardVideo(Activity act) {
        // Does nothing when no ad exists or the SDK reports it not ready; no failure is reported.
        if (rewardAd != null && rewardAd.isReady()) {
            rewardAd.showAd(act);
        }
    }

    @Override
    public void setBidEcpm(int costPrice, int winType, SdkEnum sdkEnum) {
        // Reports through AdPositionHelper.reportBidEcpm with the fixed label "AdgainInteraction"
        // and bidRequest, which is still null if only load has run.
        AdPositionHelper.reportBidEcpm("AdgainInteraction", costPrice, winType, sdkEnum, bidRequest);
    }
}
