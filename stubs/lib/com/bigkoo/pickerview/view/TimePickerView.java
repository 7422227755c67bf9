// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves: only the members this app calls.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Six Integer columns tagged "year" (1900-2100), "month" (1-12), "day" (1-31), "hour", "min",
 * "second"; type[i] false hides column i. The minute column also has the id named "min" in the
 * app's resources. Confirm reports the date the columns read (day clamped to the month's
 * length, milliseconds 0).
 */
public class TimePickerView extends BasePickerView {
    private static final String[] TAGS = {"year", "month", "day", "hour", "min", "second"};
    private static final int[][] RANGES = {{1900, 2100}, {1, 12}, {1, 31}, {0, 23}, {0, 59}, {0, 59}};

    private final OnTimeSelectListener listener;
    private final WheelView[] wheels = new WheelView[6];

    public TimePickerView(Context context, String title, boolean[] type, OnTimeSelectListener listener) {
        super(context, title);
        this.listener = listener;
        for (int i = 0; i < wheels.length; i++) {
            List<Integer> items = new ArrayList<>();
            for (int value = RANGES[i][0]; value <= RANGES[i][1]; value++) {
                items.add(value);
            }
            wheels[i] = addWheel(TAGS[i]);
            wheels[i].setAdapter(new ArrayWheelAdapter<>(items));
            wheels[i].setVisibility(type == null || type[i] ? View.VISIBLE : View.GONE);
        }
        int minId = context.getResources().getIdentifier("min", "id", context.getPackageName());
        if (minId != 0) {
            wheels[4].setId(minId);
        }
        setDate(Calendar.getInstance());
    }

    /** Moves each column to the item equal to the date's field, where the column has one. */
    public void setDate(Calendar date) {
        select(0, date.get(Calendar.YEAR));
        select(1, date.get(Calendar.MONTH) + 1);
        select(2, date.get(Calendar.DAY_OF_MONTH));
        select(3, date.get(Calendar.HOUR_OF_DAY));
        select(4, date.get(Calendar.MINUTE));
        select(5, date.get(Calendar.SECOND));
    }

    private void select(int column, int value) {
        ArrayWheelAdapter<?> adapter = wheels[column].getAdapter();
        for (int i = 0; i < adapter.getItemsCount(); i++) {
            if (((Number) adapter.getItem(i)).intValue() == value) {
                wheels[column].setCurrentItem(i);
                return;
            }
        }
    }

    private int value(int column) {
        WheelView wheel = wheels[column];
        return ((Number) wheel.getAdapter().getItem(wheel.getCurrentItem())).intValue();
    }

    @Override
    protected void onConfirm(View v) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(value(0), value(1) - 1, 1, value(3), value(4), value(5));
        c.set(Calendar.DAY_OF_MONTH, Math.min(value(2), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        if (listener != null) {
            listener.onTimeSelect(c.getTime(), v);
        }
    }
}
