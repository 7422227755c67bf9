// Stand-in for RWidgetHelper (com.ruffian.library.widget), which no registry serves: only the members this app calls.
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/** A plain AppCompatCheckBox, inflated from layouts; the app calls only the inherited members. */
public class RCheckBox extends AppCompatCheckBox {
    public RCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
