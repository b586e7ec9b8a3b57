/*
 * Helpers for writing images to disk: picking a power-of-two decode sample size, building
 * timestamped file names with a random four-digit suffix, saving a Bitmap as JPEG, copying an app
 * asset into the cache directory, and turning an NV21 camera frame into a rotated, downscaled JPEG
 * file. saveYuvAsJpeg chains these steps. It encodes the frame to JPEG in memory, decodes it with
 * the size from calculateSampleSize, then compresses the result into the target file.
 */
package com.telnero.plate.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.text.format.Time;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class ImageUtils {

    /**
     * 计算采样率（2的指数）
     * @param width 宽度
     * @param height 高度
     * @return 缩放比
     */
    public static int calculateSampleSize(int width, int height) {
        // 以宽高中较小的一方作为标准进行缩放，奇数宽高先加1
        if(width % 2 == 1) {
            width += 1;
        }

        if (height % 2 == 1) {
            height += 1;
        }

        // For 4000x3000 the smaller side 3000 gives factor 3, which floors to a sample size of 2;
        // any side under 1000 gives factor 0 and a sample size of 1.
        int factor = (int) Math.floor(Math.min(width, height) / 1000d);
        // 向下取2的指数
        return floorPowerOfTwo(factor);
    }

    /**
     * Shifts right until the value runs out of bits and returns its highest set bit, or 1 when the
     * value is 0; for example, 5 (binary 101) gives 4. Expects a non-negative value.
     */
    public static int floorPowerOfTwo(int value) {
        int i = 0;
        while (true) {
            if ((value >> ++i) == 0) {
                return 1 << (i - 1);
            }
        }
    }

    /**
     * Writes bmp as a quality-80 JPEG into a new file in directory path, named by buildImageName.
     * Returns the file path, or the empty string if any step throws.
     */
    public String saveBitmapToFile(Bitmap bmp, String path, String prefix) {
        String fPath = "";
        try {
            File f = new File(path, buildImageName(prefix));
            f.createNewFile();
            // The path is returned only once the picture is written; the stream closes either way.
            try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f))) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                bos.flush();
            }
            fPath = f.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fPath;
    }

    /**
     * Produces prefix_YYYYMMDD_NNNN.jpg from the current local time, padding month and day to two
     * digits; Time.month counts from 0, hence the +1.
     */
    public static String buildImageName(String type) {
        StringBuilder imgName = new StringBuilder(type + "_");
        // 组装图片名
        Time time = new Time();
        time.setToNow();
        imgName.append(time.year);
        int month = time.month + 1;
        int day = time.monthDay;

        if (month < 10) {
            imgName.append("0" + month);
        } else {
            imgName.append(month);
        }

        if (day < 10) {
            imgName.append("0" + day + "_" + randomSuffix());
        } else {
            imgName.append(day + "_" + randomSuffix());
        }

        imgName.append(".jpg");
        return imgName.toString();
    }

    /**
     * Left-pads a random number from 0 to 9999 to four digits, so 42 becomes "0042".
     */
    public static String randomSuffix() {
        String suffix = "" + new Random().nextInt(10000);
        int size = suffix.length();

        if (size < 4) {
            for (int i = 1; i <= 4 - size; i++) {
                suffix = "0" + suffix;
            }
        }

        return suffix;
    }

    /**
     * Deletes any existing copy in the cache directory, then streams the asset across in 1024-byte
     * chunks until read reports no more bytes; failures are only printed.
     */
    public static void copyAssetToCache (Context context, String assetName) {
        File outFile = new File(context.getCacheDir(), assetName);

        if (outFile.exists()) {
            outFile.delete();
        }

        InputStream is = null;
        FileOutputStream fos = null;

        try {
            is = context.getAssets().open(assetName);
            fos = new FileOutputStream(outFile);
            byte[] buffer = new byte[1024];
            int byteCount;

            while ((byteCount = is.read(buffer)) > 0) {
                fos.write(buffer, 0, byteCount);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (is != null && fos != null) {
                try {
                    fos.flush();
                    fos.close();
                    is.close();
                } catch (IOException ioe) {
                    ioe.fillInStackTrace();
                }
            }
        }
    }

    public static void saveYuvAsJpeg(byte[] data, int width, int height, String fileName, boolean vertical) {
        YuvImage newImage = new YuvImage(data, ImageFormat.NV21, width, height, null);
        // png、jpeg等都是对bitmap进行压缩
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        newImage.compressToJpeg(new Rect(0, 0, width, height), 100, outputStream);


        BitmapFactory.Options options = new BitmapFactory.Options();
        // The sample size shrinks the decoded frame by that power of two in each dimension.
        options.inSampleSize = calculateSampleSize(width, height);

        try {
            // 将压缩后的数据存进该文件
            FileOutputStream fileOutStr = new FileOutputStream(fileName);
            // 通过文件数据流和压缩所需的设置，生成bitmap
            Bitmap bitmap = BitmapFactory.decodeByteArray(
                    outputStream.toByteArray(), 0, outputStream.size(),  options);

            // Frames not marked vertical are turned 90 degrees before being written.
            if (!vertical) {
                Matrix matrix = new Matrix();
                matrix.setRotate(90);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);  // 旋转bitmap
            }

            // 将bitmap以jpeg格式压缩，并将结果存进文件中，75为压缩品质百分比
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fileOutStr);

            fileOutStr.flush();
            fileOutStr.close();
            outputStream.flush();
            outputStream.close();
            bitmap.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
