/*
 * Persists the app's login state, the vehicle search selections and the user's search settings in
 * a single private SharedPreferences file, through static getter and setter pairs that each map to
 * one string key. Plain values are stored directly, while beans, lists and the sort-status table
 * are turned into strings by ObjectSerializer and read back with a cast. Each setter opens its own
 * editor and calls commit(), which writes synchronously and returns whether the write succeeded.
 * The removePrefFrom methods clear a selection together with every selection that follows it in
 * the chain: plate, make, model, body type, derivative, fuel type, transmission, engine size.
 */
package com.telvito.live.android.glassradar.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvito.live.android.glassradar.GlassRadarApp;
import com.telvito.live.android.glassradar.R;
import com.telvito.live.android.glassradar.beans.LoginResponseBean;
import com.telvito.live.android.glassradar.beans.OnSaleVehicleBean;
import com.telvito.live.android.glassradar.beans.VehicleBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

public class Preferences {

	/**
	 * Each constant is the literal key under which a value is stored on disk, so renaming a string
	 * makes values saved under the old key unreachable; the keys must also stay distinct, or two
	 * settings would overwrite each other.
	 */
	private static final String AVG_MILEAGE = "avg_mileage";
	private static final String AVG_MILEAGE_VST = "avg_mileage_vst";
	private static final String BODY_TYPE = "body_type";
	private static final String BODY_TYPE_CODE = "body_type_code";
	private static final String DEFAULT_DISTANCE = "default_distance";
	private static final String DERIVATIVE = "derivative";
	private static final String DERIVATIVE_CODE = "derivative_code";
	private static final String ENGINE_SIZE = "engine_size";
	private static final String ENGINE_SIZE_CODE = "engine_size_code";
	private static final String FUEL_TYPE = "fuel_type";
	private static final String FUEL_TYPE_CODE = "fuel_type_code";
	private static final String IS_FROM = "is_from";
	private static final String IS_FROM_HISTORY = "is_from_history";
	private static final String IS_LOGIN = "is_login";
	private static final String IS_LOGIN_REQUEST_RUNNING = "is_login_request_running";
	private static final String IS_SALE = "is_sale";
	/**
	 * These two keys use a camelCase spelling unlike the rest; they must stay as written to match
	 * data already stored.
	 */
	private static final String IS_SALE_PRICE_HISTORY_LOAD = "isSalePriceHistoryLoad";
	private static final String IS_SOLD_PRICE_HISTORY_LOAD = "isSoldPriceHistoryLoad";
	private static final String IS_SUMMARY = "is_summary";
	private static final String LOCAL_DISTANCE = "local_distance";
	private static final String LOGIN_DATE = "login_date";
	private static final String MAKE = "make";
	private static final String MAKE_CODE = "make_code";
	private static final String MODEL = "model";
	private static final String MODEL_CODE = "model_code";
	private static final String PLATE = "plate";
	private static final String PLATE_CODE = "plate_code";
	private static final String POSTCODE = "postcode";
	private static final String PRICE_HISTORY_BEAN = "priceHistoryBean";
	private static final String REG_NUMBER = "reg_number";
	private static final String SEARCH_TREE_DATE = "search_tree_date";
	private static final String SORT_KEYWORD = "sort_keyword";
	private static final String STATUS_SORT = "sale_status_sort";
	private static final String SUMMARY_DATE = "summary_date";
	private static final String TRANSMISSION = "transmission";
	private static final String TRANSMISSION_CODE = "transmission_code";
	private static final String TYPE_LIST = "type_list";
	private static final String USER_DETAIL = "user_detail";
	private static final String USE_GPS = "use_gps";
	private static final String VEHICLE_BEAN = "vehicle_bean";
	private static final String YEAR = "year";
	private static final String YEAR_CODE = "year_code";
	private static final String YEAR_LIST = "year_list";

	/**
	 * Get the preference object
	 */
	private static SharedPreferences get() {
		// Every accessor calls this afresh rather than caching the object; Android keeps one
		// SharedPreferences instance per file name, so repeated lookups return the same shared
		// store.
		return GlassRadarApp.getAppContext().getSharedPreferences(
				AppConstants.APP_PREFRENCE, Context.MODE_PRIVATE);
	}   
	
	public  static LoginResponseBean getUserDetail() throws ClassNotFoundException, IOException {
		// The default passed to getString is the serialized form of null, so an absent key goes
		// through the same deserialize call as a stored value. A stored string of another type
		// would fail at the cast with a ClassCastException.
		return (LoginResponseBean) ObjectSerializer.deserialize(get().getString(
				USER_DETAIL, ObjectSerializer.serialize(null))); 
	}
	 
	/**
	 * Serializes the whole bean into one string; an IOException from serialization is thrown
	 * before any edit is committed.
	 */
	public static boolean setUserDetail(LoginResponseBean loginResponseBean) throws IOException {
		return get().edit().putString(USER_DETAIL, ObjectSerializer.serialize(loginResponseBean))
				.commit();
	}

	public static String getLoginDate() {
		// Returns null, not an empty string, when no login date has been saved, so callers must
		// check for null.
		return get().getString(LOGIN_DATE, null);
	}

	public static boolean setLoginDate(String loginDate) {
		return get().edit().putString(LOGIN_DATE, loginDate).commit();
	}

	public static boolean setLoginStatus(boolean status) {
		return get().edit().putBoolean(IS_LOGIN, status).commit();
	}

	public static boolean getLoginStatus() {
		return get().getBoolean(IS_LOGIN, false);
	}

	/**
	 * Stored through commit like the other flags, so the value stays set across process restarts
	 * until it is set again or removeLoginCredentials clears it.
	 */
	public static boolean setLoginRequsetStatus(boolean status) {
		return get().edit().putBoolean(IS_LOGIN_REQUEST_RUNNING, status)
				.commit();
	}

	public static boolean getLoginRequestStatus() {
		return get().getBoolean(IS_LOGIN_REQUEST_RUNNING, false);
	}

	public static String getRegNo() {
		return get().getString(REG_NUMBER, "");
	}

	public static boolean setRegNo(String regNo) {
		return get().edit().putString(REG_NUMBER, regNo).commit();
	}

	public static String getAvgMileage() {
		// Defaults to "0" when unset, while the VST mileage below defaults to "", so the two need
		// different handling when parsed as numbers.
		return get().getString(AVG_MILEAGE, "0");
	}

	public static boolean setAvgMileage(String avgMileage) {
		return get().edit().putString(AVG_MILEAGE, avgMileage).commit();
	}

	public static String getVSTAvgMileage() {
		return get().getString(AVG_MILEAGE_VST, "");
	}

	public static boolean setVSTAvgMileage(String vstAvgMileage) {
		return get().edit().putString(AVG_MILEAGE_VST, vstAvgMileage).commit();
	}

	public static boolean getSummaryStatus() {
		return get().getBoolean(IS_SUMMARY, false);
	}

	public static boolean setSummaryStatus(boolean status) {
		return get().edit().putBoolean(IS_SUMMARY, status).commit();
	}

	public static String getScreenName() {
		// Shares the key IS_FROM, which removeLoginCredentials clears; after that this returns
		// null again.
		return get().getString(IS_FROM, null);
	}

	public static boolean setScreenName(String screenName) {
		return get().edit().putString(IS_FROM, screenName).commit();
	}

	public static boolean isFromHistory() {
		return get().getBoolean(IS_FROM_HISTORY, false);
	}

	public static boolean setFromHistory(boolean isFromHistory) {
		return get().edit().putBoolean(IS_FROM_HISTORY, isFromHistory).commit();
	}

	public static String getSaleScreen() {
		return get().getString(IS_SALE, null);
	}

	public static boolean setSaleScreen(String screenName) {
		return get().edit().putString(IS_SALE, screenName).commit();
	}

	public static VehicleBean getVehicleBean() throws ClassNotFoundException,
			IOException {

		// Same pattern as getUserDetail: the serialized-null default sends a missing key through
		// deserialize, and the cast decides the expected type.
		return (VehicleBean) ObjectSerializer.deserialize(get().getString(
				VEHICLE_BEAN, ObjectSerializer.serialize(null)));
	}

	public static boolean setVehicleBean(VehicleBean vehicleBean)
			throws IOException {
		// Replaces the whole stored bean; there is no partial update, so callers must pass the
		// complete object each time.
		return get().edit()
				.putString(VEHICLE_BEAN, ObjectSerializer.serialize(vehicleBean))
				.commit();
	}

	public static OnSaleVehicleBean getPriceHistoryBean() throws ClassNotFoundException,
			IOException {

		return (OnSaleVehicleBean) ObjectSerializer.deserialize(get().getString(
				PRICE_HISTORY_BEAN, ObjectSerializer.serialize(null)));
	}

	public static boolean setPriceHistoryBean(OnSaleVehicleBean priceHistoryBean)
			throws IOException {
		return get().edit()
				.putString(PRICE_HISTORY_BEAN, ObjectSerializer.serialize(priceHistoryBean))
				.commit();
	}
	
	public static String getSearchTreeDate() {
		return get().getString(SEARCH_TREE_DATE, "");
	}

	public static boolean setSearchTreeDate(String searchTreeDate) {
		return get().edit().putString(SEARCH_TREE_DATE, searchTreeDate).commit();
	}

	public static String getSummaryDate() {
		return get().getString(SUMMARY_DATE, "");
	}

	public static boolean setSummaryDate(String summaryDate) {
		return get().edit().putString(SUMMARY_DATE, summaryDate).commit();
	}

	public static boolean setYearList(String yearList) {
		return get().edit().putString(YEAR_LIST, yearList).commit();
	}

	public static String getYearList() {
		return get().getString(YEAR_LIST, "");
	}

	public static boolean setTypeList(ArrayList<VehicleBean> typeList) throws IOException {
		// The list is serialized as a whole, so the VehicleBean elements must be serializable by
		// ObjectSerializer or an IOException is thrown and nothing is written.
		return get().edit().putString(TYPE_LIST, ObjectSerializer.serialize(typeList))
				.commit();
	}

	@SuppressWarnings("unchecked")
	public static ArrayList<VehicleBean> getTypeList() throws ClassNotFoundException,
			IOException {
		// The unchecked cast only checks that the result is an ArrayList; element types are not
		// verified here, so a mismatch shows up only when an element is used.
		return (ArrayList<VehicleBean>) ObjectSerializer.deserialize(get().getString(
				TYPE_LIST, ObjectSerializer.serialize(null)));
	}

	public static boolean setYearName(String yearName) {
		return get().edit().putString(YEAR, yearName).commit();
	}

	public static String getYear() {
		// When no year is chosen, the placeholder label "Year" is returned instead of null. The
		// other name getters follow the same pattern with their own labels, such as "Plate" and
		// "Make".
		return get().getString(YEAR, "Year");
	}

	public static boolean setPlateName(String plateName) {
		return get().edit().putString(PLATE, plateName).commit();
	}

	public static String getPlateName() {
		return get().getString(PLATE, "Plate");
	}

	public static boolean setMakeName(String makeName) {
		return get().edit().putString(MAKE, makeName).commit();
	}

	public static String getMake() {
		return get().getString(MAKE, "Make");
	}

	public static boolean setModelName(String modelName) {
		return get().edit().putString(MODEL, modelName).commit();
	}

	public static String getModel() {
		return get().getString(MODEL, "Model");
	}

	public static boolean setBodyTypeName(String bodyTypeName) {
		return get().edit().putString(BODY_TYPE, bodyTypeName).commit();
	}

	public static String getBodyType() {
		return get().getString(BODY_TYPE, "Body Type");
	}

	public static boolean setDerivativeName(String derivativeName) {
		return get().edit().putString(DERIVATIVE, derivativeName).commit();
	}

	public static String getDerivative() {
		return get().getString(DERIVATIVE, "Derivative");
	}

	public static boolean setFuelTypeName(String fuelTypeName) {
		return get().edit().putString(FUEL_TYPE, fuelTypeName).commit();
	}

	public static String getFuelType() {
		return get().getString(FUEL_TYPE, "Fuel Type");
	}

	public static boolean setTransmissionName(String transmissionName) {
		return get().edit().putString(TRANSMISSION, transmissionName).commit();
	}

	public static String getTransmission() {
		return get().getString(TRANSMISSION, "Transmission");
	}

	public static boolean setEngineSizeName(String engineSizeName) {
		return get().edit().putString(ENGINE_SIZE, engineSizeName).commit();
	}

	public static String getEnginSize() {
		return get().getString(ENGINE_SIZE, "Engine Size");
	}

	// Methods for setting and getting Codes for selected value

	public static boolean setYearCode(String yearCode) {
		return get().edit().putString(YEAR_CODE, yearCode).commit();
	}

	public static String getYearCode() {
		// Code getters fall back to the same placeholder label as their name getters, so an unset
		// year code reads back as "Year". A caller therefore cannot tell an unset code from a
		// stored code that is literally "Year".
		return get().getString(YEAR_CODE, "Year");
	}

	public static boolean setPlateCode(String plateCode) {
		return get().edit().putString(PLATE_CODE, plateCode).commit();
	}

	public static String getPlateCode() {
		return get().getString(PLATE_CODE, "Plate");
	}

	public static boolean setMakeCode(String makeCode) {
		return get().edit().putString(MAKE_CODE, makeCode).commit();
	}

	public static String getMakeCode() {
		return get().getString(MAKE_CODE, "Make");
	}

	public static boolean setModelCode(String modelCode) {
		return get().edit().putString(MODEL_CODE, modelCode).commit();
	}

	public static String getModelCode() {
		return get().getString(MODEL_CODE, "Model");
	}

	public static boolean setBodyTypeCode(String bodyTypeCode) {
		return get().edit().putString(BODY_TYPE_CODE, bodyTypeCode).commit();
	}

	public static String getBodyTypeCode() {
		return get().getString(BODY_TYPE_CODE, "Body Type");
	}

	public static boolean setDerivativeCode(String derivativeCode) {
		return get().edit().putString(DERIVATIVE_CODE, derivativeCode).commit();
	}

	public static String getDerivativeCode() {
		return get().getString(DERIVATIVE_CODE, "Derivative");
	}

	public static boolean setFuelTypeCode(String fuelTypeCode) {
		return get().edit().putString(FUEL_TYPE_CODE, fuelTypeCode).commit();
	}

	public static String getFuelTypeCode() {
		return get().getString(FUEL_TYPE_CODE, "Fuel Type");
	}

	public static boolean setTransmissionCode(String transmissionCode) {
		return get().edit().putString(TRANSMISSION_CODE, transmissionCode).commit();
	}

	public static String getTransmissionCode() {
		return get().getString(TRANSMISSION_CODE, "Transmission");
	}

	public static boolean setEngineSizeCode(String engineSizeCode) {
		return get().edit().putString(ENGINE_SIZE_CODE, engineSizeCode).commit();
	}

	public static String getEnginSizeCode() {
		return get().getString(ENGINE_SIZE_CODE, "Engine Size");
	}

	/**
	 * Clears the plate selection and every selection after it in the chain, both display names and
	 * codes, plus AVG_MILEAGE. YEAR and YEAR_CODE are not touched, so a chosen year survives.
	 * After this call, getMake() returns "Make" again.
	 */
	public static void removePrefFromPlate() {

		// All removals go into one editor and are committed together, so the keys are cleared in a
		// single write rather than one write per key.
		SharedPreferences.Editor editor = get().edit();

		editor.remove(PLATE);
		editor.remove(MAKE);
		editor.remove(MODEL);
		editor.remove(BODY_TYPE);
		editor.remove(DERIVATIVE);
		editor.remove(FUEL_TYPE);
		editor.remove(TRANSMISSION);
		editor.remove(ENGINE_SIZE);

		editor.remove(PLATE_CODE);
		editor.remove(MAKE_CODE);
		editor.remove(MODEL_CODE);
		editor.remove(BODY_TYPE_CODE);
		editor.remove(DERIVATIVE_CODE);
		editor.remove(FUEL_TYPE_CODE);
		editor.remove(TRANSMISSION_CODE);
		editor.remove(ENGINE_SIZE_CODE);
		// The stored average mileage is dropped in every cascade, so any change to the selection
		// chain resets getAvgMileage() to its "0" default.
		editor.remove(AVG_MILEAGE);
		// The boolean returned by commit is discarded, so callers of these void methods cannot
		// tell whether the removal reached disk.
		editor.commit();
	}

	/**
	 * Same cascade, starting one level lower. For example, after removePrefFromMake the plate name
	 * and code stay, while the make and everything after it are cleared.
	 */
	public static void removePrefFromMake() {

		SharedPreferences.Editor editor = get().edit();

		editor.remove(MAKE);
		editor.remove(MODEL);
		editor.remove(BODY_TYPE);
		editor.remove(DERIVATIVE);
		editor.remove(FUEL_TYPE);
		editor.remove(TRANSMISSION);
		editor.remove(ENGINE_SIZE);

		editor.remove(MAKE_CODE);
		editor.remove(MODEL_CODE);
		editor.remove(BODY_TYPE_CODE);
		editor.remove(DERIVATIVE_CODE);
		editor.remove(FUEL_TYPE_CODE);
		editor.remove(TRANSMISSION_CODE);
		editor.remove(ENGINE_SIZE_CODE);
		editor.remove(AVG_MILEAGE);
		editor.commit();
	}

	/**
	 * Keeps plate and make; model through engine size and the average mileage are cleared.
	 */
	public static void removePrefFromModel() {

		SharedPreferences.Editor editor = get().edit();
		editor.remove(MODEL);
		editor.remove(BODY_TYPE);
		editor.remove(DERIVATIVE);
		editor.remove(FUEL_TYPE);
		editor.remove(TRANSMISSION);
		editor.remove(ENGINE_SIZE);

		editor.remove(MODEL_CODE);
		editor.remove(BODY_TYPE_CODE);
		editor.remove(DERIVATIVE_CODE);
		editor.remove(FUEL_TYPE_CODE);
		editor.remove(TRANSMISSION_CODE);
		editor.remove(ENGINE_SIZE_CODE);
		editor.remove(AVG_MILEAGE);
		editor.commit();
	}

	/**
	 * Keeps plate, make and model; clears body type and the four later selections with their
	 * codes.
	 */
	public static void removePrefFromBodyType() {

		SharedPreferences.Editor editor =  get().edit();

		editor.remove(BODY_TYPE);
		editor.remove(DERIVATIVE);
		editor.remove(FUEL_TYPE);
		editor.remove(TRANSMISSION);
		editor.remove(ENGINE_SIZE);

		editor.remove(BODY_TYPE_CODE);
		editor.remove(DERIVATIVE_CODE);
		editor.remove(FUEL_TYPE_CODE);
		editor.remove(TRANSMISSION_CODE);
		editor.remove(ENGINE_SIZE_CODE);
		editor.remove(AVG_MILEAGE);
		editor.commit();
	}

	/**
	 * Keeps everything up to body type; clears derivative, fuel type, transmission and engine
	 * size.
	 */
	public static void removePrefFromDerivative() {

		SharedPreferences.Editor editor =  get().edit();

		editor.remove(DERIVATIVE);
		editor.remove(FUEL_TYPE);
		editor.remove(TRANSMISSION);
		editor.remove(ENGINE_SIZE);

		editor.remove(DERIVATIVE_CODE);
		editor.remove(FUEL_TYPE_CODE);
		editor.remove(TRANSMISSION_CODE);
		editor.remove(ENGINE_SIZE_CODE);
		editor.remove(AVG_MILEAGE);
		editor.commit();
	}

	/**
	 * Clears only the last three selections in the chain and their codes, plus the average
	 * mileage.
	 */
	public static void removePrefFromFuelType() {

		SharedPreferences.Editor editor =  get().edit();

		editor.remove(FUEL_TYPE);
		editor.remove(TRANSMISSION);
		editor.remove(ENGINE_SIZE);

		editor.remove(FUEL_TYPE_CODE);
		editor.remove(TRANSMISSION_CODE);
		editor.remove(ENGINE_SIZE_CODE);
		editor.remove(AVG_MILEAGE);
		editor.commit();
	}

	/**
	 * Leaves fuel type and earlier selections in place; only transmission and engine size are
	 * cleared.
	 */
	public static void removePrefFromTransmission() {

		SharedPreferences.Editor editor =  get().edit();

		editor.remove(TRANSMISSION);
		editor.remove(ENGINE_SIZE);

		editor.remove(TRANSMISSION_CODE);
		editor.remove(ENGINE_SIZE_CODE);
		editor.remove(AVG_MILEAGE);
		editor.commit();
	}

	/**
	 * The last level of the cascade: only the engine size name and code, plus the average mileage,
	 * are removed.
	 */
	public static void removePrefFromEngineSize() {

		SharedPreferences.Editor editor =  get().edit();

		editor.remove(ENGINE_SIZE);
		editor.remove(ENGINE_SIZE_CODE);
		editor.remove(AVG_MILEAGE);
		editor.commit();
	}

	/**
	 * Clears session and screen state in one commit: login flags, the stored vehicle and
	 * price-history beans, screen markers, the price-history load flags, local distance, the
	 * summary date and the average mileage. Keys not listed, such as USER_DETAIL, LOGIN_DATE, the
	 * postcode, the default distance and the vehicle selections, keep their values.
	 */
	public static void removeLoginCredentials() {

		SharedPreferences.Editor editor =  get().edit();

		editor.remove(IS_LOGIN);
		editor.remove(IS_LOGIN_REQUEST_RUNNING);
		editor.remove(VEHICLE_BEAN);
		editor.remove(IS_SUMMARY);
		editor.remove(PRICE_HISTORY_BEAN);
		editor.remove(IS_FROM);
		editor.remove(IS_SALE_PRICE_HISTORY_LOAD);
		editor.remove(IS_SOLD_PRICE_HISTORY_LOAD);
		// Only the local distance is cleared here; getLocalDistance() then returns its "50"
		// default, while the separately stored default distance keeps its value.
		editor.remove(LOCAL_DISTANCE);
		editor.remove(SUMMARY_DATE);
		editor.remove(IS_SALE);
		editor.remove(AVG_MILEAGE);
		editor.commit();

	}

	public static boolean setGpsType(boolean useGps) {
		return get().edit().putBoolean(USE_GPS, useGps).commit();
	}

	public static boolean getGpsType() {

		// Unlike the other boolean flags, this one defaults to true, so GPS is treated as enabled
		// until setGpsType(false) has been committed.
		return get().getBoolean(USE_GPS, true);
	}

	public static boolean setPostcode(String postcode) {
		return get().edit().putString(POSTCODE, postcode).commit();
	}

	public static String getPostcode() {

		// Null when no postcode has been saved; callers must check for null before using it.
		return get().getString(POSTCODE, null);
	}

	public static boolean setDistance(String distance) {
		return get().edit().putString(DEFAULT_DISTANCE, distance).commit();
	}

	public static String getDistance() {

		// Both distance getters default to the string "50", so callers parsing the value as a
		// number get 50 until a value is set.
		return get().getString(DEFAULT_DISTANCE, "50");
	}

	public static boolean setLocalDistance(String localDistance) {
		return get().edit().putString(LOCAL_DISTANCE, localDistance).commit();
	}

	public static String getLocalDistance() {

		return get().getString(LOCAL_DISTANCE, "50");
	}

	public static boolean setSortKeyword(String sortKeyword) {
		return get().edit().putString(SORT_KEYWORD, sortKeyword).commit();
	}

	public static String getSortKeyword() {

		// The default is built at read time from two string resources joined by "-", giving the
		// spot-price label, then "-", then the ascending label. It follows the device language,
		// while a stored keyword is returned exactly as saved.
		return get().getString(
				SORT_KEYWORD,
				GlassRadarApp.getAppContext().getString(R.string.str_spot_price) + "-"
						+ GlassRadarApp.getAppContext().getString(R.string.str_ascending));
	}

	public static boolean setSortStatus(Hashtable<String, Boolean> status)
			throws IOException {
		// The whole table is serialized into one string, so updating one entry means reading the
		// table, changing it and saving it back.
		return get().edit()
				.putString(STATUS_SORT, ObjectSerializer.serialize(status)).commit();
	}

	@SuppressWarnings("unchecked")
	public static Hashtable<String, Boolean> getSortStatus() throws ClassNotFoundException,
			IOException {

		// Like the other object getters, a missing key is read through the serialized-null
		// default; the unchecked cast does not verify the key and value types.
		return (Hashtable<String, Boolean>) ObjectSerializer.deserialize(get()
				.getString(STATUS_SORT, ObjectSerializer.serialize(null)));
	}

	public static boolean setSalePriceHistryLoad(boolean status) {
		// Cleared by removeLoginCredentials together with the sold-history flag, so both reload
		// flags return false after that call.
		return get().edit().putBoolean(IS_SALE_PRICE_HISTORY_LOAD, status).commit();
	}

	public static boolean getSalePriceHistryLoad() {

		return get().getBoolean(IS_SALE_PRICE_HISTORY_LOAD, false);
	}

	public static boolean setSoldPriceHistryLoad(boolean status) {
		return get().edit().putBoolean(IS_SOLD_PRICE_HISTORY_LOAD, status).commit();
	}

	public static boolean getSoldPriceHistryLoad() {

		return get().getBoolean(IS_SOLD_PRICE_HISTORY_LOAD, false);
	}

}
