package com.torsazo.nightmode.activity

import android.view.View
import i.o00O0O

/**
 * Cancels the given dialog on any click; the clicked view is ignored.
 */
class DismissDialogListener(private val dialog: o00O0O) : View.OnClickListener {
    override fun onClick(p0: View?) {
        dialog.cancel()
    }
}
