package i;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * androidx.appcompat's AlertDialog under the name the first screens use; OooO00o is its Builder.
 * Both only forward to the real classes.
 */
public final class o00O0O {
    public final AlertDialog dialog;

    o00O0O(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public void cancel() {
        dialog.cancel();
    }

    public static final class OooO00o {
        private final AlertDialog.Builder builder;

        public OooO00o(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        // setTitle
        public OooO00o l(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        // setMessage
        public OooO00o g(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        // setPositiveButton
        public OooO00o j(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        // setNegativeButton
        public OooO00o h(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        // setView
        public OooO00o m(View view) {
            builder.setView(view);
            return this;
        }

        // setCancelable
        public OooO00o d(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        // create
        public o00O0O a() {
            return new o00O0O(builder.create());
        }

        // show
        public o00O0O n() {
            return new o00O0O(builder.show());
        }
    }
}
