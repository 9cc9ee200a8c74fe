/*
 * Stores app settings in the default SharedPreferences of the application context through one
 * shared instance. The typed getter or setter is chosen from the runtime type of the value passed
 * in. Every write uses commit, so it reaches disk before the call returns.
 */
package com.talrara.ble.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class QhOptions {

    protected QhOptions(Context context)
    {
        FPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static QhOptions FInstance = null;

    public static QhOptions getInstance(Context context) {
        if(FInstance == null)
        {
            FInstance= new QhOptions(context.getApplicationContext());
        }
        return FInstance;
    }

    private SharedPreferences FPreferences = null;

    /* 存储 */

    private void SetBoolParam(String Name,boolean value)
    {
        FPreferences.edit().putBoolean(Name,value).commit();
    }

    /**
     * Removes every key in the default preferences file, including keys not written through this
     * class.
     */
    public void ClearCache()
    {
        FPreferences.edit().clear().commit();
    }

    /**
     * The default's type picks the getter: String, Boolean, Integer or Long. Any other default,
     * including null, reads a String with an empty-string fallback. Reading a key that was stored
     * with a different type makes SharedPreferences throw ClassCastException.
     */
    public Object GetParam(String Name,Object DefaultValue)
    {
        Object v = DefaultValue;
        if(v instanceof String) {
            v = FPreferences.getString(Name,(String)DefaultValue);
        }
        else if(v instanceof Boolean) {
            v = FPreferences.getBoolean(Name, (Boolean) DefaultValue);
        }
        else if(v instanceof Integer) {
            v = FPreferences.getInt(Name, (Integer) DefaultValue);
        }
        else if(v instanceof Long) {
            v = FPreferences.getLong(Name, (Long) DefaultValue);
        }
        else {
            v = FPreferences.getString(Name,"");
        }
        return v;
    }

    public void RemoveParam(String Name)
    {
        if(FPreferences.contains(Name)){
            FPreferences.edit().remove(Name).commit();
        }
    }

    /**
     * Values of any other type, and null, are not stored, and no error is raised.
     */
    public void SetParam(String Name,Object Value)
    {
        if(Value instanceof String) {
            FPreferences.edit().putString(Name, Value.toString()).commit();
        }else if(Value instanceof Boolean) {
            FPreferences.edit().putBoolean(Name, (Boolean)Value).commit();
        }else if(Value instanceof Integer) {
            FPreferences.edit().putInt(Name, Integer.parseInt(Value.toString())).commit();
        }else if(Value instanceof Long) {
            FPreferences.edit().putLong(Name, Long.parseLong(Value.toString())).commit();
        }
    }
}
