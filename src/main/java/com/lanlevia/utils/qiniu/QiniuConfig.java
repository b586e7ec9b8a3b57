package com.lanlevia.utils.qiniu;

import com.lanlevia.dali.utils.qiniu.QiNiuConfig;

/**
 * The upload keys the server hands out (OSS_QINIU_CONFIG "ak;sk;bucket"). applyConfig hands them to
 * QiNiuConfig, which sets up the Qiniu SDK for both upload paths.
 */
public final class QiniuConfig {
    public static String accessKey;
    public static String secretKey;
    public static String bucket;
    public static String keyPrefix = QiNiuConfig.path;

    private QiniuConfig() {
    }

    public static void applyConfig() {
        QiNiuConfig.access = accessKey;
        QiNiuConfig.secret = secretKey;
        QiNiuConfig.bucket = bucket;
        QiNiuConfig.init();
    }
}
