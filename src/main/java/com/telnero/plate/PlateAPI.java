/*
 * Wraps the native plate-recognition library behind one shared PlateAPI object. The static block
 * loads the library, getInstance creates the singleton, and initKernel must then run on that
 * instance before any recognition call. initKernel either copies a licence file from assets into
 * the cache directory or uses a licence on removable storage found by reflection. It records the
 * native return code in initResult and sets the static initialized flag on success. Recognition
 * itself runs in native methods, and release undoes initialization and drops the singleton, so a
 * later getInstance starts over.
 */
package com.telnero.plate;

import android.content.Context;
import android.os.storage.StorageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.telnero.plate.utils.LicenseFiles;
import com.telnero.plate.utils.PlateConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PlateAPI
{
    /**
     * Passed to LicenseFiles.logLicenseInfo, and only when debug logging is on; it never reaches
     * the native init calls.
     */
    public String version = "20240715";
    /**
     * initKernel only does work when this is non-null, so getInstance has to come first; release
     * sets it back to null.
     */
    public static PlateAPI instance = null;
    /**
     * Holds the native init return code, where 0 means success; it stays at -10 until a native
     * init call actually runs.
     */
    public int initResult = -10;
    /**
     * Static, so it outlives a single instance; it is set only when init returns 0 and cleared by
     * release, which lets a failed init be retried.
     */
    public static boolean initialized = false;

    static {
        // A load error is swallowed so the class still loads; any native method called afterwards
        // would then throw UnsatisfiedLinkError.
        try {
            System.loadLibrary("AndroidPlate");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }


    public static PlateAPI getInstance() {
        // Lazy creation under the class lock, so concurrent first calls build only one object.
        synchronized (PlateAPI.class) {
            if (instance == null) {
                instance = new PlateAPI();
            }
        }
        return instance;
    }

    public int getInitResult()
    {
        return initResult;
    }


    /**
     * 获取外置卡路径。
     */
    public final String getRemovableStoragePath(Context mContext){
        // Stays empty when no removable volume is found or reflection fails; initKernel treats an
        // empty result as having no licence source.
        String path = "";
        //1.获取StorageManager 管理对象
        StorageManager storageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
        // The volume list is reached through reflection; a missing class or method, or a failing
        // call, lands in the catch blocks and the empty path is returned.
        try {
            //2.获取StorageVolume类的class对象
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");

            //3.获取StorageManager —》 getVolumeList()
            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            //4.获取StorageVolume的 getPath 和 isRemovable 方法
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
            //5.执行getVolumeList 方法，getVolumeList方法不传参
            Object invoke = getVolumeList.invoke(storageManager);  // StorageVolume[]的数组对象 ---》Object类型
            if (invoke != null) {
                int length = Array.getLength(invoke); //获取这个数组的长度
                // Returns the first removable volume. For example, with volumes [internal, SD
                // card] the internal one is skipped and the SD card path is returned.
                for (int i = 0; i < length; i++) {
                    //拿到数组里面的item --》storageVolume对象
                    Object storageVolumeObject = Array.get(invoke, i);
                    //6.执行StorageVolume对象的 getPath和 isRemovable 方法
                    //  调用getPath方法，getPath本身不需要传入参数
                    String invokePath = (String) getPath.invoke(storageVolumeObject);
                    //   调用isRemovable 方法
                    Boolean isRemovableResult = (Boolean) isRemovable.invoke(storageVolumeObject);
                    //7.判断 isRemovable的运行结果是为true  如果为true返回为可移除的
                    if (isRemovableResult) {
                        //8.返回路径
                        path = invokePath;
                        break;
                    }else {
                        // 只有一个存储卷且不可移除时，没有外置卡
                        if (length == 1){
                            path = "";
                            break;
                        }
                    }

                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return path;
    }

    public final void copyAssetToCache(Context context, String lic) {
        // Any earlier cached copy is deleted first, so each call writes the asset afresh.
        File file = new File(context.getCacheDir(), lic);
        if (file.exists()) {
            file.delete();
        }

        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(lic);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, so the file is copied in chunks of up to 1024
            // bytes until the asset is exhausted.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The streams are flushed and closed only when both were opened.
                if (in != null && out != null) {
                    out.flush();
                    out.close();
                    in.close();
                }
            } catch (IOException e) {
                e.fillInStackTrace();
            }
        }
    }


    /*****************************************
     *  初始化
     *****************************************/
    public int initKernel( Context context)
    {
        // The storage path is set up first; the activity later saves plate images under
        // PlateConfig.storagePath.
        PlateConfig.initStoragePath(context);

        if(PlateConfig.enableDebugLog){
            LicenseFiles.logLicenseInfo(context, 3, "54441D738DEA046DCC8B.lic",version);
        }

        String licpath = "";
        // Only a call made before a successful init does work, and later calls return 0 at once.
        // If instance is null, the stored initResult is returned unchanged.
        if (!initialized && instance != null) {
            if (!PlateConfig.verbose) {
                // Asset branch. The native init receives the cache dir as the library path, the
                // full path of the copied licence, its name before the first dot (licName[0]), the
                // fixed values 6 and 3, the TelephonyManager and the context.
                copyAssetToCache(context, "54441D738DEA046DCC8B.lic");
                String sysLibPath = context.getCacheDir().toString();
                String licPath = new File(context.getCacheDir(), "54441D738DEA046DCC8B.lic")
                        .getAbsoluteFile().toString();
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String[] licName = "54441D738DEA046DCC8B.lic".split("\\.");

                initResult = instance.ETInitPlateKernal(sysLibPath, licPath,licName[0], 6, 3, tm, context);
            } else {
                // Removable-storage branch. The native init runs only when a removable volume path
                // was found; otherwise initResult keeps its earlier value, which is -10 on a first
                // call.
                licpath = getRemovableStoragePath(context);
                String sysLibPath = context.getCacheDir().toString();

                Log.e("TF-licpath:",licpath);

                if (!TextUtils.isEmpty(licpath)){
                    initResult = instance.ETInitPlateKernalTF(sysLibPath, licpath);
                }
            }

            // Only a return of 0 marks the kernel initialized, so any other code leaves
            // initialized false and the next call tries again.
            if (initResult == 0) {
                initialized = true;
            }
        } else if (initialized && instance != null) {
            return 0;
        }
        return initResult;
    }

    /*****************************************
     * 释放识别核心
     *****************************************/
    public void release()
    {
        // After this, getInstance builds a new object whose initResult is -10 again, so initKernel
        // must run again before recognition.
        if( null != instance )
        {
            instance.ETUnInitPlateKernal();
            instance = null;
            initialized = false;
        }
    }


    /**
     * Reached only through initKernel, which supplies the cached licence path and its base name.
     */
    private native int ETInitPlateKernal(String sysLibPath, String licPath, String licName, int productType, int platform, TelephonyManager telephonyManager, Context context);

    private native int ETInitPlateKernalTF(String sysLibPath, String licPath);

    private native void ETUnInitPlateKernal();

    /*****************************************
     * 识别车牌 内存图片
     * @param nv21ImgData 输入图像数据 nv21
     * @param imgWidth 图像宽度
     * @param imgHeight 图像高度
     * @param imgPitch 一般为 图像宽度 * 3
     * @param resultStringBuf  返回识别结果字符串
     * @param resultSize 返回字符串长度
     * @param resultData 返回识别结果数据
     * @return 正确与否
     *****************************************/
    public native int RecognizePlateNV21(byte[] nv21ImgData, int imgWidth, int imgHeight, int imgPitch, char[] resultStringBuf, int resultSize, int[] resultData);

    /*****************************************
     * 识别车牌 内存图片
     * @param nv21ImgData 输入图像数据 nv21
     * @param imgWidth 图像宽度
     * @param imgHeight 图像高度
     * @param imgPitch 一般为 图像宽度 * 3
     * @param resultStringBuf  返回识别结果字符串
     * @param resultSize 返回字符串长度
     * @param resultData 返回识别结果数据
     * @return 正确与否
     *****************************************/
    public native int RecognizePlateNV21Deep(byte[] nv21ImgData, int imgWidth, int imgHeight, int imgPitch, char[] resultStringBuf, int resultSize, int[] resultData);

    /**
     * 获取授权类型
     */
    public native int GetLicType();


    /**
     * 获取功能
     * @param code  0 1 2 3
     * @return 1 0
     */
    public native int GetLicProduct(int code);

    /**
     * 获取识别结果 内存图片
     * @param resultType 车牌号码：0        车牌颜色：1
     *                   车牌可信度                2        车牌坐标宽度：3       车牌坐标高度：4
     *                   车牌字符左上角x坐标：5    车牌字符左上角y坐标：6
     *                   车牌字符右上角x坐标：7    车牌字符右上角y坐标：8
     *                   车牌字符右下角x坐标：9    车牌字符左下角y坐标：10
     * @return 识别结果
     */
    public native String GetRecogResult(int resultType);

    /**
     *  设置是否开启视频识别
     *  @param enabled 1：开启   0：关闭
     */
    public native int SetFramePlateRecog(int enabled);

    /**
     * 设置识别区域
     */
    public native void   ETSetPlateROI( int[] plateColor, int wight, int height );

    /**
     *  SavePlateImg 保存图片到本地
     *  @param path 本地路径,具有比较好读写权限
     *  @param index 保存第几张图 目前传递 0 就可以
     */
    public native int SavePlateImg(String path, int index);

    /**
     * 识别图像文件
     * @param pPath 图像文件路径
     */
    public native int RecognizeImageFile(String pPath);

    /**
     * 授权到期日
     * @return: 到期日
     */
    public native String GetEndTime();

    /**
     * 版本信息
     */
    public native String GetVersionInfo();

    /**
     * 设置摩托车车牌识别
     * @param enabled 1：开启   0：关闭
     */
    public native void SetMotorPlateRecog(int enabled);

    /**
     * 获取平台类型
     */
    public native int GetPlatForm();

    /**
     * 获取授权功能数量
     */
    public native int GetLicProductCount();

    /**
     *  获取授权文件版本
     */
    public native String GetLicVersion();


}
