/*
 * Wraps SharedPreferences for string values: one instance holds a private, named preference file
 * for reads and writes, and a static helper opens a file in multi-process mode.
 */
package com.rennevan.applib.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtil{
    private SharedPreferences mPreferences;

	public PreferencesUtil(Context context, String preferencesName) {
		//私有模式，创建的文件只能被应用程序本身访问。
		mPreferences = context.getSharedPreferences(preferencesName,
				Context.MODE_PRIVATE);
	}

    public String get(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    /**
     * Writes synchronously through commit, so the return value reports whether the write reached
     * storage.
     */
    public boolean save(String key,String value){
    	SharedPreferences.Editor editor = mPreferences.edit();
    	editor.putString(key, value);
    	return editor.commit();
    }

    /**
     * Not tied to any instance; opens the named file in multi-process mode rather than the private
     * mode used by the constructor.
     */
    public static SharedPreferences getInstance(Context context,
			String tableName) {
		return context.getSharedPreferences(tableName,
				Context.MODE_MULTI_PROCESS);
    }

}
