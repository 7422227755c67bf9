/*
 * Reads and writes values in app-private SharedPreferences files, keeping one cached instance per
 * file name. Objects are stored as fastjson strings and read back into a given class. A null or
 * empty file name falls back to the default file, which the "last" helpers and the first-run flag
 * also use. CoreHandler.app must be set before the first lookup of each file.
 */
package com.zenrofen.carrental.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class PreferenceManager {
    private static final String _Key_Lastsets = "lastsets";

    /**
     * Filled lazily by getPreferences, so each file is opened through the Context only once.
     */
    private static final HashMap<String, SharedPreferences> fPreferences;

    static {
        fPreferences = new HashMap<>();
    }

    private static SharedPreferences getPreferences(String preferenceName) {
        if (StringUtils.isEmpty(preferenceName)) preferenceName = _Key_Lastsets;
        SharedPreferences sp = fPreferences.get(preferenceName);
        if (sp == null) {
            sp = CoreHandler.app.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
            fPreferences.put(preferenceName, sp);
        }
        return sp;
    }

    public static void setObject(String preferenceName, String key, Object obj) {
        if (StringUtils.isEmpty(preferenceName)) preferenceName = _Key_Lastsets;
        SharedPreferences preference = getPreferences(preferenceName);
        SharedPreferences.Editor editor = preference.edit();
        // A null object is stored as an empty string, which getObject turns back into null, the
        // same result as a missing key.
        editor.putString(key, obj==null?"":JSON.toJSONString(obj));
        editor.commit();
    }

    public static <T> T getObject(String preferenceName, String key, Class<T> clazz) {
        if (StringUtils.isEmpty(preferenceName)) preferenceName = _Key_Lastsets;
        SharedPreferences preference = getPreferences(preferenceName);
        String s = preference.getString(key, "");
        return "".equals(s)?null:JSON.parseObject(s, clazz);
    }

    /**
     * A null name resolves to the default file, the same one setLastBoolean names explicitly.
     */
    public static boolean getLastBoolean(final String key, final boolean defVal) {
        SharedPreferences preference = getPreferences(null);
        return preference.getBoolean(key, defVal);
    }

    public static void setLastBoolean(String key, boolean bValue) {
        SharedPreferences preference = getPreferences(_Key_Lastsets);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(key, bValue);
        editor.commit();
    }

    public static void setLastObject(String key, Object obj) {
        setObject(null, key, obj);
    }

    public static <T> T getLastObject(String key, Class<T> clazz) {
        return getObject(null, key, clazz);
    }

    public static boolean isFirstTimes() {
        // Stays true until setFirstTimes(false) has been committed.
        return getLastBoolean("firstTimes", true);
    }

    public static void setFirstTimes(boolean bFirst) {
        setLastBoolean("firstTimes", bFirst);
    }
}
