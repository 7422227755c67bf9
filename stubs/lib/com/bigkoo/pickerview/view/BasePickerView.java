// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves: only the members this app calls.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.contrarywind.view.WheelView;

/**
 * A picker shown as a framework AlertDialog: a row of WheelView columns, "取消" (negative button)
 * and "确定" (positive button). Confirming dismisses the dialog, then reports the choice with the
 * clicked button as the view.
 */
public abstract class BasePickerView {
    protected final Context context;
    private final String title;
    private final LinearLayout columns;
    private AlertDialog dialog;

    protected BasePickerView(Context context, String title) {
        this.context = context;
        this.title = title;
        columns = new LinearLayout(context);
        columns.setOrientation(LinearLayout.HORIZONTAL);
    }

    /** Adds a column; tag lets a caller find it in the dialog with findViewWithTag. */
    protected WheelView addWheel(String tag) {
        WheelView wheel = new WheelView(context);
        wheel.setTag(tag);
        columns.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    /** Looks up a view among the picker's columns (works before show()). */
    public View findViewById(int id) {
        return columns.findViewById(id);
    }

    public void show() {
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setView(columns)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", null);
            if (title != null) {
                builder.setTitle(title);
            }
            dialog = builder.create();
        }
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            dialog.dismiss();
            onConfirm(v);
        });
    }

    /** Reports the current column values to the listener. */
    protected abstract void onConfirm(View v);
}
