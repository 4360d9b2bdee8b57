/*
 * Takes the user through three permissions: overlay, writing system settings and the accessibility
 * service. Each has a button whose label and enabled state follow the live grant state. Each
 * button opens a system settings screen with its own request code. onActivityResult uses that code
 * to re-check only the matching permission, and every refresh also re-checks the complete button
 * against PermissionChecker.isAllGranted. The accessibility step opens only after the other two
 * are granted. The complete button shows a notice that cannot be cancelled, and continuing from it
 * finishes this screen and opens the main one.
 */
package com.torsazo.nightmode.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.torsazo.nightmode.R;
import com.torsazo.nightmode.activity.base.BaseActivity;
import com.torsazo.nightmode.service.QuickStartTileService;

import app.device.PermissionChecker;
import app.dialog.ToastHelper;
import util.Navigator;

import java.util.HashMap;

public final class PermissionRequestActivity extends BaseActivity {
   /**
    * The three request codes are only compared in onActivityResult, so each must be different for
    * the results to reach the right button.
    */
   public final int overlayRequestCode = 213;
   public final int accessibilityRequestCode = 438;
   public final int writeSettingsRequestCode = 772;
   /**
    * The four buttons are assigned in onCreate, and every update method dereferences them, so none
    * may run before that.
    */
   public Button accessibilityButton;
   public Button overlayButton;
   public Button writeSettingsButton;
   public Button completeButton;
   public HashMap<Integer, View> viewCache;

   /**
    * Re-reads the accessibility service state. A granted permission shows the granted label and
    * disables the button, so its settings screen cannot be opened again. A missing one shows the
    * enable label and keeps the button active. Ends by refreshing the complete button.
    */
   public final void updateAccessibilityButton() {
      boolean isOpen = PermissionChecker.INSTANCE.isAccessibilityServiceEnabled();
      String text;
      if (isOpen) {
         text = "已开启";
      } else {
         text = "去开启";
      }

      this.accessibilityButton.setText(text);
      this.accessibilityButton.setEnabled(!isOpen);
      this.updateCompleteButton();
   }

   /**
    * Same pattern as the accessibility button, driven by the overlay permission.
    */
   public final void updateOverlayButton() {
      boolean isOpen = PermissionChecker.INSTANCE.canDrawOverlays();
      String text;
      if (isOpen) {
         text = "已开启";
      } else {
         text = "去开启";
      }

      this.overlayButton.setText(text);
      this.overlayButton.setEnabled(!isOpen);
      this.updateCompleteButton();
   }

   /**
    * Same pattern, driven by the write-settings grant.
    */
   public final void updateWriteSettingsButton() {
      boolean isOpen = PermissionChecker.INSTANCE.isWriteSettingsGranted();
      String text;
      if (isOpen) {
         text = "已开启";
      } else {
         text = "去开启";
      }

      this.writeSettingsButton.setText(text);
      this.writeSettingsButton.setEnabled(!isOpen);
      this.updateCompleteButton();
   }

   /**
    * The complete button is enabled only when the checker reports every permission as granted.
    */
   public final void updateCompleteButton() {
      this.completeButton.setEnabled(PermissionChecker.INSTANCE.isAllGranted());
   }

   public final void showAccessibilityDialog() {
      // The order is enforced: with overlay or write settings still missing, only a toast appears
      // and no dialog is shown.
      if (PermissionChecker.INSTANCE.canDrawOverlays() && PermissionChecker.INSTANCE.isWriteSettingsGranted()) {
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setTitle("提示");
         builder.setMessage("夜览需要开启辅助功能(无障碍)设置才能达到屏幕遮罩启用效果，若不知道辅助功能如何开启请先点击“开启指南”，看完后或已经知道如何开启，请立即点击“去开启”进行开启。");
         builder.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
               Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
               // The accessibility request code sends the return from settings to
               // updateAccessibilityButton.
               PermissionRequestActivity.this.startActivityForResult(intent, PermissionRequestActivity.this.accessibilityRequestCode);
            }
         });
         builder.setNegativeButton("开启指南", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
               // The guide opens without a request code, so returning from it refreshes no button.
               Navigator.openAccessibilityGuide(PermissionRequestActivity.this);
            }
         });
         builder.show();
      } else {
         ToastHelper.show("请先开启前两项设置");
      }

   }

   public final void requestOverlayPermission() {
      // The package URI opens this app's own entry in the overlay settings rather than the full
      // list.
      Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + this.getPackageName()));
      this.startActivityForResult(intent, this.overlayRequestCode);
   }

   public final void requestWriteSettingsPermission() {
      Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + this.getPackageName()));
      this.startActivityForResult(intent, this.writeSettingsRequestCode);
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // resultCode and data are not read; each branch re-checks the live permission state, so
      // backing out of settings still refreshes the button correctly.
      if (requestCode == this.overlayRequestCode) {
         this.updateOverlayButton();
      } else if (requestCode == this.accessibilityRequestCode) {
         this.updateAccessibilityButton();
      } else if (requestCode == this.writeSettingsRequestCode) {
         this.updateWriteSettingsButton();
      }

   }

   @Override
   public void onBackPressed() {
      // With everything granted, back goes through the complete button's notice instead of leaving
      // directly.
      if (PermissionChecker.INSTANCE.isAllGranted()) {
         this.completeButton.performClick();
      } else {
         super.onBackPressed();
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Asks the quick-start tile to refresh as this screen opens.
      QuickStartTileService.Companion.refreshTile(this);
      this.enableHomeAsUp();
      this.setContentView(R.layout.activity_permission);
      this.accessibilityButton = (Button) this.findCachedView(R.id.activity_permiss_acce_btn);
      this.overlayButton = (Button) this.findCachedView(R.id.activity_permiss_floa_btn);
      this.writeSettingsButton = (Button) this.findCachedView(R.id.activity_permiss_site_btn);
      this.completeButton = (Button) this.findCachedView(R.id.activity_permiss_comp_btn);
      this.accessibilityButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            PermissionRequestActivity.this.showAccessibilityDialog();
         }
      });
      this.overlayButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            PermissionRequestActivity.this.requestOverlayPermission();
         }
      });
      this.writeSettingsButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            PermissionRequestActivity.this.requestWriteSettingsPermission();
         }
      });
      this.completeButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(PermissionRequestActivity.this);
            builder.setTitle("特别说明");
            builder.setMessage("为防止本应用被频繁杀死，针对国内厂商定制手机，例如华为、小米、OPPO、vivo，请自行将本应用加入自启动白名单并锁定后台运行，若不能理解，建议先阅读使用说明书后再继续使用。");
            builder.setPositiveButton("了解并继续", new DialogInterface.OnClickListener() {
               @Override
               public final void onClick(DialogInterface dialog, int which) {
                  // The activity finishes first, then is still used as the context to open the
                  // main screen.
                  PermissionRequestActivity.this.finish();
                  Navigator.openMain(PermissionRequestActivity.this);
               }
            });
            builder.setNegativeButton("使用说明书", new DialogInterface.OnClickListener() {
               @Override
               public final void onClick(DialogInterface dialog, int which) {
                  // Opening the manual leaves this screen in place, so the user can come back and
                  // press complete again.
                  Navigator.openHelp(PermissionRequestActivity.this);
               }
            });
            builder.setCancelable(false);
            builder.show();
         }
      });
      // Sets the starting state of every button; the complete button is re-checked three times
      // along the way.
      this.updateAccessibilityButton();
      this.updateOverlayButton();
      this.updateWriteSettingsButton();
   }

   // Finds a view by id and caches it for later lookups.
   public View findCachedView(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap<>();
      }

      View cached = this.viewCache.get(id);
      View view = cached;
      // A null lookup is stored but reads back as null, so an id that is not found is searched
      // again on each call.
      if (cached == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }
}
