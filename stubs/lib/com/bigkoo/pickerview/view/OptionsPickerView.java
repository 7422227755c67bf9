// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves: only the members this app calls.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.view.WheelView;

import java.util.List;

/**
 * Up to three independent columns, tagged "options1", "options2", "options3". Confirm reports each
 * column's index (0 for a hidden column).
 */
public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener listener;
    private final WheelView[] wheels = new WheelView[3];

    public OptionsPickerView(Context context, String title, OnOptionsSelectListener listener) {
        super(context, title);
        this.listener = listener;
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = addWheel("options" + (i + 1));
            wheels[i].setVisibility(View.GONE);
        }
    }

    public void setPicker(List<T> options1Items) {
        setNPicker(options1Items, null, null);
    }

    /** Sets the columns; a null list hides its column. */
    public void setNPicker(List<T> options1Items, List<T> options2Items, List<T> options3Items) {
        setColumn(wheels[0], options1Items);
        setColumn(wheels[1], options2Items);
        setColumn(wheels[2], options3Items);
    }

    private void setColumn(WheelView wheel, List<T> items) {
        if (items == null) {
            wheel.setVisibility(View.GONE);
        } else {
            wheel.setAdapter(new ArrayWheelAdapter<>(items));
            wheel.setVisibility(View.VISIBLE);
        }
    }

    /** An index past the end selects the last item. */
    public void setSelectOptions(int option1) {
        wheels[0].setCurrentItem(option1);
    }

    public void setSelectOptions(int option1, int option2) {
        wheels[0].setCurrentItem(option1);
        wheels[1].setCurrentItem(option2);
    }

    @Override
    protected void onConfirm(View v) {
        if (listener != null) {
            listener.onOptionsSelect(wheels[0].getCurrentItem(), wheels[1].getCurrentItem(), wheels[2].getCurrentItem(), v);
        }
    }
}
