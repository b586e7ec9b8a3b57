/*
 * Callback interface that hands a Bitmap to its implementer in one method.
 */
package com.lanlevia.extend.ocr;

import android.graphics.Bitmap;

public interface ImageCallBack {

    public void onImage(Bitmap bitmap);

}
