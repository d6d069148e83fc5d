/*
 * Turns JSON response texts about vehicle valuations, spot prices, selling times, on-sale
 * advertisements and price histories into VehicleBean, OnSaleVehicleBean and PriceHistoryBean
 * objects. Each parser builds an org.json tree from the response and walks nested keys named by
 * the constants in the private inner classes, mostly copying a value only when its key is present
 * and not JSON null. Five of the parsers treat a present, null errorMessageField as success and
 * otherwise return the error text in place of the result, so callers must check the runtime type
 * of the Object they get back. Some results depend on values read from Preferences (the stored
 * average mileage picks the trade value, the screen name decides whether a spot price is stored),
 * so those must be set before parsing. The class keeps no state between calls.
 */
package com.telvito.live.android.glassradar.json.helper;

import com.telvito.live.android.glassradar.beans.OnSaleVehicleBean;
import com.telvito.live.android.glassradar.beans.PriceHistoryBean;
import com.telvito.live.android.glassradar.beans.VehicleBean;
import com.telvito.live.android.glassradar.utils.AppConstants;
import com.telvito.live.android.glassradar.utils.Preferences;
import com.valnerix.AndroidLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {

	/**
	 * Log tag passed to every logging call in the catch blocks below.
	 */
	private static final String TAG = JSONHelper.class.getSimpleName();

	// ---- Get VRM Valuation Info response parsing --------

	private class GET_VRM_VALUATION {
		/**
		 * JSON key names for the VRM valuation response; as compile-time String constants they are
		 * allowed as static members of this non-static inner class.
		 */
		public static final String ITEMSFIELD = "itemsField";
		public static final String QUALIFIEDMODELCODEFIELD = "qualifiedModelCodeField";
		public static final String VEHICLEDETAILSFIELD = "vehicleDetailsField";
		public static final String MANUFACTURERFIELD = "manufacturerField";
		public static final String MODELDESCRIPTIONFIELD = "modelDescriptionField";
		public static final String VARIANTFIELD = "variantField";
		public static final String TOTALVALUATIONSFIELD = "totalValuationsField";
		public static final String TRADEVALUEFIELD = "tradeValueField";
		public static final String EDITIONDATE = "editionDate";
		public static final String DESCRIPTIONFIELD = "descriptionField";
		public static final String BODYTYPEFIELD = "bodyTypeField";
		public static final String DOORSFIELD = "doorsField";
		public static final String ENGINECAPACITYFIELD = "engineCapacityField";
		public static final String TRANSMISSIONDESCRIPTIONFIELD = "transmissionDescriptionField";
		public static final String DATEOFREGISTRATIONFIELD = "dateOfRegistrationField";
		public static final String STARTDATEFIELD = "startDateField";
		public static final String ENDDATEFIELD = "endDateField";
		public static final String AVERAGEMILEAGEFIELD = "averageMileageField";
		public static final String YEAROFMANUFACTUREFIELD = "yearOfManufactureField";
		public static final String REGISTRATIONNUMBERFIELD = "registrationNumberField";
		public static final String MODELFIELD = "modelField";
		public static final String GLASSCODEFIELD = "glassCodeField";
		public static final String BASICRESIDUALVALUESFIELD = "basicResidualValuesField";
	}

	/**
	 * This method is used for parse the Get VRM Valuation Info response.
	 * 
	 * @param response
	 * @return
	 */
	public static ArrayList<VehicleBean> parseGETVRMValuation(String response) {

		// The list is created before the try so that a failure still returns a list: empty if
		// parsing fails before the first item, otherwise holding the items completed before the
		// failure.
		ArrayList<VehicleBean> vehicleList = new ArrayList<VehicleBean>();

		try {
			// A response that is not a JSON object throws JSONException here, which is caught
			// below.
			JSONObject jObj = new JSONObject(response);

			// Unlike the opt calls used elsewhere, getJSONArray throws when itemsField is missing
			// or is not an array, so such a response yields an empty list.
			JSONArray jArr = jObj.getJSONArray(GET_VRM_VALUATION.ITEMSFIELD);

			for (int i = 0; i < jArr.length(); i++) {

				VehicleBean vehicleBean = new VehicleBean();

				// Most descriptive fields live in the nested vehicleDetailsField object; the model
				// code, average mileage and trade values sit on the item itself, and the edition
				// date on the top-level object.
				JSONObject jItemField = jArr.getJSONObject(i).optJSONObject(
						GET_VRM_VALUATION.VEHICLEDETAILSFIELD);

				// The same qualified model code is stored twice: as the glass car code here and as
				// the nat car code further down.
				vehicleBean.setGlassCarCode(jArr.getJSONObject(i).optString(
						GET_VRM_VALUATION.QUALIFIEDMODELCODEFIELD));

				vehicleBean.setMake(jItemField
						.optString(GET_VRM_VALUATION.MANUFACTURERFIELD));

				vehicleBean.setModel(jItemField
						.optString(GET_VRM_VALUATION.MODELDESCRIPTIONFIELD));

				vehicleBean.setDescription(jItemField
						.optString(GET_VRM_VALUATION.DESCRIPTIONFIELD));

				vehicleBean.setVariant(jItemField
						.optString(GET_VRM_VALUATION.VARIANTFIELD));

				vehicleBean.setBodyType(jItemField
						.optString(GET_VRM_VALUATION.BODYTYPEFIELD));

				vehicleBean.setDoors(jItemField
						.optString(GET_VRM_VALUATION.DOORSFIELD));

				vehicleBean.setEngineCapacity(jItemField
						.optString(GET_VRM_VALUATION.ENGINECAPACITYFIELD));

				vehicleBean
						.setTransmissionDescription(jItemField
								.optString(GET_VRM_VALUATION.TRANSMISSIONDESCRIPTIONFIELD));

				vehicleBean.setRegistrationDate(jItemField
						.optString(GET_VRM_VALUATION.DATEOFREGISTRATIONFIELD));

				vehicleBean.setStartDate(jItemField
						.optString(GET_VRM_VALUATION.STARTDATEFIELD));

				vehicleBean.setEndDate(jItemField
						.optString(GET_VRM_VALUATION.ENDDATEFIELD));

				// Average mileage is read from the item, not from its vehicle details.
				vehicleBean
						.setAverageMileage(jArr.getJSONObject(i).optString(
								GET_VRM_VALUATION.AVERAGEMILEAGEFIELD));

				vehicleBean.setYearOfManufacturer(jItemField
						.optString(GET_VRM_VALUATION.YEAROFMANUFACTUREFIELD));

				vehicleBean.setNatCarCode(jArr.getJSONObject(i).optString(
						GET_VRM_VALUATION.QUALIFIEDMODELCODEFIELD));

				// Every item gets the same trade price date, taken from the response root rather
				// than from the item.
				vehicleBean.setTradePriceDate(jObj
						.optString(GET_VRM_VALUATION.EDITIONDATE));

				vehicleBean.setRegistrationNo(jItemField
						.optString(GET_VRM_VALUATION.REGISTRATIONNUMBERFIELD));

				vehicleBean.setModelField(jItemField
						.optString(GET_VRM_VALUATION.MODELFIELD));

				vehicleBean.setGlassCode(jItemField
						.optString(GET_VRM_VALUATION.GLASSCODEFIELD));

				// Zero average mileage uses the basic residual trade value,
				// otherwise the total valuation trade value
				if (Integer.parseInt(Preferences.getAvgMileage()) == 0) {

					// The stored mileage is parsed again for each item; with 0 the
					// basicResidualValuesField trade value is used, with 12000 the
					// totalValuationsField one. A stored value that is not an integer throws
					// NumberFormatException and ends the loop.
					vehicleBean
							.setTradePrice(jArr
									.getJSONObject(i)
									.optJSONObject(
											GET_VRM_VALUATION.BASICRESIDUALVALUESFIELD)
									.optString(GET_VRM_VALUATION.TRADEVALUEFIELD));

				} else {

					vehicleBean
							.setTradePrice(jArr
									.getJSONObject(i)
									.optJSONObject(
											GET_VRM_VALUATION.TOTALVALUATIONSFIELD)
									.optString(GET_VRM_VALUATION.TRADEVALUEFIELD));
				}
				// A bean is added only after all its fields are set, so an exception earlier in
				// the iteration drops the current item.
				vehicleList.add(vehicleBean);
			}
		} catch (NumberFormatException e) {
			// NumberFormatException comes from parsing the stored mileage; every failure is only
			// logged, and the list built so far is returned.
			AndroidLog.printStackTrace(TAG, e);
		} catch (JSONException e) {
			AndroidLog.printStackTrace(TAG, e);
		} catch (Exception e) {
			AndroidLog.printStackTrace(TAG, e);
		}

		return vehicleList;
	}

	// ---------Spot Price Summary--------------

	/**
	 * This constants are being used while parsing spot price summary response
	 * 
	 */
	private class SUMMARY {

		/**
		 * Key names shared by the spot price, selling time, list and on-sale parsers;
		 * errorMessageField marks success when it is present with a null value.
		 */
		public static final String ERRORMESSAGEFIELD = "errorMessageField";
		public static final String SPOTPRICEDETAILFIELD = "spotPriceDetailField";
		public static final String CORRECTIONFIELD = "correctionField";
		public static final String VALUEFIELD = "valueField";
		public static final String AGEEFFECTFIELD = "ageEffectField";
		public static final String MILEAGEEFFECTFIELD = "mileageEffectField";
		public static final String REGIONALEFFECTFIELD = "regionalEffectField";
		public static final String STANDARDVEHICLEFIELD = "standardVehicleField";
		public static final String NATIONALASKINGPRICEFIELD = "nationalAskingPriceField";
		public static final String SELLINGTIMEFIELD = "sellingTimeField";
		public static final String AVERAGESELLINGTIMEFIELD = "averageSellingTimeField";
		public static final String CATEGORYCODEFIELD = "categoryCodeField";
		public static final String ADVERTISEMENTSFIELD = "advertisementsField";
		public static final String VEHICLEFIELD = "vehicleField";
		public static final String DESCRIPTIONFIELD = "descriptionField";
		public static final String MILEAGEFIELD = "mileageField";
		public static final String ASKINGPRICEFIELD = "askingPriceField";
		public static final String REGISTRATIONNUMBERFIELD = "registrationNumberField";
		public static final String SIMILARITYFIELD = "similarityField";
		public static final String CODEFIELD = "codeField";
		public static final String URLFIELD = "uRLField";
		public static final String DEALERFIELD = "dealerField";
		public static final String ORGANIZATIONFIELD = "organizationField";
		public static final String COMPANYNAMEFIELD = "companyNameField";
		public static final String LOCATIONFIELD = "locationField";
		public static final String REGIONIDFIELD = "regionIDField";
		public static final String DISTANCEFIELD = "distanceField";
		public static final String ADVERTISEMENTDAYSFIELD = "advertisementDaysField";
		public static final String DATAORIGINFIELD = "dataOriginField";
		public static final String AUTOVISTAASKINGPRICEFIELD = "autovistaAskingPriceField";
		public static final String REGISTRATIONFIELD = "registrationField";
		public static final String DATEFIELD = "dateField";
		public static final String IDDFIELD = "iDDField";
		public static final String MAKEFIELD = "makeField";
		public static final String MODELFIELD = "modelField";
		public static final String TYPEDESCRIPTIONFIELD = "typeDescriptionField";
		public static final String TYPEFIELD = "typeField";
		public static final String VEHICLEIDFIELD = "vehicleIDField";
	}

	/**
	 * Spot Price Summary response parsing
	 * 
	 * @param response
	 */
	public static Object parseSpotPriceResponse(VehicleBean bean,
			String response) {
		// Holds one of three results: null when no bean is given, the updated bean on success, or
		// a String carrying an error message.
		Object responseObject;

		// The four price parts start at zero, so any part missing from the response adds nothing
		// to the sum.
		Integer ageEffectField = 0;
		Integer mileageEffectField = 0;
		Integer regionalEffectField = 0;
		Integer valueField = 0;

		// With no bean there is nothing to fill, so the response is not parsed at all and null is
		// returned.
		if (bean == null)
			responseObject = bean;
		else {
			try {
				JSONObject jsonObject = new JSONObject(response);

				// Success requires errorMessageField to be present with a JSON null value; an
				// absent key is handled as an error too.
				if (jsonObject.has(SUMMARY.ERRORMESSAGEFIELD)
						&& jsonObject.isNull(SUMMARY.ERRORMESSAGEFIELD)) {

					// The instanceof check makes sure optJSONObject below returns an object; when
					// the detail is missing the bean is still returned, unchanged.
					if (jsonObject.has(SUMMARY.SPOTPRICEDETAILFIELD)
							&& !jsonObject.isNull(SUMMARY.SPOTPRICEDETAILFIELD)
							&& jsonObject.opt(SUMMARY.SPOTPRICEDETAILFIELD) instanceof JSONObject) {

						JSONObject spotPriceDetailObject = jsonObject
								.optJSONObject(SUMMARY.SPOTPRICEDETAILFIELD);

						if (spotPriceDetailObject.has(SUMMARY.CORRECTIONFIELD)
								&& !spotPriceDetailObject
										.isNull(SUMMARY.CORRECTIONFIELD)) {

							JSONObject correctionAdjustmentObject = spotPriceDetailObject
									.optJSONObject(SUMMARY.CORRECTIONFIELD);

							if (correctionAdjustmentObject
									.has(SUMMARY.AGEEFFECTFIELD)
									&& !correctionAdjustmentObject
											.isNull(SUMMARY.AGEEFFECTFIELD)) {

								// Effects arrive as text and go through Integer.parseInt; a
								// non-integer value throws NumberFormatException, which the
								// JSONException handler does not catch, so it reaches the caller.
								ageEffectField = Integer
										.parseInt(correctionAdjustmentObject
												.optString(SUMMARY.AGEEFFECTFIELD));
							}

							if (correctionAdjustmentObject
									.has(SUMMARY.MILEAGEEFFECTFIELD)
									&& !correctionAdjustmentObject
											.isNull(SUMMARY.MILEAGEEFFECTFIELD)) {
								mileageEffectField = Integer
										.parseInt(correctionAdjustmentObject
												.optString(SUMMARY.MILEAGEEFFECTFIELD));
							}

							if (correctionAdjustmentObject
									.has(SUMMARY.REGIONALEFFECTFIELD)
									&& !correctionAdjustmentObject
											.isNull(SUMMARY.REGIONALEFFECTFIELD)) {
								regionalEffectField = Integer
										.parseInt(correctionAdjustmentObject
												.optString(SUMMARY.REGIONALEFFECTFIELD));
							}
						}

						if (spotPriceDetailObject
								.has(SUMMARY.STANDARDVEHICLEFIELD)
								&& !spotPriceDetailObject
										.isNull(SUMMARY.STANDARDVEHICLEFIELD)) {

							if (spotPriceDetailObject.optJSONObject(
									SUMMARY.STANDARDVEHICLEFIELD).has(
									SUMMARY.NATIONALASKINGPRICEFIELD)
									&& !spotPriceDetailObject.optJSONObject(
											SUMMARY.STANDARDVEHICLEFIELD)
											.isNull(
													SUMMARY.NATIONALASKINGPRICEFIELD)) {

								// The base value is the nested
								// standardVehicleField.nationalAskingPriceField.valueField.
								JSONObject nationalAskingPriceField = spotPriceDetailObject
										.optJSONObject(
												SUMMARY.STANDARDVEHICLEFIELD)
										.optJSONObject(
												SUMMARY.NATIONALASKINGPRICEFIELD);

								if (nationalAskingPriceField
										.has(SUMMARY.VALUEFIELD)
										&& !nationalAskingPriceField
												.isNull(SUMMARY.VALUEFIELD)) {

									valueField = Integer
											.parseInt(nationalAskingPriceField
													.optString(SUMMARY.VALUEFIELD));
								}
							}
						}

						// The spot price is written only when the stored screen name matches one
						// of the two search screens, ignoring case; for any other screen the bean
						// is returned without it.
						if (Preferences.getScreenName().equalsIgnoreCase(
								AppConstants.SCREENS.VRM_SEARCH_SCREEN)) {

							if (Preferences.isFromHistory()) {

								// Example: value 10000, age -800, mileage -300 and regional 150
								// give the string 9050. Both history branches store this same sum.
								bean.setSpotPrice(Integer.toString(valueField
										+ ageEffectField + mileageEffectField
										+ regionalEffectField));

							} else {

								bean.setSpotPrice(Integer.toString(valueField
										+ ageEffectField + mileageEffectField
										+ regionalEffectField));
							}

						} else if (Preferences.getScreenName()
								.equalsIgnoreCase(
										AppConstants.SCREENS.SEARCH_TREE_SCREEN)) {

							// The search tree screen also stores the same sum whichever the
							// history flag.
							if (Preferences.isFromHistory()) {

								bean.setSpotPrice(Integer.toString(valueField
										+ ageEffectField + mileageEffectField
										+ regionalEffectField));

							} else {
								bean.setSpotPrice(Integer.toString(valueField
										+ ageEffectField + mileageEffectField
										+ regionalEffectField));
							}
						}
					}
					responseObject = bean;
				} else {
					// The error text is returned instead of the bean, so callers tell the outcomes
					// apart by the returned type.
					responseObject = jsonObject
							.optString(SUMMARY.ERRORMESSAGEFIELD);
				}
			} catch (JSONException e) {
				AndroidLog.e(TAG, e.getStackTrace().toString());
				// The exception message becomes the result, so a malformed response reaches the
				// caller in the same String form as a service error.
				responseObject = e.getMessage();
			}
		}
		return responseObject;
	}

	// -----Parse Average Selling Time response ----------

	/**
	 * Parse Average Selling Time response
	 * 
	 * @param response
	 */
	public static Object parseAverageSellingTimeResponse(VehicleBean bean,
			String response) {
		// Returns null for a null bean, the bean on success, or an error String, by the same
		// convention as parseSpotPriceResponse.
		Object responseObject;

		if (bean == null)
			responseObject = bean;
		else {
			try {
				JSONObject jsonObject = new JSONObject(response);

				if (jsonObject.has(SUMMARY.ERRORMESSAGEFIELD)
						&& jsonObject.isNull(SUMMARY.ERRORMESSAGEFIELD)) {

					// Only a sellingTimeField that holds an object is read; otherwise the bean
					// comes back unchanged.
					if (jsonObject.has(SUMMARY.SELLINGTIMEFIELD)
							&& !jsonObject.isNull(SUMMARY.SELLINGTIMEFIELD)
							&& jsonObject.opt(SUMMARY.SELLINGTIMEFIELD) instanceof JSONObject) {

						JSONObject jSellingTimeField = jsonObject
								.optJSONObject(SUMMARY.SELLINGTIMEFIELD);

						if (jSellingTimeField
								.has(SUMMARY.AVERAGESELLINGTIMEFIELD)
								&& !jSellingTimeField
										.isNull(SUMMARY.AVERAGESELLINGTIMEFIELD)) {

							// Both selling time values are copied as strings without parsing, so
							// no NumberFormatException can arise in this method.
							bean.setAvgSellingTime(jSellingTimeField
									.optString(SUMMARY.AVERAGESELLINGTIMEFIELD));
						}

						if (jSellingTimeField.has(SUMMARY.CATEGORYCODEFIELD)
								&& !jSellingTimeField
										.isNull(SUMMARY.CATEGORYCODEFIELD)) {

							bean.setSellingTimeCategory(jSellingTimeField
									.optString(SUMMARY.CATEGORYCODEFIELD));
						}

					}
					responseObject = bean;
				} else {
					responseObject = jsonObject
							.optString(SUMMARY.ERRORMESSAGEFIELD);
				}
			} catch (JSONException e) {
				AndroidLog.e(TAG, e.getStackTrace().toString());
				// A malformed response returns the exception message as the String result.
				responseObject = e.getMessage();
			}
		}

		return responseObject;
	}

	// ------Parse List response--------

	/**
	 * Parse List response
	 * 
	 * @param response
	 */
	public static Object parseListResponse(VehicleBean bean, String response) {
		// Reads the same sellingTimeField values into the bean as parseAverageSellingTimeResponse
		// and returns the same three kinds of result.
		Object responseObject;

		if (bean == null)
			responseObject = bean;
		else {
			try {
				JSONObject jsonObject = new JSONObject(response);

				if (jsonObject.has(SUMMARY.ERRORMESSAGEFIELD)
						&& jsonObject.isNull(SUMMARY.ERRORMESSAGEFIELD)) {

					if (jsonObject.has(SUMMARY.SELLINGTIMEFIELD)
							&& !jsonObject.isNull(SUMMARY.SELLINGTIMEFIELD)
							&& jsonObject.opt(SUMMARY.SELLINGTIMEFIELD) instanceof JSONObject) {

						JSONObject sellingTimeFieldObj = jsonObject
								.optJSONObject(SUMMARY.SELLINGTIMEFIELD);

						if (sellingTimeFieldObj
								.has(SUMMARY.AVERAGESELLINGTIMEFIELD)
								&& !sellingTimeFieldObj
										.isNull(SUMMARY.AVERAGESELLINGTIMEFIELD)) {

							bean.setAvgSellingTime(sellingTimeFieldObj
									.optString(SUMMARY.AVERAGESELLINGTIMEFIELD));

						}

						if (sellingTimeFieldObj
								.has(SUMMARY.CATEGORYCODEFIELD)
								&& !sellingTimeFieldObj
										.isNull(SUMMARY.CATEGORYCODEFIELD)) {
							bean.setSellingTimeCategory(sellingTimeFieldObj
									.optString(SUMMARY.CATEGORYCODEFIELD));

						}

					}
					// The bean is returned on success whether or not a selling time was found.
					responseObject = bean;
				} else {
					responseObject = jsonObject
							.optString(SUMMARY.ERRORMESSAGEFIELD);
				}
			} catch (JSONException e) {
				AndroidLog.e(TAG, e.getStackTrace().toString());
				responseObject = e.getMessage();
			}
		}
		return responseObject;
	}

	// -----Parse On Sale Response -----

	/**
	 * Parse On Sale Response
	 * 
	 * @param response
	 */
	public static Object parseOnSaleResponse(String response) {
		// Holds the list of advertisements on success, the error message String on a service
		// error, or null when the JSON cannot be parsed.
		Object oResult;
		try {
			JSONObject jsonObject = new JSONObject(response);

			if (jsonObject.has(SUMMARY.ERRORMESSAGEFIELD)
					&& jsonObject.isNull(SUMMARY.ERRORMESSAGEFIELD)) {

				// The list is the result even if no advertisements follow, so a success without
				// advertisementsField yields an empty list rather than null.
				ArrayList<OnSaleVehicleBean> onSaleVehicles = new ArrayList<OnSaleVehicleBean>();
				oResult = onSaleVehicles;

				if (jsonObject.has(SUMMARY.ADVERTISEMENTSFIELD)
						&& !jsonObject.isNull(SUMMARY.ADVERTISEMENTSFIELD)) {

					OnSaleVehicleBean onSaleVehicleBean;
					JSONArray advertisementsArray = jsonObject
							.optJSONArray(SUMMARY.ADVERTISEMENTSFIELD);
					JSONObject vehiclObject;
					JSONObject vehicleFieldObject;
					JSONObject iddField;
					JSONObject askingPriceField;
					JSONObject autovistaAskingPriceField;
					// Overwritten for each advertisement before it is stored.
					int nDifference = 0;

					for (int i = 0; i < advertisementsArray.length(); i++) {
						onSaleVehicleBean = new OnSaleVehicleBean();
						// getJSONObject throws if an element is not an object, which abandons the
						// whole list and makes the result null.
						vehiclObject = advertisementsArray.getJSONObject(i);
						// Reset for each advertisement so a price missing from this entry counts
						// as zero instead of carrying over the previous entry's value.
						int nAskingPrice = 0;
						int nSpotPrice = 0;

						if (vehiclObject.has(SUMMARY.VEHICLEFIELD)
								&& !vehiclObject.isNull(SUMMARY.VEHICLEFIELD)) {
							vehicleFieldObject = vehiclObject
									.optJSONObject(SUMMARY.VEHICLEFIELD);

							if (vehicleFieldObject.has(SUMMARY.VEHICLEIDFIELD)
									&& !vehicleFieldObject
											.isNull(SUMMARY.VEHICLEIDFIELD)) {

								onSaleVehicleBean
										.setVehicleId(vehicleFieldObject
												.optString(SUMMARY.VEHICLEIDFIELD));
							}

							if (vehicleFieldObject.has(SUMMARY.IDDFIELD)
									&& !vehicleFieldObject
											.isNull(SUMMARY.IDDFIELD)) {

								// iddField carries the identification data: make, model, type
								// description (stored as the description) and type (stored as the
								// nat car code).
								iddField = vehicleFieldObject
										.optJSONObject(SUMMARY.IDDFIELD);

								if (iddField.has(SUMMARY.MAKEFIELD)
										&& !iddField.isNull(SUMMARY.MAKEFIELD)) {
									onSaleVehicleBean.setMake(iddField
											.optString(SUMMARY.MAKEFIELD));
								}

								if (iddField.has(SUMMARY.MODELFIELD)
										&& !iddField.isNull(SUMMARY.MODELFIELD)) {

									onSaleVehicleBean.setModel(iddField
											.optString(SUMMARY.MODELFIELD));
								}

								if (iddField
										.has(SUMMARY.TYPEDESCRIPTIONFIELD)
										&& !iddField
												.isNull(SUMMARY.TYPEDESCRIPTIONFIELD)) {
									onSaleVehicleBean
											.setDescription(iddField
													.optString(SUMMARY.TYPEDESCRIPTIONFIELD));
								}
								if (iddField.has(SUMMARY.TYPEFIELD)
										&& !iddField.isNull(SUMMARY.TYPEFIELD)) {
									onSaleVehicleBean.setNatCarCode(iddField
											.optString(SUMMARY.TYPEFIELD));
								}
							}
							if (vehicleFieldObject
									.has(SUMMARY.DESCRIPTIONFIELD)
									&& !vehicleFieldObject
											.isNull(SUMMARY.DESCRIPTIONFIELD)) {

								// The advertisement's own description is kept apart as the
								// original description, since the description already holds the
								// type description.
								onSaleVehicleBean
										.setOriginalDescription(vehicleFieldObject
												.optString(SUMMARY.DESCRIPTIONFIELD));
							}

							if (vehicleFieldObject.has(SUMMARY.MILEAGEFIELD)
									&& !vehicleFieldObject
											.isNull(SUMMARY.MILEAGEFIELD)) {
								JSONObject mileageField = vehicleFieldObject
										.optJSONObject(SUMMARY.MILEAGEFIELD);

								if (mileageField.has(SUMMARY.VALUEFIELD)
										&& !mileageField
												.isNull(SUMMARY.VALUEFIELD)) {
									onSaleVehicleBean.setMileage(mileageField
											.optString(SUMMARY.VALUEFIELD));
								}
							}

							if (vehicleFieldObject.has(SUMMARY.ASKINGPRICEFIELD)
									&& !vehicleFieldObject
											.isNull(SUMMARY.ASKINGPRICEFIELD)) {
								askingPriceField = vehicleFieldObject
										.optJSONObject(SUMMARY.ASKINGPRICEFIELD);

								if (askingPriceField.has(SUMMARY.VALUEFIELD)
										&& !askingPriceField
												.isNull(SUMMARY.VALUEFIELD)) {

									// The asking price is read twice: as an int for the difference
									// and as a string for the bean. optInt yields 0 for a value
									// that cannot be read as a number.
									nAskingPrice = askingPriceField
											.optInt(SUMMARY.VALUEFIELD);
									onSaleVehicleBean.setAskingPrice(askingPriceField
											.optString(SUMMARY.VALUEFIELD));
								}
							}

							if (vehicleFieldObject
									.has(SUMMARY.AUTOVISTAASKINGPRICEFIELD)
									&& !vehicleFieldObject
											.isNull(SUMMARY.AUTOVISTAASKINGPRICEFIELD)) {

								autovistaAskingPriceField = vehicleFieldObject
										.optJSONObject(SUMMARY.AUTOVISTAASKINGPRICEFIELD);

								if (autovistaAskingPriceField
										.has(SUMMARY.VALUEFIELD)
										&& !autovistaAskingPriceField
												.isNull(SUMMARY.VALUEFIELD)) {
									// The autovista asking price is stored as the bean's spot
									// price and also kept as an int for the difference.
									onSaleVehicleBean.setSpotPrice(autovistaAskingPriceField
											.optString(SUMMARY.VALUEFIELD));
									nSpotPrice = autovistaAskingPriceField
											.optInt(SUMMARY.VALUEFIELD);
								}
							}

							if (vehicleFieldObject
									.has(SUMMARY.REGISTRATIONFIELD)
									&& !vehicleFieldObject
											.isNull(SUMMARY.REGISTRATIONFIELD)) {
								JSONObject registrationField = vehicleFieldObject
										.optJSONObject(SUMMARY.REGISTRATIONFIELD);

								if (registrationField
										.has(SUMMARY.REGISTRATIONNUMBERFIELD)
										&& !registrationField
												.isNull(SUMMARY.REGISTRATIONNUMBERFIELD)) {
									// Registration number and date both come from the nested
									// registrationField object.
									onSaleVehicleBean
											.setRegistrationNumber(registrationField
													.optString(SUMMARY.REGISTRATIONNUMBERFIELD));
								}

								if (registrationField.has(SUMMARY.DATEFIELD)
										&& !registrationField
												.isNull(SUMMARY.DATEFIELD)) {

									onSaleVehicleBean
											.setRegistrationDate(registrationField
													.optString(SUMMARY.DATEFIELD));
								}
							}

							if (vehicleFieldObject
									.has(SUMMARY.SIMILARITYFIELD)
									&& !vehicleFieldObject
											.isNull(SUMMARY.SIMILARITYFIELD)) {
								JSONObject similarityField = vehicleFieldObject
										.optJSONObject(SUMMARY.SIMILARITYFIELD);

								if (similarityField.has(SUMMARY.CODEFIELD)
										&& !similarityField
												.isNull(SUMMARY.CODEFIELD)) {
									// The similarity code is stored as the similarity category.
									onSaleVehicleBean
											.setSimilarityCategory(similarityField
													.optString(SUMMARY.CODEFIELD));
								}
							}

						}

						// URL, dealer, location, advertisement days and data origin sit on the
						// advertisement itself beside vehicleField, so they are read even when
						// vehicleField is missing.
						if (vehiclObject.has(SUMMARY.URLFIELD)
								&& !vehiclObject.isNull(SUMMARY.URLFIELD)) {
							onSaleVehicleBean.setAdvertisementUrl(vehiclObject
									.optString(SUMMARY.URLFIELD));
						}

						if (vehiclObject.has(SUMMARY.DEALERFIELD)
								&& !vehiclObject.isNull(SUMMARY.DEALERFIELD)) {
							JSONObject dealerField = vehiclObject
									.optJSONObject(SUMMARY.DEALERFIELD);

							if (dealerField.has(SUMMARY.ORGANIZATIONFIELD)
									&& !dealerField
											.isNull(SUMMARY.ORGANIZATIONFIELD)) {
								JSONObject organizationField = dealerField
										.optJSONObject(SUMMARY.ORGANIZATIONFIELD);

								if (organizationField
										.has(SUMMARY.COMPANYNAMEFIELD)
										&& !organizationField
												.isNull(SUMMARY.COMPANYNAMEFIELD)) {
									// The company name is nested four levels deep: dealer,
									// organization, company name, then value.
									JSONObject companyNameField = organizationField
											.optJSONObject(SUMMARY.COMPANYNAMEFIELD);

									if (companyNameField
											.has(SUMMARY.VALUEFIELD)
											&& !companyNameField
													.isNull(SUMMARY.VALUEFIELD)) {
										onSaleVehicleBean
												.setCompanyName(companyNameField
														.optString(SUMMARY.VALUEFIELD));
									}
								}
							}

						}

						if (vehiclObject.has(SUMMARY.LOCATIONFIELD)
								&& !vehiclObject.isNull(SUMMARY.LOCATIONFIELD)) {
							JSONObject locationObject = vehiclObject
									.optJSONObject(SUMMARY.LOCATIONFIELD);

							if (locationObject.has(SUMMARY.REGIONIDFIELD)
									&& !locationObject
											.isNull(SUMMARY.REGIONIDFIELD)) {
								// Region id is a plain string, while the distance is the
								// valueField of its own nested object.
								onSaleVehicleBean.setRegionId(locationObject
										.optString(SUMMARY.REGIONIDFIELD));
							}

							if (locationObject.has(SUMMARY.DISTANCEFIELD)
									&& !locationObject
											.isNull(SUMMARY.DISTANCEFIELD)) {
								JSONObject distanceFieldObject = locationObject
										.optJSONObject(SUMMARY.DISTANCEFIELD);

								if (distanceFieldObject.has(SUMMARY.VALUEFIELD)
										&& !distanceFieldObject
												.isNull(SUMMARY.VALUEFIELD)) {
									onSaleVehicleBean.setDistance(distanceFieldObject
											.optString(SUMMARY.VALUEFIELD));
								}
							}

						}

						if (vehiclObject.has(SUMMARY.ADVERTISEMENTDAYSFIELD)
								&& !vehiclObject
										.isNull(SUMMARY.ADVERTISEMENTDAYSFIELD)) {

							// The number of advertisement days is stored as the stock days.
							onSaleVehicleBean.setStockDays(vehiclObject
									.optString(SUMMARY.ADVERTISEMENTDAYSFIELD));
						}

						if (vehiclObject.has(SUMMARY.DATAORIGINFIELD)
								&& !vehiclObject.isNull(SUMMARY.DATAORIGINFIELD)) {

							onSaleVehicleBean.setDataOrigin(vehiclObject
									.optString(SUMMARY.DATAORIGINFIELD));
						}

						// Example: asking 12500 and spot 12000 give 500; a spot above the asking
						// price gives a negative value, a missing spot price gives the asking
						// price itself, and missing both gives 0.
						nDifference = nAskingPrice - nSpotPrice;
						onSaleVehicleBean.setDiffrence(Integer
								.toString(nDifference));
						onSaleVehicles.add(onSaleVehicleBean);
					}

				}
			} else {

				// Any response without a present, null errorMessageField returns the message
				// String.
				oResult = jsonObject
						.optString(SUMMARY.ERRORMESSAGEFIELD);
			}

		} catch (JSONException e) {
			AndroidLog.e(TAG, e.getStackTrace().toString());
			// A parse failure returns null here, unlike the bean parsers above, which return the
			// exception message.
			oResult = null;
		}
		return oResult;
	}

	// -----Parse Price History Response -----

	/**
	 * This constants are being used while parsing Price History response
	 * 
	 */
	private class PRICE_HISTORY {
		/**
		 * Key names for the price history response; DATEFIELD names both an entry's date object
		 * and the value inside it.
		 */
		public static final String PRICEHISTORYFIELD = "priceHistoryField";
		public static final String AMOUNTFIELD = "amountField";
		public static final String VALUEFIELD = "valueField";
		public static final String DATEFIELD = "dateField";
		public static final String CHANGEDESCRIPTIONFIELD = "changeDescriptionField";
		public static final String ERRORMESSAGEFIELD = "errorMessageField";
	}

	/**
	 * Parse Price History Response
	 * 
	 * @param response
	 */
	public static Object parsePriceHistoryResponse(String response) {
		// The result is the history list, the error message String, or null on a parse failure.
		Object oResult;
		try {
			JSONObject jsonObject = new JSONObject(response);

			if (jsonObject.has(PRICE_HISTORY.ERRORMESSAGEFIELD)
					&& jsonObject.isNull(PRICE_HISTORY.ERRORMESSAGEFIELD)) {
				// An empty list is returned on success when priceHistoryField is missing or null.
				ArrayList<PriceHistoryBean> priceHistoryList = new ArrayList<PriceHistoryBean>();
				oResult = priceHistoryList;

				if (jsonObject.has(PRICE_HISTORY.PRICEHISTORYFIELD)
						&& !jsonObject.isNull(PRICE_HISTORY.PRICEHISTORYFIELD)) {
					PriceHistoryBean priceHistoryBean;

					JSONArray priceHistoryField = jsonObject
							.optJSONArray(PRICE_HISTORY.PRICEHISTORYFIELD);
					JSONObject itemObject;

					for (int i = 0; i < priceHistoryField.length(); i++) {
						priceHistoryBean = new PriceHistoryBean();
						// Entries are read in array order, so the list keeps the order of the
						// response.
						itemObject = priceHistoryField.optJSONObject(i);

						// The price is nested as amountField.valueField; all four checks must pass
						// before the price is set.
						if (itemObject.has(PRICE_HISTORY.AMOUNTFIELD)
								&& !itemObject.isNull(PRICE_HISTORY.AMOUNTFIELD)
								&& itemObject.optJSONObject(
										PRICE_HISTORY.AMOUNTFIELD).has(
										PRICE_HISTORY.VALUEFIELD)
								&& !itemObject.optJSONObject(
										PRICE_HISTORY.AMOUNTFIELD).isNull(
										PRICE_HISTORY.VALUEFIELD)) {

							priceHistoryBean.setPrice(itemObject
									.optJSONObject(PRICE_HISTORY.AMOUNTFIELD)
									.optString(PRICE_HISTORY.VALUEFIELD));
						}

						// The date sits in a dateField object whose inner key is also dateField.
						if (itemObject.has(PRICE_HISTORY.DATEFIELD)
								&& !itemObject.isNull(PRICE_HISTORY.DATEFIELD)
								&& itemObject.optJSONObject(
										PRICE_HISTORY.DATEFIELD).has(
										PRICE_HISTORY.DATEFIELD)
								&& !itemObject.optJSONObject(
										PRICE_HISTORY.DATEFIELD).isNull(
										PRICE_HISTORY.DATEFIELD)) {
							priceHistoryBean.setDate(itemObject
									.optJSONObject(PRICE_HISTORY.DATEFIELD)
									.optString(PRICE_HISTORY.DATEFIELD));
						}

						if (itemObject.has(PRICE_HISTORY.CHANGEDESCRIPTIONFIELD)
								&& !itemObject
										.isNull(PRICE_HISTORY.CHANGEDESCRIPTIONFIELD)) {
							// The change description is a plain string on the entry itself.
							priceHistoryBean.setDescription(itemObject
									.optString(PRICE_HISTORY.CHANGEDESCRIPTIONFIELD));
						}

						// Each entry is added even if none of its fields were present, so on
						// success the list holds one bean per array element.
						priceHistoryList.add(priceHistoryBean);
					}

				}

			} else {

				oResult = jsonObject
						.optString(PRICE_HISTORY.ERRORMESSAGEFIELD);
			}

		} catch (JSONException e) {
			AndroidLog.e(TAG, e.getStackTrace().toString());
			oResult = null;
		}
		return oResult;
	}

	/**
	 * This constants are being used while parsing Get Valuation response.
	 * 
	 */

	private class GET_VALUATION {
		/**
		 * Key names for the valuation array response; YEARFIELD and MONTHFIELD are read from both
		 * the data issue date object and the registration date object.
		 */
		public static final String MILEAGEADJUSTMENTVALUEFIELD = "mileageAdjustmentValueField";
		public static final String TRADEAMOUNTFIELD = "tradeAmountField";
		public static final String TOTALVALUATIONFIELD = "totalValuationField";
		public static final String AVERAGEMILEAGEFIELD = "averageMileageField";
		public static final String ETGDATAISSUEDONFIELD = "eTGdataIssuedOnField";
		public static final String YEARFIELD = "yearField";
		public static final String MONTHFIELD = "monthField";
		public static final String REGISTRATIONDATEFIELD = "registrationDateField";
	}

	/**
	 * This method is used for parse the Get Valuation response.
	 * 
	 * @param response
	 * @return
	 */
	public static Object parseGetValuationResponse(VehicleBean bean,
			String response) {
		// The bean is updated in place and returned; a null bean comes back as null without
		// parsing, and a JSONException also returns null.
		try {

			if (bean != null) {

				// Both trade amounts default to zero when their objects or values are absent.
				int totalTradeAmmountFiled = 0;
				int mileageTradeAmmountFiled = 0;

				String tradPriceDate = "";
				String registrationDate = "";

				// The response is a JSON array and only its first element is read; later elements
				// are ignored.
				JSONArray valuationArray = new JSONArray(response);

				JSONObject jValuation = valuationArray.optJSONObject(0);

				if (jValuation.has(GET_VALUATION.AVERAGEMILEAGEFIELD)
						&& !jValuation
								.isNull(GET_VALUATION.AVERAGEMILEAGEFIELD)) {

					bean.setAverageMileage(jValuation
							.optString(GET_VALUATION.AVERAGEMILEAGEFIELD));
				}

				if (jValuation.has(GET_VALUATION.MILEAGEADJUSTMENTVALUEFIELD)
						&& !jValuation
								.isNull(GET_VALUATION.MILEAGEADJUSTMENTVALUEFIELD)) {

					JSONObject jMileageAdjustmentField = jValuation
							.optJSONObject(GET_VALUATION.MILEAGEADJUSTMENTVALUEFIELD);

					if (jMileageAdjustmentField
							.has(GET_VALUATION.TRADEAMOUNTFIELD)
							&& !jMileageAdjustmentField
									.isNull(GET_VALUATION.TRADEAMOUNTFIELD)) {

						// optInt yields 0 when the trade amount cannot be read as a number.
						mileageTradeAmmountFiled = jMileageAdjustmentField
								.optInt(GET_VALUATION.TRADEAMOUNTFIELD);
					}
				}

				if (jValuation.has(GET_VALUATION.TOTALVALUATIONFIELD)
						&& !jValuation.isNull(GET_VALUATION.TOTALVALUATIONFIELD)) {

					JSONObject jTotalValuationField = jValuation
							.optJSONObject(GET_VALUATION.TOTALVALUATIONFIELD);

					if (jTotalValuationField
							.has(GET_VALUATION.TRADEAMOUNTFIELD)
							&& !jTotalValuationField
									.isNull(GET_VALUATION.TRADEAMOUNTFIELD)) {

						totalTradeAmmountFiled = jTotalValuationField
								.optInt(GET_VALUATION.TRADEAMOUNTFIELD);
					}
				}

				// The trade price date is built as year-month-1, so year 2016 and month 3 give
				// 2016-3-1; the month is not zero-padded.
				if (jValuation.has(GET_VALUATION.ETGDATAISSUEDONFIELD)
						&& !jValuation
								.isNull(GET_VALUATION.ETGDATAISSUEDONFIELD)) {

					JSONObject jTGdataIssuedOnField = jValuation
							.optJSONObject(GET_VALUATION.ETGDATAISSUEDONFIELD);

					if (jTGdataIssuedOnField.has(GET_VALUATION.YEARFIELD)
							&& !jTGdataIssuedOnField
									.isNull(GET_VALUATION.YEARFIELD)) {

						tradPriceDate = jTGdataIssuedOnField
								.optString(GET_VALUATION.YEARFIELD);

					}

					if (jTGdataIssuedOnField.has(GET_VALUATION.MONTHFIELD)
							&& !jTGdataIssuedOnField
									.isNull(GET_VALUATION.MONTHFIELD)) {

						tradPriceDate = tradPriceDate
								+ "-"
								+ jTGdataIssuedOnField
										.optString(GET_VALUATION.MONTHFIELD);

					}

					// The day part is appended whenever the issue date object exists, even if the
					// year or month was missing.
					tradPriceDate = tradPriceDate + "-" + "1";

					bean.setTradePriceDate(tradPriceDate);

				}

				// The registration date uses the same year-month-1 form as the trade price date.
				if (jValuation.has(GET_VALUATION.REGISTRATIONDATEFIELD)
						&& !jValuation
								.isNull(GET_VALUATION.REGISTRATIONDATEFIELD)) {
					JSONObject jRegDateField = jValuation
							.optJSONObject(GET_VALUATION.REGISTRATIONDATEFIELD);

					if (jRegDateField.has(GET_VALUATION.YEARFIELD)
							&& !jRegDateField.isNull(GET_VALUATION.YEARFIELD)) {

						registrationDate = jRegDateField
								.optString(GET_VALUATION.YEARFIELD);

					}

					if (jRegDateField.has(GET_VALUATION.MONTHFIELD)
							&& !jRegDateField.isNull(GET_VALUATION.MONTHFIELD)) {
						registrationDate = registrationDate
								+ "-"
								+ jRegDateField
										.optString(GET_VALUATION.MONTHFIELD);
					}

					registrationDate = registrationDate + "-" + "1";

					bean.setRegistrationDate(registrationDate);
				}

				// The stored user mileage decides which trade amounts make up the trade price.
				String milageValue = Preferences.getVSTAvgMileage();

				int userMileage = 0;

				// An empty stored mileage counts as zero
				if (Preferences.getVSTAvgMileage().equalsIgnoreCase("")) {
					userMileage = 0;
				} else {
					// A non-integer stored value throws NumberFormatException, which the
					// JSONException handler does not catch, so it reaches the caller.
					userMileage = Integer.parseInt(milageValue);
				}

				// Example: with a total of 9000 and a mileage adjustment of 400, a zero mileage
				// stores 8600 while a positive mileage stores 9000; a negative mileage stores no
				// trade price.
				if (userMileage == 0) {

					bean.setTradePrice(Integer.toString(totalTradeAmmountFiled
							- mileageTradeAmmountFiled));

				} else if (Integer.parseInt(Preferences.getVSTAvgMileage()) > 0) {

					bean.setTradePrice(Integer.toString(totalTradeAmmountFiled));
				}

			}
		} catch (JSONException e) {
			AndroidLog.e(TAG, e.getStackTrace().toString());
			// A parse failure returns null, though fields set before the failure stay on the bean
			// object the caller still holds.
			bean = null;
		}
		return bean;
	}
}
