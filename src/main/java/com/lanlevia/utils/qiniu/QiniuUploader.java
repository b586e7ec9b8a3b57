package com.lanlevia.utils.qiniu;

import com.lanlevia.dali.utils.qiniu.QiniuOssService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Uploads a picture's bytes under a key to a bucket through QiniuOssService (a form upload of a temp
 * copy); returns the key, or null when nothing was stored (not configured, or the upload failed).
 */
public final class QiniuUploader {
    private final QiniuOssService service = new QiniuOssService();

    public String upload(String bucket, String key, String mime, byte[] data) throws IOException {
        File copy = File.createTempFile("upload", ".tmp");
        try {
            Files.write(copy.toPath(), data);
            return service.uploadFile(bucket, key, copy.getName(), copy);
        } finally {
            copy.delete();
        }
    }
}
