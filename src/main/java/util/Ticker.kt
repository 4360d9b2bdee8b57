/*
 * Repeats a listener on the main looper using a runnable that reposts itself. start drops any
 * pending tick first, so calling it twice keeps a single chain. With periodMs 1000, a start at
 * time 0 ticks at 1000, 2000 and onward until stop.
 */
package util

import android.os.Handler
import android.os.Looper

/**
 * Calls its listener every [periodMs] on the main looper, from one period after start until stop.
 */
class Ticker(private val periodMs: Long, private val listener: TickListener) {
    fun interface TickListener {
        fun onTick()
    }

    private val handler = Handler(Looper.getMainLooper())

    private val tick = object : Runnable {
        override fun run() {
            listener.onTick()
            handler.postDelayed(this, periodMs)
        }
    }

    fun start() {
        handler.removeCallbacks(tick)
        handler.postDelayed(tick, periodMs)
    }

    fun stop() {
        handler.removeCallbacks(tick)
    }
}
