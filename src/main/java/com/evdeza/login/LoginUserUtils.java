/*
 * Opens SharedPreferences files by name for a context, with a shortcut that opens the one fixed
 * file used for user settings.
 */
package com.evdeza.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdeza.util.StringUtil;

/**
 * 获得配置信息
 */
public class LoginUserUtils 
{
	/**
	 * 获得配置信息
	 * @param context
	 * @param strName
	 * @return SharedPreferences
	 */
	public static SharedPreferences getAppSharedPreferences(Context context, String strName)
	{
		SharedPreferences prefs = null;
        // A null context or a null or empty name yields null instead of a preferences object, so
        // callers must check the result.
        if( context != null && !StringUtil.isNullOrEmpty(strName) )
        {
        	prefs = context.getSharedPreferences(strName, Context.MODE_APPEND);
        }
        return prefs;
	}
	
	/**
	 * 获得用户配置信息
	 * @param context
	 * @return SharedPreferences
	 */
	public static SharedPreferences getUserSharedPreferences(Context context)
	{
		return getAppSharedPreferences(context,"application_user");
	}
}
