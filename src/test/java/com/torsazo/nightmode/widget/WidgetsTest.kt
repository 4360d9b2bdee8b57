/*
 * Checks two custom views. CornerLayout clips to a rounded rectangle covering its bounds, with the
 * radius set in the main layout or 20 pixels by default. StatusBarView keeps its exact width and
 * takes its height from the status bar.
 */
package com.torsazo.nightmode.widget

import android.graphics.Outline
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.torsazo.nightmode.R
import com.torsazo.nightmode.activity.WelcomeActivity
import com.torsazo.nightmode.app
import com.torsazo.nightmode.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    /**
     * Lays the view out at 200 by 100 and reads its outline. The outline must be a rectangle of
     * those bounds, and its radius is returned.
     */
    private fun radius(layout: CornerLayout): Float {
        layout.layout(0, 0, 200, 100)
        val outline = Outline()
        layout.outlineProvider.getOutline(layout, outline)
        val bounds = Rect()
        assertTrue(outline.getRect(bounds))
        assertEquals(Rect(0, 0, 200, 100), bounds)
        return outline.radius
    }

    @Test
    fun cornerLayoutClipsToItsRadiusOrTwentyPixels() {
        val main = LayoutInflater.from(app()).inflate(R.layout.activity_main, FrameLayout(app()), false)
        // The third child of the main layout's root is the card built as a CornerLayout.
        val card = main.findViewById<LinearLayout>(R.id.activity_main_root)!!.getChildAt(2) as CornerLayout
        assertTrue(card.clipToOutline)
        // The layout gives 16dp, so the expected pixel value depends on the display density, with
        // a tolerance for rounding.
        assertEquals(16f * app().resources.displayMetrics.density, radius(card), 0.5f)
        // Built without attributes, the view falls back to 20 pixels.
        assertEquals(20f, radius(CornerLayout(app(), null)), 0f)
    }

    @Test
    fun statusBarViewMeasuresToTheStatusBarHeight() {
        val activity = launch(WelcomeActivity::class.java).get()
        val bar = StatusBarView(activity, null)
        // EXACTLY keeps the 300-pixel width, while the UNSPECIFIED height leaves the view to pick
        // its own.
        bar.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        assertEquals(300, bar.measuredWidth)
        val frame = Rect().also { activity.window.decorView.getWindowVisibleDisplayFrame(it) }
        // The expected height is the top of the visible display frame when it is non-zero.
        // Otherwise it is the platform's status_bar_height dimension plus 10.
        val expected = if (frame.top != 0) frame.top else activity.resources.getDimensionPixelSize(
            activity.resources.getIdentifier("status_bar_height", "dimen", "android")) + 10
        assertEquals(expected, bar.measuredHeight)
        // A measure spec of 0 is size 0 in UNSPECIFIED mode, so this view, built on the
        // application context, picks its own height too.
        assertEquals(22, StatusBarView(app(), null).apply { measure(0, 0) }.measuredHeight)
    }
}
