/*
 * Keeps process-wide Qiniu SDK objects in static fields so upload and bucket code can reach them
 * without passing them around. The access, secret and bucket fields must be assigned before
 * init(), which builds the Auth, Configuration, UploadManager and BucketManager in turn. Each
 * factory method builds a fresh object, so uploadManager() and bucketManager() do not share the
 * stored configuration or auth instances.
 */
package com.lanlevia.dali.utils.qiniu;

import com.qiniu.common.Zone;
import com.qiniu.storage.BucketManager;
import com.qiniu.storage.Configuration;
import com.qiniu.storage.Region;
import com.qiniu.storage.UploadManager;
import com.qiniu.util.Auth;

public class QiNiuConfig {


    /**
     * Read by auth() at call time, so set these before init().
     */
    public static String access;
    public static String secret;
    public static String bucket;
    public static String path = "vipdoc/vinpic/";


    public static UploadManager uploadManager;


    public static Configuration configuration;


    public static Auth auth;

    public static BucketManager bucketManager;


    /**
     * Calling this again replaces every stored object, picking up any new keys.
     */
    public static void init(){
        auth = auth();
        configuration = qiniuConfig();
        uploadManager = uploadManager();
        bucketManager = bucketManager();
    }

    /**
     * 七牛云参数设置
     */
    public static com.qiniu.storage.Configuration qiniuConfig() {
        // The system property dali.qiniu.upload (host:port) points uploads at another host (the
        // stand-in of stubs/); without it the SDK finds the bucket's region itself.
        String upHost = System.getProperty("dali.qiniu.upload");
        if (upHost != null) {
            com.qiniu.storage.Configuration config = new com.qiniu.storage.Configuration(
                    new Region.Builder().srcUpHost(upHost).accUpHost(upHost).build());
            // Uploads then go over plain HTTP to the given host.
            config.useHttpsDomains = false;
            return config;
        }
        return new com.qiniu.storage.Configuration(Zone.autoZone());
    }

    /**
     * 密钥配置认证
     */
    public static Auth auth() {
        return Auth.create(access, secret);
    }

    /**
     * 上传七牛云
     */
    public static UploadManager uploadManager() {
        return new UploadManager(qiniuConfig());
    }

    /**
     * @description , 获取空间管理器
     */
    public static BucketManager bucketManager() {
        return new BucketManager(auth(), qiniuConfig());
    }

}
