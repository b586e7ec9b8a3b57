/*
 * Builder resolves colours against its Context as they are set, so a built style holds a ready
 * ARGB int rather than a resource id, and the dialog reads its two public final fields directly.
 * With nothing set, a style is black text in Typeface.DEFAULT.
 */
package com.syrirex.ioslike.model;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.ContextCompat;

/** How a dialog's button text looks: its colour and typeface. */
public class DialogTextStyle extends BaseModel {
    public final int color;
    public final Typeface typeface;

    private DialogTextStyle(int color, Typeface typeface) {
        this.color = color;
        this.typeface = typeface;
    }

    public static class Builder {
        private final Context context;
        private int color;
        private Typeface typeface = Typeface.DEFAULT;

        public Builder(Context context) {
            this.context = context;
            this.color = ContextCompat.getColor(context, android.R.color.black);
        }

        /** colorRes: a colour resource. */
        public Builder color(int colorRes) {
            // An unknown resource id throws Resources.NotFoundException here, when the colour is
            // set rather than when the dialog is shown.
            this.color = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public Builder typeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public DialogTextStyle build() {
            return new DialogTextStyle(color, typeface);
        }
    }
}
