package com.lanlevia.dali.utils.qiniu;

import android.util.Log;

import com.qiniu.common.QiniuException;
import com.qiniu.http.Response;
import com.qiniu.util.IOUtils;
import com.qiniu.util.StringMap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class QiniuOssService {



    /** 上传需要的token策略 */
    private StringMap putPolicy;



    /**
     * 上传文件到七牛服务器中、
     * @param domainPath 存储空间名称
     * @param path 上传之后的文件路径
     * @param fileName 上传的文件名称
     * @param file 需要上传的文件
     * @return 上传成功时返回文件路径，否则为 null
     */
    public String uploadFile( String domainPath ,String path , String fileName , File file ){
        // A missing file returns null before any upload is tried; a null file throws here.
        if(!file.exists()){
            Log.w("七牛云上传失败, 文件不存在:{}" , file.getAbsolutePath());
            return null;
        }
        // The regex matches one backslash, so a key like a\b.jpg becomes a/b.jpg.
        path = path.replaceAll("\\\\","/");

        Response response = null;
        try{
            // With no uploadManager the response stays null, and null is returned.
            if (QiNiuConfig.uploadManager != null) {
                response =  QiNiuConfig.uploadManager.put(file, path, this.getUploadToken(domainPath));
            }
        } catch (QiniuException e){
            Log.e("七牛云上传失败0:{}" , e.getMessage());
            e.printStackTrace();
            return null;
        }
        int retry = 0;
        // At most three retries after the first attempt, four puts in all; each one gets a new
        // token.
        while (response!= null && response.needRetry() && retry < 3) {
            try{
                if (QiNiuConfig.uploadManager != null) {
                    response =  QiNiuConfig.uploadManager.put(file, path, this.getUploadToken(domainPath));
                }

            } catch (QiniuException e){
                Log.e("七牛云上传失败`:{}" , e.getMessage());
                e.printStackTrace();
                return null;
            }
            retry++;
        }
        if(response != null){
            // Only status 200 counts as success and triggers deleteLocalFile.
            if(response.statusCode == 200){
                this.deleteLocalFile(file);
                return path ;
            }
        }
        return null;
    }

    void deleteLocalFile( File file){

    }


    /**
     * 上传文件到七牛服务器中、
     * @param domainPath 存储空间名称
     * @param path 上传之后的文件路径
     * @param fileName 上传的文件名称
     * @param is 需要上传的文件流
     * @return 上传成功时返回文件路径，否则为 null
     */
    public String uploadFile( String domainPath ,String path , String fileName , InputStream is ){
        Response res = null ;
        int retry = 0;
        byte[] data;
        try {
            // No null check here, so QiNiuConfig.init() must have run first. Unlike the File
            // overload, the path is not normalised. The stream is read once, so a retry sends
            // the same bytes.
            data = IOUtils.toByteArray(is);
            res = QiNiuConfig.uploadManager.put(data, path , this.getUploadToken(domainPath));
        } catch (IOException e) {
            Log.e("七牛云上传失败3:{}" , e.getMessage());
            e.printStackTrace();
            return null;
        }
        // Up to three retries; any exception ends the method with null.
        while (res.needRetry() && retry < 3) {
            try{
                res =  QiNiuConfig.uploadManager.put(data, path , this.getUploadToken(domainPath));
                retry++;
            } catch (QiniuException e){
                Log.e("七牛云上传失败4:{}" , e.getMessage());
                e.printStackTrace();
                return null;
            }
        }
        if(res.statusCode == 200){
            Log.i("七牛云上传成功:{}" , path);
            return path;
        }
        Log.e("七牛云上传失败:{}" , res.error);
        return null;
    }





    /**
     * @param bucket 存储空间名称
     * @return 上传 Token，bucket 为 null 时返回空字符串
     * @description , 获取 Token
     */
    public String getUploadToken(String bucket) {
        if (bucket != null)
        {
            // The token expires 3600 seconds, one hour, after it is created.
            return QiNiuConfig.auth.uploadToken(bucket , null , 3600, this.putPolicy);
        }
        return "";
    }

}
