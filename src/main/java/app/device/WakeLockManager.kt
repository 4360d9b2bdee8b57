/*
 * Keeps at most one partial wake lock, holding the CPU awake with the screen off; repeated
 * acquires are ignored until release clears it.
 */
package app.device

import android.content.Context
import android.os.PowerManager
import com.torsazo.nightmode.application.GlobalApplication

object WakeLockManager {
    private var wakeLock: PowerManager.WakeLock? = null

    fun acquireWakeLock() {
        if (wakeLock != null) return
        
        val context = GlobalApplication.appContext
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        val lock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WakeLockManager::class.java.canonicalName)
        // No timeout: the lock stays held until releaseWakeLock runs.
        lock.acquire()
        wakeLock = lock
    }

    fun releaseWakeLock() {
        wakeLock?.release()
        wakeLock = null
    }
}
