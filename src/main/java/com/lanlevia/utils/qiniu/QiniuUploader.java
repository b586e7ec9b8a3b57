package com.lanlevia.utils.qiniu;

import com.lanlevia.dali.utils.qiniu.QiniuOssService;

import java.io.File;

/**
 * Uploads a file under a key to a bucket through QiniuOssService; returns the key, or null when
 * nothing was stored (not configured, or the upload failed).
 */
public final class QiniuUploader {
    private final QiniuOssService service = new QiniuOssService();

    public String upload(String bucket, String key, String mime, File file) {
        return service.uploadFile(bucket, key, file.getName(), file);
    }
}
