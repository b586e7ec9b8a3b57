/*
 * Same job as OmsdkH5JsWriter but targets om_js_content.txt: run() removes the old file, writes
 * the text's bytes, and logs any exception.
 */
package com.mbridge.msdk.omsdk;

import com.mbridge.msdk.foundation.same.directory.DirectoryType;
import com.mbridge.msdk.foundation.same.directory.DirectoryManager;
import com.mbridge.msdk.foundation.tools.FileUtil;
import com.mbridge.msdk.foundation.tools.LogUtil;

import java.io.File;

final class OmsdkJsWriter implements Runnable {
    final String content;

    public OmsdkJsWriter(String content) {
        this.content = content;
    }

    @Override
    public final void run() {
        try {
            File file = new File(DirectoryManager.getDirectoryPath(DirectoryType.MBRIDGE_OTHER), "/omsdk/om_js_content.txt");
            if (file.exists()) {
                file.delete();
            }
            // The write still runs if the delete above failed, since its boolean result is
            // ignored.
            FileUtil.writeBytes(this.content.getBytes(), file);
        } catch (Exception e) {
            LogUtil.log("OMSDK", e.getMessage());
        }
    }
}
