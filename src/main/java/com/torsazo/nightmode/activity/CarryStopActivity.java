/*
 * Sends a back press to the current main activity if one exists, then stops the screen mask and
 * finishes at once without setting any layout.
 */
package com.torsazo.nightmode.activity;

import android.app.Activity;
import android.os.Bundle;

import com.torsazo.nightmode.service.ScreenMaskService;

public final class CarryStopActivity extends Activity {
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      MainActivity activity = MainActivity.Companion.getInstance();
      if (activity != null) {
         activity.onBackPressed();
      }

      ScreenMaskService.Companion.stopMask();
      this.finish();
   }
}
