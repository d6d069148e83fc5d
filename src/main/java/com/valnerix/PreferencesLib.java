/*
 * Stores one session id string in an app-private SharedPreferences file. Reading returns "" when
 * none is saved; saving writes synchronously with commit and returns whether the write succeeded.
 */
package com.valnerix;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesLib
{
	public final static String SESSION_ID ="session_id";
	private static SharedPreferences get( Context context )
	{
		return context.getSharedPreferences( "GLASSRADAR_LIB_PREFRENCES", Context.MODE_PRIVATE );
	}
	
	public static String getSessionId( Context context )
	{
		return get( context ).getString( SESSION_ID, "" );
	}
	
	public static boolean setSessionId( Context context, String id )
	{
		return get( context ).edit().putString( SESSION_ID, id ).commit();
	}
}
