package com.cyrelor.morris.media.player.core;

import android.app.PictureInPictureParams;

/**
 * Creates a new {@link PictureInPictureParams.Builder} for picture-in-picture mode.
 */
public abstract class PipParamsFactory {
    /**
     * Every call returns a new, unconfigured builder; PictureInPictureParams needs API 26.
     */
    public static PictureInPictureParams.Builder newPictureInPictureParamsBuilder() {
        return new PictureInPictureParams.Builder();
    }

}
