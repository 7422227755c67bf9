// Stand-in for ZLProgressHUD (com.github.zlprogresshud), which no registry serves: only the members this app calls.
package com.github.zlprogresshud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A framework Dialog with a spinning ProgressBar and a status text; it cannot be cancelled by the
 * user. The dialog is made on the first showWithStatus, so the HUD can be constructed off the UI
 * thread.
 */
public class ZLProgressHUD {
    private final Context context;
    private Dialog dialog;
    private TextView status;

    public ZLProgressHUD(Context context) {
        this.context = context;
    }

    public void showWithStatus(String text) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (dialog == null) {
            int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER);
            box.setPadding(padding, padding, padding, padding);
            box.addView(new ProgressBar(context));
            status = new TextView(context);
            status.setGravity(Gravity.CENTER);
            box.addView(status);
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(box);
            dialog.setCancelable(false);
        }
        status.setText(text);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
