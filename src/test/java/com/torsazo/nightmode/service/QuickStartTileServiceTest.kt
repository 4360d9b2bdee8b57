/*
 * Clicks QuickStartTileService with the mask service connected and checks both effects. Night mode
 * is turned on, and the tile's state switches from inactive to active.
 */
package com.torsazo.nightmode.service

import android.service.quicksettings.Tile
import app.prefs.BrightnessPrefs
import com.torsazo.nightmode.connectMaskService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QuickStartTileServiceTest {
    @Test
    fun clickTogglesTheMaskAndTheTileShowsTheState() {
        val mask = connectMaskService()
        val tile = Robolectric.setupService(QuickStartTileService::class.java)
        // The tile state is only checked after onStartListening, which reports inactive while
        // night mode is off.
        tile.onStartListening()
        assertEquals(Tile.STATE_INACTIVE, tile.qsTile.state)
        tile.onClick()
        assertTrue(BrightnessPrefs.isNightModeOn)
        assertEquals(Tile.STATE_ACTIVE, tile.qsTile.state)
        mask.onUnbind(null)
    }
}
