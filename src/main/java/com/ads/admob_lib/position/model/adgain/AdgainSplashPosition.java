/*
 * Wraps the SDK's SplashAd as a splash position with two entry paths. biddingLoad keeps price,
 * state and failure text in fields for a bidding caller; load reports to a callback or to the
 * request's splash listener. Both run the same four gates in order (non-empty code ID, initialized
 * position code, request limit, show limit), then size the ad from the request's dp values or the
 * screen and load it. On the bidding path a non-bid slot config shows itself as soon as the SDK
 * loads it, while a bid config waits for biddingShow. On the load path the ad always shows on
 * load, and dismissal hands the request to AdPositionHelper.jumpReq.
 */
package com.ads.admob_lib.position.model.adgain;

import android.app.Activity;
import android.os.Process;
import android.util.Log;

import com.adgain.sdk.api.AdRequest;
import com.adgain.sdk.api.SplashAd;
import com.adgain.sdk.api.SplashAdListener;
import com.ads.admob.bean.AdmobTag;
import com.ads.admob.bean.Position;
import com.ads.admob.enums.SdkEnum;
import com.ads.admob.utils.DensityUtil;
import com.ads.admob_lib.AdFailureHandler;
import com.ads.admob_lib.AdFailureHandler.AdLoadCallback;
import com.ads.admob_lib.bean.AdLoadContext;
import com.ads.admob_lib.bean.AdSlotConfig;
import com.ads.admob_lib.position.AdPositionHelper;
import com.ads.admob_lib.utils.SdkInitChecker;

import java.util.Date;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class AdgainSplashPosition extends Position {

    /**
     * Assigned by each load path before loadAd, so the listener handlers can call showAd and
     * getInstantPrice on it.
     */
    public SplashAd splashAd;
    public String positionCode;
    /**
     * Set only by biddingLoad after the code ID check, and passed to every log that path writes.
     */
    public Date loadTime;

    public boolean[] stepFlags = {false, false, false, false, false, false};

    // gg广告回调状态信息
    public boolean isLoading = false;
    public boolean isShown = false;

    /**
     * Set only by biddingLoad. Its isBid flag decides whether the bidding listener shows the ad
     * itself or leaves showing to biddingShow.
     */
    public AdSlotConfig bidConfig;
    /**
     * Also set only by biddingLoad. The bidding listener reads this field rather than its own
     * request for the container and for the notifications, so a later biddingLoad on the same
     * instance redirects those handlers to the newer request.
     */
    public AdLoadContext bidRequest;

    // 代码位对应的展示信息
    public ConcurrentHashMap displayCountMap = null;

    /**
     * Same values as the reward position: 0 at first, -1 on rejection or load failure, 1 once the
     * SDK reports the ad loaded, 2 once biddingShow is called.
     */
    public int biddingState = 0;
    /**
     * -1 until onAdLoaded reads the SDK's instant price; reset to -1 when a load fails.
     */
    public int biddingPrice = -1;
    public String biddingFailMsg = "";


    /**
     * 开屏的竞价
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
        // The resolved config feeds every later step, and the request and config are stored before
        // any check, so rejected requests are still visible to the getters.
        AdSlotConfig positionInfo = AdPositionHelper.resolveSlotConfig(request, configBean, this);
        positionCode = positionInfo.getPositionCode();
        sdkType = positionInfo.getSdkType();
        bidConfig = positionInfo;
        bidRequest = request;

        String positionId = positionInfo.getCodeId();
        // An empty code ID rejects with state -1; failMode 1 sends the request to notifyFail and
        // any other value to notifyFailNext. No log is written for this case.
        if (positionId.isEmpty()) {
            Log.d(AdmobTag.QbManagerHolder_p, "___" + Process.myPid() + "___loadSplash_AdgainSplash_" + "该类型代码位ID没有申请，请联系管理员");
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
        // The position code must appear among the SDKs that SdkInitChecker reports as initialized.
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
        // -1 means the request may go ahead; any other value is the number of seconds quoted in
        // the failure text and the log.
        if (-1 != waitSeconds) {
            Log.d(AdmobTag.QbManagerHolder_p, "___" + Process.myPid() + "___loadSplash_AdgainSplash_" + "超过请求次数，请" + waitSeconds + "秒后再试");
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
        // A fresh displayCountMap is created and handed to checkShowLimit. Nothing on this path
        // counts shows into it afterwards, since the splash listener has no exposure handler.
        waitSeconds = AdPositionHelper.checkShowLimit(context, positionInfo, loadTime, displayCountMap);
        if (-1 != waitSeconds) {
            Log.d(AdmobTag.QbManagerHolder_p, "___" + Process.myPid() + "___loadSplash_AdgainSplash_" + "超过展现次数，请" + waitSeconds + "秒后再试");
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

        // 加载开屏
        long realtime = 5000L;

        isLoading = false;
        // Both flags are reset so the new ad starts as not loaded and not shown.
        isShown = false;

        // 广告ID的获取
        Vector<String> advGlobalIds = request.getAdvGlobalIds();

        String TbAppTest_loadId = positionInfo.getCodeId();
        Log.d(AdmobTag.QbManagerHolder_p, "___" + Process.myPid() + "___AdgainSplash_TbAppTest_loadId=" + TbAppTest_loadId);
        float screen_width = context.getResources().getDisplayMetrics().widthPixels;
        float screen_height = context.getResources().getDisplayMetrics().heightPixels;
        // A width or height of 0 dp falls back to the screen's pixel size; otherwise the dp value
        // is converted with DensityUtil.dp2px. For example, widthDp 0 on a screen 1080 pixels wide
        // gives width 1080.
        int width = request.getWidthDp() == 0 ? (int) screen_width : DensityUtil.dp2px(context, request.getWidthDp());
        int height = request.getHeightDp() == 0 ? (int) screen_height : DensityUtil.dp2px(context, request.getHeightDp());
        // The SDK request carries the code ID, the pixel size and an empty extra-option map.
        AdRequest adRequest = new AdRequest.Builder()
                .setCodeId(TbAppTest_loadId)
                .setWidth(width)
                .setHeight(height)
                .setExtOption(new HashMap())
                .build();
        SplashAdListener splashAdListener = new SplashAdListener() {

            @Override
            public void onLoaded() {
                // These flags are set on the SDK's calling thread; only showAd is posted to the UI
                // thread.
                isShown = false;
                isLoading = true;

                // 不是bid时直接展示
                if (!bidConfig.isBid()) {
                    // A non-bid config shows the ad in bidRequest's container as soon as it loads;
                    // a bid config skips this and waits for biddingShow.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            splashAd.showAd(bidRequest.getContainer());
                        }
                    });
                }
            }

            @Override
            public void onLoadFailed() {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Flags, price and state are reset before logging, so the failure log
                        // records price -1.
                        isLoading = false;
                        isShown = false;
                        biddingPrice = -1;
                        biddingState = -1;

                        String failMsg = "onADLoadFail";
                        if (request.getBidListener() != null) {
                            // A bid config only records the failure for the price comparison. A
                            // non-bid config with a bid listener attached is handed to
                            // AdFailureHandler according to failMode.
                            if (bidConfig.isBid()) {
                                // 如果是bid -1
                            } else {
                                // 如果不是bid走填充
                                if (bidConfig.getFailMode() == 1) {
                                    AdFailureHandler.notifyFail(request);
                                } else {
                                    AdFailureHandler.notifyFailNext(request);
                                }
                            }
                        }
                        biddingFailMsg = failMsg;

                        // 写入日志
                        AdPositionHelper.writeLog(request, positionCode, biddingPrice, loadTime, context, tag, positionInfo.getSdkType(), "3", failMsg, key, request.getExtra(), positionInfo.getCodeId());
                    }
                });
            }

            @Override
            public void onAdLoaded() {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Price and state are recorded before the bid-callback check, so
                        // getBiddingPrice and getBiddingState work even without one. Unlike the
                        // reward position, no success log is written here.
                        biddingPrice = splashAd.getInstantPrice();
                        biddingState = 1;
                        if (request.getBidCallback() == null) {
                            return;
                        }

                        // 这里如果不是bid走填充
                        if (bidConfig.isBid()) {
                        } else {
                            // Only a non-bid config reports success to the bid callback, with a
                            // null argument; a bid config leaves the caller to read the price
                            // through the getter.
                            request.getBidCallback().onADLoadSuc(null);
                        }
                    }
                });
            }

            @Override
            public void onReward() {

            }

            @Override
            public void onVideoCached() {

            }

            @Override
            public void onSkipped() {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A skip clears both flags and notifies close through
                        // AdPositionHelper.notifySplashClose, just as dismissal does.
                        isLoading = false;
                        isShown = false;
                        AdPositionHelper.notifySplashClose(bidRequest, null);
                    }
                });

            }

            @Override
            public void onShow() {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isLoading = true;
                        isShown = true;
                        // Show and click notices go to bidRequest rather than the local request.
                        AdPositionHelper.notifyShow(bidRequest);
                    }
                });
            }

            @Override
            public void onShowFailed(int i, String s) {

            }

            @Override
            public void onDismiss() {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isLoading = false;
                        // Unlike a skip, dismissal leaves isShown true.
                        isShown = true;
                        AdPositionHelper.notifySplashClose(bidRequest, null);
                    }
                });

            }

            @Override
            public void onClicked() {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AdPositionHelper.notifyClick(bidRequest);
                    }
                });
            }
        };
        // The SplashAd takes the request, the listener and the realtime value; splashAd is
        // assigned before loadAd so the handlers can use it.
        splashAd = new SplashAd(adRequest, splashAdListener, realtime);
        splashAd.loadAd();
    }

    /**
     * 开屏竞价的展示
     */
    @Override
    public void biddingShow(Activity act) {
        // Returns quietly when biddingLoad has never run.
        if (null == bidRequest) {
            return;
        }
        // State becomes 2 before the readiness check, so it reads 2 even when nothing is shown.
        biddingState = 2;
        if (splashAd != null && splashAd.isReady()) {
            // The ad is shown in the container from bidRequest; the act parameter plays no part.
            splashAd.showAd(bidRequest.getContainer());
        }
    }

    /**
     * 获取开屏广告竞价的失败原因
     *
     * @return msg
     */
    @Override
    public String getBiddingFailMsg() {
        return biddingFailMsg;
    }

    /**
     * 获取开屏广告的竞价的实际价格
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
        // Relies on bidConfig, which only biddingLoad sets.
        return SdkEnum.get(bidConfig.getSdkType());
    }

    /*
     * 获取开屏广告竞价的比价状态
     *
     * @return 比价状态
     */
    @Override
    public int getBiddingState() {
        return biddingState;
    }


    /**
     * 传入对应的开屏加载方式
     *
     * @param request  开屏加载需要的请求信息bean
     * @param callback 上层回调
     */
    @Override
    public void load(AdLoadContext request, AdLoadCallback callback, Vector currentProcessedReqCheckCitificateNum) {
        request.getType();
        // As in the reward position, tag holds the app ID and key the channel, the other way round
        // from biddingLoad. writeLog receives them in swapped slots, so the logged values line up
        // with the bidding path.
        String tag = request.getAppId();
        String key = request.getChannel();
        Activity context = request.getContext();
        // Uses the request's own slot config and stores neither bidConfig nor bidRequest, so
        // biddingShow and the bidding getters do not reflect this path.
        AdSlotConfig positionInfo = request.getSlotConfig();
        positionCode = positionInfo.getPositionCode();
        sdkType = positionInfo.getSdkType();

        // 相关的参数检查
        String positionId = positionInfo.getCodeId();
        if (positionId.isEmpty()) {
            Log.d(AdmobTag.QbManagerHolder_p, "___" + Process.myPid() + "___loadSplash_AdgainSplash_" + "该类型代码位ID没有申请，请联系管理员");
            // With no callback, the splash listener hears of the rejection, as in the later checks;
            // no log is written.
            currentProcessedReqCheckCitificateNum.add(1);
            if (null != callback) {
                callback.onFailed();
            } else {
                request.getSplashListener().onFail("该类型代码位ID没有申请，请联系管理员");
            }
            return;
        }

        // 当前时间
        Date currentTime = new Date();

        // 未初始化情况
        Vector<String> initResult = SdkInitChecker.getInitializedSdks(context);
        if (!initResult.contains(positionInfo.getPositionCode())) {
            Log.d(AdmobTag.QbManagerHolder_p, "___" + Process.myPid() + "___" + "PositionInitState_load___未初始化");
            // Each rejection appends 1 to currentProcessedReqCheckCitificateNum, then tells the
            // callback, or the splash listener when there is no callback.
            currentProcessedReqCheckCitificateNum.add(1);
            if (null != callback) {
                callback.onFailed();
            } else {
                request.getSplashListener().onFail("请求失败，未初始化");
            }
            // 写入日志
            AdPositionHelper.writeLog(request, positionCode, biddingPrice, currentTime, context, key, positionInfo.getSdkType(), "7", "请求失败，未初始化", tag, request.getExtra(), positionInfo.getCodeId());
            return;
        }

        // 是否超过请求次数
        int waitSeconds = AdPositionHelper.checkRequestLimit(context, positionInfo, currentTime);
        // -1 lets the request through; any other value is the wait in seconds quoted in the
        // message.
        if (-1 != waitSeconds) {
            Log.d(AdmobTag.QbManagerHolder_p, "___" + Process.myPid() + "___loadSplash_AdgainSplash_" + "超过请求次数，请" + waitSeconds + "秒后再试");
            currentProcessedReqCheckCitificateNum.add(1);
            if (null != callback) {
                callback.onFailed();
            } else {
                request.getSplashListener().onFail("超过请求次数，请" + waitSeconds + "秒后再试");
            }
            // 写入日志
            AdPositionHelper.writeLog(request, positionCode, biddingPrice, currentTime, context, key, positionInfo.getSdkType(), "7", "超过请求次数，请" + waitSeconds + "秒后再试", tag, request.getExtra(), positionInfo.getCodeId());
            return;
        }

        // 是否超过展现次数
        displayCountMap = new ConcurrentHashMap();
        // A fresh map for the show-limit check; no handler on this path counts shows into it.
        waitSeconds = AdPositionHelper.checkShowLimit(context, positionInfo, currentTime, displayCountMap);
        if (-1 != waitSeconds) {
            Log.d(AdmobTag.QbManagerHolder_p, "___" + Process.myPid() + "___loadSplash_AdgainSplash_" + "超过展现次数，请" + waitSeconds + "秒后再试");
            currentProcessedReqCheckCitificateNum.add(1);
            if (null != callback) {
                callback.onFailed();
            } else {
                request.getSplashListener().onFail("超过展现次数，请" + waitSeconds + "秒后再试");
            }
            // 写入日志
            AdPositionHelper.writeLog(request, positionCode, biddingPrice, currentTime, context, key, positionInfo.getSdkType(), "7", "超过展现次数，请" + waitSeconds + "秒后再试", tag, request.getExtra(), positionInfo.getCodeId());
            return;
        }

        // 加载开屏
        long realtime = 5000L;

        isLoading = false;
        isShown = false;

        // 广告ID的获取
        Vector<String> advGlobalIds = request.getAdvGlobalIds();

        float screen_width = context.getResources().getDisplayMetrics().widthPixels;
        float screen_height = context.getResources().getDisplayMetrics().heightPixels;
        // Same sizing rule as biddingLoad: 0 dp means the full screen dimension in pixels.
        int width = request.getWidthDp() == 0 ? (int) screen_width : DensityUtil.dp2px(context, request.getWidthDp());
        int height = request.getHeightDp() == 0 ? (int) screen_height : DensityUtil.dp2px(context, request.getHeightDp());
        AdRequest adRequest = new AdRequest.Builder()
                .setCodeId(positionInfo.getCodeId())
                .setWidth(width)
                .setHeight(height)
                .setExtOption(new HashMap())
                .build();
        SplashAdListener splashAdListener = new SplashAdListener() {

            @Override
            public void onLoaded() {
                // Shows at once in the request's container on the SDK's calling thread, with no
                // bid step and no UI-thread post.
                splashAd.showAd(request.getContainer());
            }

            @Override
            public void onLoadFailed() {
                // Appends 1 and reports the failure, like the early rejections; flags, price and
                // state are left as they were.
                currentProcessedReqCheckCitificateNum.add(1);
                String failMsg = "onADLoadFail";
                if (null != callback) {
                    callback.onFailed();
                } else {
                    request.getSplashListener().onFail(failMsg);
                }

                // 写入日志
                AdPositionHelper.writeLog(request, positionCode, biddingPrice, currentTime, context, key, positionInfo.getSdkType(), "3", failMsg, tag, request.getExtra(), positionInfo.getCodeId());
            }

            // Ad-loaded, show, skip and click events are ignored on this path; only load results
            // and dismissal are acted on.
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onReward() {

            }

            @Override
            public void onVideoCached() {

            }

            @Override
            public void onSkipped() {

            }

            @Override
            public void onShow() {

            }

            @Override
            public void onShowFailed(int i, String s) {

            }

            @Override
            public void onDismiss() {
                // Dismissal passes the request and its slot config to AdPositionHelper.jumpReq; no
                // close notice is sent on this path.
                AdPositionHelper.jumpReq(request, positionInfo);
            }

            @Override
            public void onClicked() {

            }
        };
        // splashAd is assigned before loadAd, so onLoaded can call showAd on it.
        splashAd = new SplashAd(adRequest, splashAdListener, realtime);
        splashAd.loadAd();
    }

    /**
     * Splash positions report nothing when given the bid result.
     */
    @Override
    public void setBidEcpm(int costPrice, int winType, SdkEnum sdkEnum) {

    }


}
