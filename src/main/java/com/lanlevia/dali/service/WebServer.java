/*
 * Bound service that hands each binding client a new LocalBinder. Through that binder the client
 * can call stop, which is forwarded to stopServer on this service, or report the binding, which is
 * only logged.
 */
package com.lanlevia.dali.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public final class WebServer extends Service {
    public final class LocalBinder extends Binder implements IMyBinder {
        @Override
        public void stop() {
            stopServer();
        }

        @Override
        public void onServiceBound() {
            Log.i("WebServer", "bound");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    public final void stopServer() {
    }
}
