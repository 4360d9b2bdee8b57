/*
 * A blank view that is as tall as the status bar and takes its width from the parent. The height
 * comes from the top edge of the window's visible frame. When that edge is 0, the height is the
 * system status-bar dimension plus 10 px.
 */
package com.torsazo.nightmode.widget

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

class StatusBarView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val statusBarHeight: Int
        get() {
            // Raw pixel fallback. It is returned when any step throws, for example when the
            // context is not an Activity.
            var statusBarHeight = 22
            try {
                val rect = Rect()
                (context as Activity).window.decorView.getWindowVisibleDisplayFrame(rect)
                if (rect.top != 0) {
                    statusBarHeight = rect.top
                } else {
                    // Falls back to the system dimension resource looked up by reflection
                    val classRStatusBar = Class.forName("com.android.internal.R\$dimen")
                    val obj = classRStatusBar.newInstance()
                    // The reflected field holds an int resource id. It is read as an object and
                    // converted back through its string form.
                    val statusBarHeightId = classRStatusBar.getField("status_bar_height")[obj].toString().toInt()
                    statusBarHeight = context.resources.getDimensionPixelSize(statusBarHeightId) + 10
                }
            } catch (e: Exception) {
            }
            return statusBarHeight
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height spec is ignored entirely. The width is the spec size in any mode, so an
        // EXACTLY 1080 spec gives width 1080.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), statusBarHeight)
    }
}
