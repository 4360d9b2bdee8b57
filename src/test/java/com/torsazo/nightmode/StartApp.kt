/*
 * Starts the app's launch intent and follows at most one hand-off when the first screen finishes
 * after starting another. It then idles the main looper so posted work and layout are done before
 * the screen is read. The view tree is printed depth first, one line per labelled visible view,
 * and drawn into a bitmap saved as a PNG under target, relative to the working directory. Native
 * graphics mode makes the drawing produce real pixels.
 */
package com.torsazo.nightmode

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The app's start in its host here (README): launches the manifest's launcher activity as a new
 * user, follows the screen it hands on to, prints its texts and controls and saves a PNG of it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity = start(launch)
        println("launched ${activity.javaClass.name}")
        val next: Intent? = shadowOf(activity).nextStartedActivity
        // Only one hop is followed; a second screen that also forwards is printed as it stands.
        if (activity.isFinishing && next != null) {
            activity = start(next)
            println("handed on to ${activity.javaClass.name}")
        }
        ShadowLooper.idleMainLooper()
        val root = activity.window.decorView
        print(root, "")
        // createBitmap rejects a zero width or height, so a window that was never laid out still
        // yields a 1×1 image.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(bitmap))
        val file = File("target/start-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen saved to ${file.absolutePath}")
    }

    // As the system does: a screen that finishes in onCreate goes no further.
    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent): Activity {
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).create()
        // Same steps as launch in TestSupport but without idling, since start() idles once after
        // the hand-off.
        if (!controller.get().isFinishing) controller.start().postCreate(null).resume().visible()
        return controller.get()
    }

    /**
     * A view that is not VISIBLE is skipped together with its whole subtree; each level of
     * children gets two more spaces of indent.
     */
    private fun print(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        // Branch order matters: CompoundButton extends Button, which extends TextView, so the
        // specific cases come first. A checked box labelled Dark prints "[x] Dark", and an empty
        // TextView prints nothing.
        val label = when (view) {
            is CompoundButton -> "[${if (view.isChecked) "x" else " "}] ${view.text}"
            is Button -> "[${view.text}]"
            is TextView -> view.text.takeIf { it.isNotEmpty() }?.let { "\"$it\"" }
            is SeekBar -> "seek bar ${view.progress}/${view.max}"
            is ImageView -> "image ${view.contentDescription ?: ""}".trim()
            else -> null
        }
        label?.let { println(indent + it) }
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }
}
