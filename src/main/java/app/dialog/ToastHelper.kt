/*
 * Shows a short toast through the application context, so callers need no activity. Call it from a
 * thread with a looper, such as the main thread.
 */
package app.dialog

import android.widget.Toast
import com.torsazo.nightmode.application.GlobalApplication

object ToastHelper {
    @JvmStatic
    fun show(text: String) {
        Toast.makeText(GlobalApplication.appContext, text, Toast.LENGTH_SHORT).show()
    }
}
