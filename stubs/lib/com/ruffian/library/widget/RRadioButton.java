// Stand-in for RWidgetHelper (com.ruffian.library.widget), which no registry serves: only the members this app calls.
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

/** A plain AppCompatRadioButton, inflated from layouts; the app calls only the inherited members. */
public class RRadioButton extends AppCompatRadioButton {
    public RRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
