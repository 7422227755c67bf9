/*
 * Static helpers for the rental screens: asking to call the service line, building and rounding
 * pickup times, working out rental length and age in years, and formatting values for display. The
 * date formatters are shared static SimpleDateFormat fields, each wrapped by one method that turns
 * a null date into an empty string. Date arithmetic goes through commons-lang DateUtils, whose
 * setters and adders return a new Date and leave the argument unchanged.
 */
package com.zenrofen.carrental.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;

import com.blankj.utilcode.util.PhoneUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

public class ZenrofenUtils {
    /**
     * Patterns with "E" print the weekday name in the device's default locale.
     */
    static SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
    static SimpleDateFormat formatDateCN = new SimpleDateFormat("yyyy年MM月dd日");
    static SimpleDateFormat formatMonthDayCN = new SimpleDateFormat("MM月dd日");
    static SimpleDateFormat formatMonthDayWeekCN = new SimpleDateFormat("MM月dd日 E");
    static SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");
    static SimpleDateFormat formatWeekTime = new SimpleDateFormat("E HH:mm");
    static SimpleDateFormat formatDateTimeCN = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    static SimpleDateFormat formatDateWeekTimeCN = new SimpleDateFormat("yyyy年MM月dd日 E HH:mm");
    static SimpleDateFormat formatDatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * If CALL_PHONE is not granted, this only asks for it with request code 1 and shows no dialog,
     * so the user has to trigger it again after granting.
     */
    public static void phoneServiceCenter(Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity, new String[]{Manifest.permission.CALL_PHONE}, 1);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("");
            builder.setMessage("我们的客服电话为：4001234567\r\n是否直接为您拨打？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PhoneUtils.call("4001234567");
                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();
        }
    }

    public static Date getDefaultGetDate(int addDays) {
        // Moves now by addDays, then sets the time to exactly 10:00:00.000. For example, addDays 1
        // gives tomorrow at 10:00 whatever the current time, and 0 gives today at 10:00, even if
        // that is already past.
        return DateUtils.setMilliseconds(DateUtils.setSeconds(DateUtils.setMinutes(DateUtils.setHours(DateUtils.addDays(new Date(), addDays), 10), 0), 0), 0);
    }

    /**
     * Returns false only for result code "3", after starting a relogin that is given doSomething.
     * Any other code, including null, returns true so the caller goes on.
     */
    public static boolean doResultCode(Context context, String resultCode, Runnable doSomething) {
        if (Objects.equals(resultCode, "3")) {
            CoreHandler.relogin(context, doSomething);
            return false;
        }
        return true;
    }

    public static String formatMoney(Double money, String patternMoney) {
        // patternMoney is a DecimalFormat pattern. For example, "0.00" turns 12.5 into "12.50".
        return new DecimalFormat(patternMoney).format(money);
    }

    public static String formatDate(Date date) {
        return date != null ? formatDate.format(date) : "";
    }

    public static String formatDateCN(Date date) {
        return date != null ? formatDateCN.format(date) : "";
    }

    public static String formatMonthDayWeekCN(Date date) {
        return date != null ? formatMonthDayWeekCN.format(date) : "";
    }

    public static String formatTime(Date date) {
        return date != null ? formatTime.format(date) : "";
    }

    public static String formatMonthDayCN(Date date) {
        return date != null ? formatMonthDayCN.format(date) : "";
    }

    public static String formatDatetime(Date date) {
        return date != null ? formatDatetime.format(date) : "";
    }

    public static String formatWeekTime(Date date) {
        return date != null ? formatWeekTime.format(date) : "";
    }

    public static String formatDateTimeCN(Date date) {
        return date != null ? formatDateTimeCN.format(date) : "";
    }

    public static String formatDateWeekTimeCN(Date date) {
        return date != null ? formatDateWeekTimeCN.format(date) : "";
    }

    public static Date parseDatetime(String strDate) {
        try {
            // Patterns are tried in order. If none matches, the stack trace is printed and the
            // current time is returned, so callers cannot tell a failed parse from a real value.
            return DateUtils.parseDate(strDate, "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss");
        } catch (ParseException e) {
            e.printStackTrace();
            return new Date();
        }
    }

    /**
     * Returns the top of the hour only when the time sits exactly on it, down to the millisecond;
     * otherwise it returns :30 of the same hour. For example, 9:00:00.000 stays 9:00, while
     * 9:00:20 and 9:10 both become 9:30.
     */
    public static Date dealMinutes30(Date date) {
        Date dateBegin = DateUtils.setMinutes(date, 0);
        if (date.after(dateBegin)) {
            dateBegin = DateUtils.setMinutes(date, 30);
        }
        return dateBegin;
    }

    /**
     * Rounds the minutes up to the next quarter hour and leaves seconds as they are. For example,
     * 9:07 becomes 9:15, 9:30 stays, and 9:50 becomes 10:00 through the hour increment. A time at
     * minute 0 is unchanged even if it has seconds.
     */
    public static Date dealMinutes15(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int minutes = cal.get(Calendar.MINUTE);
        if (minutes > 0) {
            if (minutes <= 15) {
                cal.set(Calendar.MINUTE, 15);

            } else if (minutes <= 30) {
                cal.set(Calendar.MINUTE, 30);
            } else if (minutes <= 45) {
                cal.set(Calendar.MINUTE, 45);
            } else {
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.HOUR, cal.get(Calendar.HOUR) + 1);
            }
        }
        return cal.getTime();
    }

    public static long getYears(final Date dateBegin, final Date dateEnd) {
        // Counts whole 365-day spans, truncated toward zero, so leap days are ignored and the
        // result is negative when dateEnd is before dateBegin.
        return (dateEnd.getTime() - dateBegin.getTime()) / (365L * DateUtils.MILLIS_PER_DAY);
    }

    //根据租车上、下车时间，计算应该租用的天数
    public static String getCarDays(final Date getTime, final Date returnTime) {
        long fromDateTime = getTime.getTime();
        long toDateTime = returnTime.getTime();

        long diffInMS = toDateTime - fromDateTime;
        //计算天数
        long fulldays = new Double(Math.floor(diffInMS * 1.0 / DateUtils.MILLIS_PER_DAY)).longValue();

        //计算尾数
        long minutes = diffInMS / DateUtils.MILLIS_PER_MINUTE;
        // The loop finds the whole hours left over after the full days. Example: 2 days 2h30m is
        // 3030 minutes and fulldays is 2 (2880 minutes); at i=2, 2880+180=3060 > 3030, so
        // lastHours is 2.
        long lastHours = 0;
        for (int i = 0; i < 60; i++) {
            if ((fulldays * 24 * 60) + ((i + 1) * 60) > minutes) {
                lastHours = i;
                break;
            }
        }
        // Under one leftover hour it is dropped, over three hours it rounds up to an extra day,
        // and one to three hours is shown. For example, 2 days 2h30m gives "2天2小时", and 2 days 5h
        // gives "3天".
        if (lastHours < 1) {
            return fulldays + "天";
        } else if (lastHours > 3) {
            return (fulldays + 1) + "天";
        } else {
            return fulldays + "天" + lastHours + "小时";
        }
    }

    //格式化区
    public static Editable setEditable(String value) {
        // Null and empty both produce an empty Editable, so callers never get null.
        if (!StringUtils.isEmpty(value)) {
            return Editable.Factory.getInstance().newEditable(value);
        } else {
            return Editable.Factory.getInstance().newEditable("");
        }
    }

    //验证区
    public static void verifyNotEmpty(String value, String message) throws Exception {
        // Only null or empty fails; a whitespace-only value passes.
        if (StringUtils.isEmpty(value)) {
            throw new Exception(message);
        }
    }

    //隐藏区
    public static void hintKeyBoard(Activity activity) {
        //拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        //view不为空时才隐藏
        View view = activity.getWindow().peekDecorView();
        if (view != null) {
            //拿到view的token
            IBinder token = view.getWindowToken();
            // Flag 0 sets no extra hide conditions.
            imm.hideSoftInputFromWindow(token, 0);
        }
    }
}
