/*
 * Constants and a few mutable statics shared across the app. BASE_URL and URL_GETGEOCODE are null
 * until initParams runs; it builds both from the glassradar.port system property, so the property
 * has to be set before the call and the call has to come before any service URL is read. The
 * nested KEYS, SCREENS and FLURRY_KEYS classes only group string names.
 */
package com.telvito.live.android.glassradar.utils;

/**
 * Service names, URLs, keys and tags shared by the whole app.
 */
public class AppConstants {

	/**
	 * Mutable and false by default; nothing in this class reads it.
	 */
	public static boolean isTest = false;

	/** Port of the web services and the reverse geocoder on this machine (system property glassradar.port). */
	public static final String PORT_PROPERTY = "glassradar.port";

	public static String BASE_URL;
	public static String URL_GETGEOCODE;
	/**
	 * Mutable and empty at start, unlike the final names around it, so any caller can overwrite
	 * it.
	 */
	public static String METHOD = "";
	public static final String METHOD_GETGEOCODE = "GetGeoCode";

	// Web-service names
	public static final String AUTHENTICATE_USER_WITH_PRODUCT = "AuthenticateUserWithProduct";
	/**
	 * Only the string values matter to code that uses them: the constant names can change freely,
	 * but changing a value changes which service the constant stands for.
	 */
	public static final String FORGOT_PASSWORD = "ForgotPassword";
	public static final String GET_VRM_VALUATION = "GetVRMValuation";
	public static final String GET_VALUATION = "GetValuation";
	public static final String VRM_GET_OWN_VEHICLE_SPOT_PRICE = "GetOwnVehicleSpotPrice";
	public static final String VRM_GET_AVERAGE_SELLING_TIME = "GetAverageSellingTime";
	public static final String LIST_SIMILAR_ADVERTISEMENTS = "ListSimilarAdvertisements";
	public static final String LIST_SIMILAR_REMOVED_ADVERTISEMENTS = "ListSimilarRemovedAdvertisements";
	public static final String LISTPRICEHISTORY = "ListPriceHistory";
	/**
	 * The VST names follow the levels of the search tree in order, year, make, model and body
	 * type, then the type list.
	 */
	public static final String VST_GET_YEAR = "VSTGetYear";
	public static final String VST_MAKE = "VSTMake";
	public static final String VST_MODEL = "VSTModel";
	public static final String VST_BODY_TYPE = "VSTBodyType";
	public static final String VST_LIST_TYPE_EX = "VSTListTypeEx";

	public static final String PRODUCT_NAME = "GlassRadar";
	public static final String SECREATE_KEY = "cdB4h6d4x7OPdzLRumHb9A==";
	public static final String IV_KEY = "QErqgQBETLRxVPp3";
	public static final String APP_PREFRENCE = "GlassRadarPreference";
	public static final String FLURRY_ID = "GLASSRADAR_ANALYTICS_KEY";
	public static final String COMMA = ",";
	public static final String CUSTOMER_EMAIL = "customerservices@glassradar.example";

	/**
	 * Shared mutable text, empty at start; the tests set webvwTitle back to empty before each run
	 * so one test's value does not leak into the next.
	 */
	public static String distanceValue = "";
	public static String webvwTitle = "";

	/**
	 * Builds the service URLs for the host on this machine.
	 */
	public static void initParams() {
		// Reads the property at call time, falling back to 8080 when it is absent, so each call
		// rebuilds both URLs for the current port; with the property set to 5123, both URLs name
		// localhost port 5123.
		String host = "http://localhost:" + System.getProperty(PORT_PROPERTY, "8080");
		BASE_URL = host + "/GlassRadarService/";
		// Ends with a question mark so query parameters can be appended straight after it.
		URL_GETGEOCODE = host + "/geocode/json?";
	}

	/**
	 * String keys kept in one place; a value written under one of these has to be read under the
	 * same constant.
	 */
	public static class KEYS {
		public static final String BEAN_VEHICLE = "bean_vehicle";
		public static final String ISCALLWS = "is_call_ws";
		public static final String ISFROM = "is_from";
		public static final String LIST_VEHICLE_BEAN = "list_vehicle_bean";
		public static final String TEMP_USERNAME = "temp_username";
	}

	public static class SCREENS {
		public static final String VRM_SEARCH_SCREEN = "VRMSearchScreen";
		public static final String SEARCH_TREE_SCREEN = "SearchTreeScreen";
		public static final String ON_SALE = "OnSale";
		public static final String ON_SOLD = "OnSold";
	}

	public static class FLURRY_KEYS {
		/**
		 * WS_P and WS_GS end in an underscore, so a further name can be appended to form one event
		 * name.
		 */
		public static final String WS_P = "WS_P_";
		public static final String WS_GS = "WS_GS_";
		public static final String LOCATION = "Location";
		public static final String LOCATION_ERROR = "Location Error";
		public static final String VALUATION = "Valuation";
		public static final String VALUATION_WHO = "Who";
		public static final String VALUATION_WHERE = "Where";
		public static final String VALUATION_WHAT = "What";
		public static final String LISTPRICEHISTORY = "List Price History";
		public static final String NO_FOUND = "No * Found";
		public static final String VEHICLE_SEARCH_TREE = "Vehicle Search Tree";
		public static final String LOGIN_AUTHENTICATEUSERWITHPRODUCT_FAILED = "Login AuthenticateUserWithProduct Failed";
		public static final String FROM_SCREEN = "From Screen";
		public static final String RADIUS = "Radius";
		public static final String CHANGE_RADIUS = "Change Radius";
		public static final String SORT = "Sort";
		public static final String SORTING = "Sorting";
		public static final String DIRECTION = "Direction";
		public static final String CHANGE_SORT = "Change Sort";
		public static final String LOGIN = "Login";
		public static final String LOGOUT = "Logout";
		public static final String SETTINGS = "Settings";
		public static final String SOLD = "Sold";
		public static final String ONSALE = "On Sale";
		public static final String SUMMARY = "Summary";
		public static final String SELECT_VEHICLE = "Select Vehicle";
		public static final String PRICE_CHANGE_HISTORY = "Price Change History";
		public static final String PASSWORD_RESET = "Password Reset";
		public static final String INTERNATIONAL = "International";
		public static final String HISTORY = "History";
		public static final String FEEDBACK = "Feedback";
		public static final String ADVERT = "Advert";
		public static final String ABOUT = "About";
		public static final String VRM_SEARCH = "VRM Search";
	}
}
