/*
 * Wraps an AlertDialog.Builder so callers can set a title, a message, buttons and an optional
 * content view, then call showDialog. showDialog creates the dialog from the builder, gives the
 * view a minimum width tied to the screen width, applies a background drawable, keeps the dialog
 * in the dialog field and shows it. Everything must be configured before showDialog, because the
 * builder is only read there. cancelDialog then acts on the stored dialog.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import com.torsazo.nightmode.R
import kotlin.math.round

typealias CancelClickAction = () -> Unit

typealias ConfirmClickAction = () -> Unit

class DialogHelper(private val context: Context) {

    /**
     * Each configuration call forwards to this builder, and nothing is displayed until showDialog
     * creates a dialog from it.
     */
    private var builder: AlertDialog.Builder? = AlertDialog.Builder(context)

    /**
     * Set by inflateView or setContentView, and attached in showDialog only when it is non-null.
     */
    var view: View? = null

    /**
     * Holds the dialog from the latest showDialog call and stays null before that, so cancelDialog
     * does nothing until a dialog has been shown.
     */
    var dialog: Dialog? = null

    /**
     * Inflates the layout with no parent, stores the result in view and returns it.
     */
    fun inflateView(@LayoutRes id: Int) =
        LayoutInflater.from(context).inflate(id, null).apply { view = this }
            ?: throw IllegalStateException("Inflate $id failed")

    fun setContentView(view: View) = view.apply {
        this@DialogHelper.view = this
        if (this == null) throw IllegalStateException("Try to load $view failed")
    }

    @JvmName("cancelDialog")
    fun cancelDialog() = runCatching {
        dialog?.cancel()
    }

    /**
     * Returns the builder, or null if there is none; the dialog and button arguments of the
     * listener are ignored.
     */
    fun negativeButton(title: String = "取消", clickAction: CancelClickAction = {}) =
        builder?.setNegativeButton(title) { _, _ -> clickAction() }

    @JvmOverloads
    fun positiveButton(title: String = "确定", clickAction: ConfirmClickAction = {}) =
        builder?.setPositiveButton(title) { _, _ -> clickAction() }

    /**
     * With this set, the back key and touches outside the dialog no longer dismiss it.
     */
    fun disableCancel() = builder?.setCancelable(false)

    fun setTitle(title: String) {
        builder?.setTitle(title)
    }

    fun setMessage(message: String) {
        builder?.setMessage(message)
    }

    fun showDialog() = builder?.create()?.let {
        val metrics = DisplayMetrics()
        (it.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(metrics)
        view?.apply {
            // For example, a 1080 px wide display gives 1080 / 1.3 ≈ 830.77, which rounds to 831.
            minimumWidth = round((metrics.widthPixels) / 1.3).toInt()
            it.setView(this)
        }
        it.window?.let { window ->
            window.setBackgroundDrawableResource(R.drawable.dialog_background)
        }
        dialog = it
        it.show()
    }
}
