/*
 * Click listener that cancels the dialog it was built with, whatever view is clicked.
 */
package com.torsazo.nightmode.activity

import android.view.View
import androidx.appcompat.app.AlertDialog

class DismissDialogListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.cancel()
    }
}
