/*
 * A dialog that cannot be cancelled, showing only a ProgressBar on a transparent window.
 */
package com.telnero.plate.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/** A spinner over the screen while a picture is recognised. */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context);
        // Neither the back key nor an outside touch closes it, so the code that shows it must
        // dismiss it.
        setCancelable(false);
        setContentView(new ProgressBar(context));
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
