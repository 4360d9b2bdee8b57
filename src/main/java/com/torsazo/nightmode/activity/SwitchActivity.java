/*
 * Starts the screen mask and finishes when PermissionChecker.isAllGranted passes; otherwise
 * finishes and opens the permission guide, so no screen of its own ever appears.
 */
package com.torsazo.nightmode.activity;

import android.app.Activity;
import android.os.Bundle;

import com.torsazo.nightmode.service.ScreenMaskService;

import app.device.PermissionChecker;
import util.Navigator;

public final class SwitchActivity extends Activity {
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (!PermissionChecker.INSTANCE.isAllGranted()) {
         this.finish();
         Navigator.startPermissionGuide(this);
      } else {
         ScreenMaskService.Companion.startMask();
         this.finish();
      }

   }
}
