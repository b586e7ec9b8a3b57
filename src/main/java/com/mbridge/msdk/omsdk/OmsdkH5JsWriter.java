/*
 * Runnable that saves its text to om_js_h5_content.txt in an omsdk folder under the MBRIDGE_OTHER
 * directory, deleting any earlier file first; failures are only logged under the OMSDK tag, never
 * rethrown.
 */
package com.mbridge.msdk.omsdk;

import com.mbridge.msdk.foundation.same.directory.DirectoryType;
import com.mbridge.msdk.foundation.same.directory.DirectoryManager;
import com.mbridge.msdk.foundation.tools.FileUtil;
import com.mbridge.msdk.foundation.tools.LogUtil;

import java.io.File;

final class OmsdkH5JsWriter implements Runnable {
    final String content;

    public OmsdkH5JsWriter(String content) {
        this.content = content;
    }

    @Override
    public final void run() {
        try {
            File file = new File(DirectoryManager.getDirectoryPath(DirectoryType.MBRIDGE_OTHER), "/omsdk/om_js_h5_content.txt");
            if (file.exists()) {
                file.delete();
            }
            // getBytes() encodes with the platform default charset; a null content throws
            // NullPointerException here, which the catch logs.
            FileUtil.writeBytes(this.content.getBytes(), file);
        } catch (Exception e) {
            LogUtil.log("OMSDK", e.getMessage());
        }
    }
}
