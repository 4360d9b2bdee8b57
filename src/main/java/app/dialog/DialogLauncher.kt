/*
 * Gives Java and Kotlin callers one static call that runs a setup function on a new DialogHelper
 * and only then calls showDialog.
 */
package app.dialog

import android.content.Context

object DialogLauncher {
    /**
     * Makes a dialog for [context], lets [setup] fill it in, and shows it.
     */
    @JvmStatic
    fun create(context: Context, setup: (DialogHelper) -> Unit) = DialogHelper(context).apply(setup).showDialog()
}
