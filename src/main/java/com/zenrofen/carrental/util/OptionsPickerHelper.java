/*
 * Builds date-time picker dialogs that report the chosen moment through an OnTimeSelectListener.
 * The default path uses an options picker with two independent columns, which DateTimePickers
 * builds and decodes: 100 day entries starting at today and 48 half-hour slots, both preselected
 * from the given date. The alternative uses the library's time picker without seconds and replaces
 * its minute wheel with 0 and 30.
 */
package com.zenrofen.carrental.util;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.contrarywind.view.WheelView;
import com.zenrofen.carrental.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.time.DateUtils;

public class OptionsPickerHelper {
    public static void chooseDateTime(Context context, String title, Date date, OnTimeSelectListener listener) {
        chooseDateTimeByOptions(context, title, date, listener);
    }

    public static void chooseDateTimeByOptions(Context context, String title, Date date, OnTimeSelectListener listener) {
        DateTimePickers pickers = new DateTimePickers(date, listener);

        // DateTimePickers serves as both the column data and the selection listener.
        OptionsPickerView pv = new OptionsPickerBuilder(context, pickers).setTitleText(title).build();
        // The columns are not linked, and the third list is null, so only two wheels show.
        pv.setNPicker(pickers.dates, pickers.hours, null);//二级选择器
        pv.setSelectOptions(pickers.dateOption, pickers.hourOption);
        pv.show();
    }

    public static void chooseDateTimeByTimePicker(Context context, String title, Date date, OnTimeSelectListener listener) {
        // The flags follow the library's order of year, month, day, hour, minute, second; clearing
        // index 5 hides the seconds.
        boolean[] type= new boolean[]{true,true,true,true,true,true};
        type[5] = false;
        TimePickerView pvTime = new TimePickerBuilder(context, listener).setTitleText(title).setType(type).build();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        pvTime.setDate(c);

        // Installs a two-item minute wheel that always starts at 0, whatever minute the date
        // holds. If the layout has no such view, the default minutes stay.
        WheelView wv = (WheelView) pvTime.findViewById(R.id.min);
        if (wv != null) {
            List<Integer> items = new ArrayList<>();
            items.add(0);
            items.add(30);

            wv.setAdapter(new ArrayWheelAdapter<Integer>(items));//设置显示数据
            wv.setCurrentItem(0);//初始化时显示的数据
        }
        pvTime.show();
    }

    public static class DateTimePickers implements OnOptionsSelectListener {
        /**
         * Captured once, so the labels and onOptionsSelect use the same base day. The seconds and
         * milliseconds of the result come from this instant.
         */
        Date today = new Date();
        public List<String> dates = new ArrayList<>();
        public List<String> hours = new ArrayList<>();
        /**
         * Both stay 0 (today, 00:00) when the given date matches no generated label.
         */
        public int dateOption = 0;
        public int hourOption = 0;
        OnTimeSelectListener listener;

        public DateTimePickers(Date dateSelected, OnTimeSelectListener listener) {
            this.listener = listener;

            String dsl = ZenrofenUtils.formatMonthDayWeekCN(dateSelected);
            String hsl = ZenrofenUtils.formatTime(dateSelected);

            // Index 0 gets a fixed label instead of a formatted date, so list index i is an offset
            // of i days from today.
            dates.add("今天");
            for (int i = 1; i < 100; i++) {
                String ds = ZenrofenUtils.formatMonthDayWeekCN(DateUtils.addDays(today, i));
                dates.add(ds);
                if (Objects.equals(dsl, ds)){
                    dateOption = i;
                }
            }

            // Each hour adds two entries, so a slot's index is hour*2, plus 1 for the half hour:
            // 14:30 becomes 29. A match needs formatTime's text to equal one slot exactly, so a
            // time such as 14:15 leaves hourOption at 0.
            for (int i = 0; i < 24; i++) {
                String hs = String.format("%02d", i)+":00";
                hours.add(hs);
                if (Objects.equals(hsl, hs))
                    hourOption = i * 2;
                hs = String.format("%02d", i)+":30";
                hours.add(hs);
                if (Objects.equals(hsl, hs))
                    hourOption = i * 2 + 1;
            }
        }

        @Override
        public void onOptionsSelect(int options1, int option2, int options3, View v) {
            // options1 is the day offset. The slot text is split by position, so "14:30" gives
            // hour 14 and minute 30.
            Date date  = DateUtils.addDays(today, options1);
            String hour = hours.get(option2).substring(0, 2);
            String min = hours.get(option2).substring(3, 5);

            date = DateUtils.setHours(date, Integer.valueOf(hour));
            date = DateUtils.setMinutes(date, Integer.valueOf(min));

            // listener is called without a null check, so it must not be null.
            listener.onTimeSelect(date, v);
        }
    }
}
