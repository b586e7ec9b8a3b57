/*
 * Posts system notifications through one shared instance, which must be set up with init before
 * any send. init stores the context and, from Android O up, creates four channels with one builder
 * each; below O it prepares a single legacy builder. Each public send method picks a builder by
 * SDK level and kind. The send helpers fill in the title, text, icon and tap intent, and the post
 * helpers check POST_NOTIFICATIONS before notifying. Builders are reused across sends, so each
 * send overwrites the previous fields on the same builder, and every notification id comes from
 * one shared counter.
 */
package com.lanlevia.dali.utils

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.lanlevia.dali.R

class NotificationHelper {
    private var TAG = "NotificationHelper"
    private lateinit var builderLow: NotificationCompat.Builder
    private lateinit var builderHigh: NotificationCompat.Builder
    private lateinit var builderMsg: NotificationCompat.Builder
    private lateinit var builderAd: NotificationCompat.Builder
    private lateinit var legacyBuilder: Notification.Builder
    /**
     * Set by init and used only there to create the channels; posting goes through
     * NotificationManagerCompat instead.
     */
    private var notificationManager: NotificationManager? = null
    /**
     * Incremented after each posted notification, so later ones get new ids and do not replace
     * earlier ones; a post refused for lack of permission uses up no id.
     */
    private var notificationId = 0
    /**
     * Only init sets this, and the post helpers dereference it with !!, so init has to run before
     * any send.
     */
    var activity: Context? = null
        private set

    companion object {
        /**
         * Created when the companion is initialized; getInstance always returns this same object,
         * carrying whatever init last set.
         */
        private val instance = NotificationHelper()

        fun getInstance(): NotificationHelper {
            return instance
        }
    }

    private fun postNotification(builder: NotificationCompat.Builder) {
        val notificationManagerCompat = NotificationManagerCompat.from(activity!!)
        // When the permission is missing, the notification is dropped after a log line and nothing
        // is queued for later.
        if (ContextCompat.checkSelfPermission(
                activity!!,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // TODO: Consider calling ActivityCompat#requestPermissions here to request the missing permissions, and then overriding
            // public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
            // to handle the case where the user grants the permission. See the documentation for ActivityCompat#requestPermissions for more details.

            Log.i(TAG, "showNotification")

            return
        }
        notificationManagerCompat.notify(notificationId++, builder.build())
    }

    /**
     * Applies the same permission gate and id counter as postNotification, for builders from the
     * platform Notification API.
     */
    private fun postLegacyNotification(builder: Notification.Builder) {
        val notificationManagerCompat = NotificationManagerCompat.from(activity!!)
        if (ContextCompat.checkSelfPermission(
                activity!!,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // TODO: Consider calling ActivityCompat#requestPermissions here to request the missing permissions, and then overriding
            // public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
            // to handle the case where the user grants the permission. See the documentation for ActivityCompat#requestPermissions for more details.

            Log.i(TAG, "showNotification")
            return
        }
        notificationManagerCompat.notify(notificationId++, builder.build())
    }


    private fun sendLegacyNotification(
        builder: Notification.Builder,
        title: String,
        content: String,
        intent: PendingIntent?
    ) {

        // Auto-cancel removes the notification when it is tapped, and DEFAULT_ALL asks for the
        // default sound, vibration and lights. A null intent leaves the notification with no tap
        // action.
        builder.setAutoCancel(true)
            .setSmallIcon(R.mipmap.ic_launcher_round)
            .setWhen(System.currentTimeMillis())
            .setDefaults(Notification.DEFAULT_ALL)
            .setContentIntent(intent)
        // Title and text are written onto the shared builder, replacing the preset title from init
        // and the values from the previous send.
        builder.setContentTitle(title)
            .setWhen(System.currentTimeMillis())
            .setContentText(content)

        postLegacyNotification(builder)

    }

    private fun sendPriorityNotification(
        builder: NotificationCompat.Builder,
        title: String,
        content: String,
        intent: PendingIntent?,
    ) {


        builder.setAutoCancel(true)
            .setSmallIcon(R.mipmap.ic_launcher_round)
            .setWhen(System.currentTimeMillis())
            .setDefaults(Notification.DEFAULT_ALL)
            .setContentIntent(intent)
        // HIGH priority is set for every kind, but this path runs only from O up, where the
        // channel's importance governs display, so posts on the low channel stay low.
        builder.setContentTitle(title)
            .setWhen(System.currentTimeMillis())
            .setContentText(content)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
        postNotification(builder)

    }

    /**
     * Calling init again replaces the stored context and builders, which drops any fields set by
     * earlier sends; creating a channel with an existing id does not add a second channel.
     */
    fun init(activity: Context) {

        this.activity = activity
        notificationManager =
            activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The four compat builders are set only from O up, and legacyBuilder only below it. The send
        // methods branch on the same SDK check, so each one reads a builder that was set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Each builder is tied to one of the channel ids 01 to 04; only the first channel has
            // low importance, and the other three are high.
            val lowChannel = NotificationChannel(
                "01",
                "一般消息通知",
                NotificationManager.IMPORTANCE_LOW
            )
            val highChannel = NotificationChannel(
                "02",
                "系统重要通知",
                NotificationManager.IMPORTANCE_HIGH
            )
            val msgChannel = NotificationChannel(
                "03",
                "聊天消息通知",
                NotificationManager.IMPORTANCE_HIGH
            )
            val adChannel = NotificationChannel(
                "04",
                "广告营销通知",
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager?.createNotificationChannel(lowChannel)
            notificationManager?.createNotificationChannel(highChannel)
            notificationManager?.createNotificationChannel(msgChannel)
            notificationManager?.createNotificationChannel(adChannel)
            builderLow = NotificationCompat.Builder(activity.applicationContext, lowChannel.id)
            builderHigh = NotificationCompat.Builder(activity.applicationContext, highChannel.id)
            builderMsg = NotificationCompat.Builder(activity.applicationContext, msgChannel.id)
            builderAd = NotificationCompat.Builder(activity.applicationContext, adChannel.id)

        } else {
            // Below O the builder starts with a large icon, a small icon and a fixed title. The
            // large icon persists, while every send replaces the title and the small icon.
            legacyBuilder = Notification.Builder(activity)
            legacyBuilder.setLargeIcon(
                BitmapFactory.decodeResource(
                    activity.resources, R.drawable.ic_baseline_home_repair_service_24
                )
            )
                .setSmallIcon(R.drawable.ic_baseline_home_repair_service_24)
                .setContentTitle("修车助手")
                .setPriority(Notification.PRIORITY_DEFAULT)
        }
    }

    /**
     * Below O every kind of notification looks the same, because all of them go through
     * legacyBuilder.
     */
    fun sendAdNotification(title: String, content: String, intent: PendingIntent?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            sendPriorityNotification(builderAd, title, content, intent)
        } else {
            sendLegacyNotification(legacyBuilder, title, content, intent)
        }
    }

    /**
     * Uses the high-importance system channel from O up; below O it behaves the same as the other
     * send methods.
     */
    fun sendHighNotification(title: String, content: String, intent: PendingIntent?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            sendPriorityNotification(builderHigh, title, content, intent)
        } else {
            sendLegacyNotification(legacyBuilder, title, content, intent)
        }
    }

    /**
     * Uses the low-importance channel from O up, the only kind not shown at high importance.
     */
    fun sendLowNotification(title: String, content: String, intent: PendingIntent?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            sendPriorityNotification(builderLow, title, content, intent)
        } else {
            sendLegacyNotification(legacyBuilder, title, content, intent)
        }
    }

    /**
     * Uses the chat message channel from O up; below O it shares legacyBuilder like the rest.
     */
    fun sendMsgNotification(title: String, content: String, intent: PendingIntent?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            sendPriorityNotification(builderMsg, title, content, intent)
        } else {
            sendLegacyNotification(legacyBuilder, title, content, intent)
        }
    }
}
