// Stand-in for Android-PickerView's WheelView (com.contrarywind.view), which no registry serves:
// only the members this app calls, on the framework NumberPicker.
package com.contrarywind.view;

import android.content.Context;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;

/** One picker column showing an adapter's items; the current item is the NumberPicker's value. */
public class WheelView extends NumberPicker {
    private ArrayWheelAdapter<?> adapter;

    public WheelView(Context context) {
        super(context);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
    }

    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        int count = adapter.getItemsCount();
        String[] labels = new String[Math.max(count, 1)];
        labels[0] = "";
        for (int i = 0; i < count; i++) {
            labels[i] = String.valueOf(adapter.getItem(i));
        }
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(labels.length - 1);
        setDisplayedValues(labels);
        setValue(0);
    }

    public ArrayWheelAdapter<?> getAdapter() {
        return adapter;
    }

    /** An index past either end selects the nearest item. */
    public void setCurrentItem(int index) {
        setValue(index);
    }

    public int getCurrentItem() {
        return getValue();
    }
}
