/*
 * A quick-settings tile that shows BrightnessPrefs.isNightModeOn whenever the system lets it
 * listen. A click toggles the mask through ScreenMaskService and then reads the flag again.
 * refreshTile asks the system to start listening, which leads to onStartListening and a fresh
 * state.
 */
package com.torsazo.nightmode.service

import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.service.quicksettings.Tile
import android.service.quicksettings.TileService
import androidx.annotation.RequiresApi
import app.prefs.BrightnessPrefs

/**
 * Quick-settings tile: a click toggles the mask, and the tile shows whether night mode is on.
 */
@RequiresApi(Build.VERSION_CODES.N)
class QuickStartTileService : TileService() {
    override fun onStartListening() {
        super.onStartListening()
        showState()
    }

    override fun onClick() {
        super.onClick()
        ScreenMaskService.toggle()
        showState()
    }

    private fun showState() {
        // qsTile is only available while the tile is listening, so it may be null here.
        qsTile?.apply {
            state = if (BrightnessPrefs.isNightModeOn) Tile.STATE_ACTIVE else Tile.STATE_INACTIVE
            updateTile()
        }
    }

    companion object {
        /**
         * Asks the system to let the tile listen again, so it shows the state that just changed.
         */
        @JvmStatic
        fun refreshTile(context: Context) {
            // The tile API starts at Android N, so callers on older versions skip the request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                TileService.requestListeningState(context, ComponentName(context, QuickStartTileService::class.java))
            }
        }
    }
}
