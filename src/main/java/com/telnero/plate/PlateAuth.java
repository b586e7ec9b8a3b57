/*
 * Keeps no state of its own: the instance's init and the static authorize and release all go
 * through PlateAPI's single shared instance, so whichever path starts the engine, release acts on
 * that same engine.
 */
package com.telnero.plate;

import android.content.Context;

/**
 * Starts and releases the plate engine: authorize runs PlateAPI's initKernel, which hands the
 * licence to the engine and returns its code (0 when the licence is accepted).
 */
public final class PlateAuth {
    public static final PlateAuth instance = new PlateAuth();

    private PlateAuth() {
    }

    public void init(Context context) {
        authorize(context);
    }

    public static int authorize(Context context) {
        return PlateAPI.getInstance().initKernel(context);
    }

    public static void release() {
        PlateAPI.getInstance().release();
    }
}
