package com.cyrelor.morris.media.player.core;

import android.app.PendingIntent;
import android.app.RemoteAction;
import android.graphics.drawable.Icon;

/**
 * Provides a factory method to create an instance of {@link RemoteAction}.
 */
public abstract class RemoteActionFactory {
    /**
     * Arguments go straight to the RemoteAction constructor. RemoteAction exists only from API 26,
     * so older devices cannot use this.
     */
    public static RemoteAction createRemoteAction(Icon icon, CharSequence title, CharSequence contentDescription, PendingIntent pendingIntent) {
        return new RemoteAction(icon, title, contentDescription, pendingIntent);
    }
}
