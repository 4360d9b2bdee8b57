/*
 * Click listener that does nothing, so clicks on its view are consumed silently.
 */
package com.torsazo.nightmode.activity

import android.view.View

object NoOpClickListener : View.OnClickListener {
    override fun onClick(view: View) {
    }
}
