/*
 * Holds process-wide settings read by other classes; APIRequest copies the credential and ISO
 * locale fields into each JSON body. The locale fields default to GB, GBP and EN.
 */
package com.valnerix;

import android.content.Context;

public class Globals 
{
	public static Context context;
	public static boolean isTest = false;
	public static boolean isConnectionTest = false;
	public static boolean isGZIP = false;
	
	static
	{
		applicationFolder = "genericApFolder";
	}
	
	public static String applicationFolder;
	public static String Client_Code;
	public static String Account_Name;
	public static String Password;
	public static String ISOContryCode = "GB";
	public static String ISOCurrencyCode = "GBP";
	public static String ISOLanguageCode = "EN";
	
	/**
	 * Picks one of two credential sets by isTest; until this runs the three fields are null.
	 */
	public static void setCredentials()
	{
		if ( isTest )
		{	
			Client_Code = "Acme";
			Account_Name = "Acme";
			Password = "TEST_PASSWORD_PLACEHOLDER";
		}
		else
		{
			Client_Code = "Acme";
			Account_Name = "Acme";
			Password = "PASSWORD_PLACEHOLDER";
		}
	}
}
