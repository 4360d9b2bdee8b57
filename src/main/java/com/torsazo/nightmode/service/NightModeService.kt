/*
 * A started service with no binding. On each start it posts an ongoing notification and moves
 * itself to the foreground. The notification text depends on the is_full_dark_mode_enable extra,
 * and tapping it opens MainActivity.
 */
package com.torsazo.nightmode.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.torsazo.nightmode.R
import com.torsazo.nightmode.activity.MainActivity

/**
 * Keeps the app in the foreground while NightModeController has night mode on.
 */
class NightModeService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A START_STICKY restart can deliver a null intent, which falls back to the mask-mode
        // text.
        val fullDark = intent?.getBooleanExtra("is_full_dark_mode_enable", false) ?: false
        // Channels exist only from Android O. The same id is registered on every start, and the
        // system keeps one channel per id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                NotificationChannel("night_mode_service", "夜览服务", NotificationManager.IMPORTANCE_LOW)
            )
        }
        val notification = NotificationCompat.Builder(this, "night_mode_service")
            .setSmallIcon(R.drawable.day_collapse)
            .setContentTitle("夜览已启动")
            .setContentText(if (fullDark) "极暗模式" else "遮罩模式")
            .setContentIntent(PendingIntent.getActivity(this, 2, Intent(this, MainActivity::class.java), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
            .setOngoing(true)
            .build()
        // Every start command posts under the same id, which replaces the notification. Its text
        // therefore follows the latest extra.
        startForeground(1016, notification)
        return START_STICKY
    }
}
