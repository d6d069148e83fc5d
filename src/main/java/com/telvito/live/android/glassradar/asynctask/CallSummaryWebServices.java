/*
 * Runs a vehicle's summary lookups as a chain of JSON POST requests, where each request is started
 * only after the previous response has been parsed in onTaskComplete. executeRequest first settles
 * a postcode. It takes it from the preferences, from the history entry held in the bean, or from
 * the address returned by a GPS lookup, and it opens the location screen when none is usable. On
 * the VRM search screen the chain runs spot price, average selling time, similar adverts and
 * removed adverts. The search tree screen puts a valuation in front, and a local-distance request
 * with a postcode already known starts straight at the similar adverts. The bean, progress dialog
 * and current request helper are shared by every step, and the chain ends with onLoadDataCompleted
 * or, on a parse failure or no connection, onErrorToLoadData.
 */
package com.telvito.live.android.glassradar.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.telvito.live.android.glassradar.R;
import com.telvito.live.android.glassradar.activity.LocationScreenActivity;
import com.telvito.live.android.glassradar.beans.OnSaleVehicleBean;
import com.telvito.live.android.glassradar.beans.VehicleBean;
import com.telvito.live.android.glassradar.db.GlassDBHelper;
import com.telvito.live.android.glassradar.json.helper.JSONHelper;
import com.telvito.live.android.glassradar.listener.AsyncTaskCompleteListener;
import com.telvito.live.android.glassradar.listener.GeoCodeService;
import com.telvito.live.android.glassradar.listener.WebServiceLoadCompleted;
import com.telvito.live.android.glassradar.utils.AppConstants;
import com.telvito.live.android.glassradar.utils.FlurryException;
import com.telvito.live.android.glassradar.utils.Preferences;
import com.telvito.live.android.glassradar.utils.ServiceCallHelper;
import com.telvito.live.android.glassradar.utils.Utils;
import com.valnerix.APIRequest;
import com.valnerix.AndroidLog;
import com.valnerix.ServiceResponse;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handles the chain of summary web service calls for a vehicle
 * 
 */
public class CallSummaryWebServices implements
		AsyncTaskCompleteListener<ServiceResponse> {

	/**
	 * Log tag used when saving an advert list to the database throws.
	 */
	private final String TAG = CallSummaryWebServices.class.getSimpleName();
	/**
	 * Shared by every step of the chain. The first request that needs it creates and shows it,
	 * later steps only change its message, and it is dismissed after the removed adverts finish,
	 * on a parse error, or when a step finds no connection.
	 */
	private ProgressDialog progressDialog;
	/**
	 * The vehicle being summarised. It is replaced by the parsed bean after the valuation, spot
	 * price and selling time steps, and receives the advert lists in the later steps, so it
	 * gathers every result and is what onStop hands back.
	 */
	private VehicleBean mBean;
	/**
	 * Supplies strings, connectivity checks and dialogs, and starts the location screen; it is
	 * finished when executeRequest has no bean to work on.
	 */
	private Activity mActivity;
	/**
	 * Told once per completed chain: onLoadDataCompleted with the filled bean at the end, or
	 * onErrorToLoadData when a step is offline or its response fails to parse.
	 */
	private WebServiceLoadCompleted mCallBack;
	private GlassDBHelper dbHelper;
	/**
	 * Holds the postcode lookup started by executeRequest; its result comes back through the
	 * GeoCodeService callback, after executeRequest has returned.
	 */
	private GPSCallService gpsCallService;
	/**
	 * Helper for the request in flight; each step replaces it with a new one, so getStatus and
	 * onStop only ever see the latest request of the chain.
	 */
	private ServiceCallHelper callHelper;
	/**
	 * Set by each executeRequest call and read again when the selling time step completes and by
	 * the removed adverts request, choosing between the local and the general distance preference.
	 */
	private boolean isLocalDistance = false;
	
	/**
	 * Constructor
	 * 
	 * @param activity
	 *            - instance of {@link Activity}
	 * @param vehicleBean
	 *            - instance of {@link VehicleBean}
	 * @param callback
	 *            {@link WebServiceLoadCompleted}
	 */
	public CallSummaryWebServices(Activity activity, VehicleBean vehicleBean,
			WebServiceLoadCompleted callback) {
		mActivity = activity;
		mBean = vehicleBean;
		mCallBack = callback;
		// Created up front so the similar and removed advert lists can be written to the database
		// as their responses arrive.
		dbHelper = new GlassDBHelper(mActivity);
	}

	/**
	 * To check whether {@link AsyncTask} is running or not.
	 * @return instance of Status
	 */
	public AsyncTask.Status getStatus() {
		// Before any request has been started there is no helper, so the chain is reported as
		// FINISHED rather than PENDING.
		if (callHelper != null) {
			return callHelper.getStatus();
		}
		return AsyncTask.Status.FINISHED;
	}

	/**
	 * Stop {@link AsyncTask}
	 * @return instance of {@link VehicleBean}
	 */
	public VehicleBean onStop() {
		// Only a request still running is paused; when the chain has finished or never began there
		// is nothing to stop and the bean is simply returned.
		if (callHelper != null && callHelper.getStatus() == AsyncTask.Status.RUNNING) {
			if (progressDialog != null && progressDialog.isShowing()
					&& !mActivity.isFinishing()) {
				progressDialog.dismiss();
			}
			callHelper.onPause();
		}
		// The bean carries every result parsed so far, so a caller stopping mid-chain, for example
		// after the valuation, still gets that valuation back.
		return mBean;
	}

	/**
	 * Starts the summary web service chain, resolving the postcode first if needed
	 */
	public void executeRequest(boolean isLocalDistance) {
		// Stored in the field too, because the selling time completion and the removed adverts
		// request read it after this call has returned.
		this.isLocalDistance = isLocalDistance; 
		// Without an activity or a bean nothing is requested and the else branch closes the
		// activity instead.
		if(mActivity != null && mBean != null) {
			// Outside history mode the postcode lives in the preferences; in history mode it lives
			// in the bean's own useGps and postcode fields, handled by the else branch.
			if (!Preferences.isFromHistory()) {
				// Postcode already stored in preferences
				if ((Preferences.getGpsType() == false && Preferences.getPostcode() != null && !Preferences
						.getPostcode().equalsIgnoreCase(""))
						|| (Preferences.getGpsType() == true
								&& Preferences.getPostcode() != null && !Preferences
								.getPostcode().equalsIgnoreCase(""))) {
	
					// Both halves of the enclosing test reduce to a non-null, non-empty stored
					// postcode, whatever the GPS type. A GPS-type postcode is marked on the bean
					// with useGps "0" and a hand-entered one with "1"; the postcode itself is
					// copied either way so the request methods can send it.
					if (Preferences.getGpsType() == true) {
						mBean.setUseGps("0");
						mBean.setCustomPostCode(Preferences.getPostcode());
					} else {
						mBean.setUseGps("1");
						mBean.setCustomPostCode(Preferences.getPostcode());
					}
					
					// The screen name picks the chain: the VRM search screen starts at the spot
					// price, the search tree screen at the valuation. A local-distance request on
					// either screen goes straight to the similar adverts, using whatever spot
					// price the bean already holds as the asking price. Any other screen name
					// starts nothing.
					if(Preferences.getScreenName().equalsIgnoreCase(AppConstants.SCREENS.VRM_SEARCH_SCREEN)) {
						if(isLocalDistance) {
							calllistSimilarAdvertisements(isLocalDistance);
						} else {
							callGetOwnVehicleSpotPrice();
						}
					} else if(Preferences.getScreenName().equalsIgnoreCase(AppConstants.SCREENS.SEARCH_TREE_SCREEN)) {
						if(isLocalDistance) {
							calllistSimilarAdvertisements(isLocalDistance);
						} else {
							callGetValuation();
						}
					}
				} else if ((Preferences.getGpsType() == false && Preferences
						.getPostcode() == null)
						|| (Preferences.getGpsType() == true && Preferences
								.getPostcode() == null)) {
					// No postcode stored yet
					gpsCallService = new GPSCallService(mActivity,
							new GeoCodeService() {
	
								// Runs when the location lookup reports back. A usable postcode is
								// saved to the preferences as a GPS postcode and starts the full
								// chain for the screen; each failure shows an alert whose OK opens
								// the location screen and reports the coordinates to Flurry. If
								// both the address and the location are null, nothing happens at
								// all.
								@Override
								public void onGeoCodeLoadCompleted(
										String address, final Location currentLocation) {
	
									if (address != null
											&& !address.equalsIgnoreCase("")) {
										// The returned address is normalised by insertSpace before
										// it is judged as a postcode, e.g. "SW1A1AA" becomes "SW1A
										// 1AA"; the cast holds because every branch of insertSpace
										// returns a String.
										String mPostcode = (String) insertSpace(address);
	
										// Together these tests require a non-null, non-empty
										// postcode; an empty one falls through to the manual-entry
										// alert further down.
										if (mPostcode != null
												&& (mPostcode == null || mPostcode
														.length() != 0)) {
	
											// Length is measured after the space has been
											// inserted, so "A11AA" becomes "A1 1AA" (six
											// characters) and passes, while "A1AA" becomes "A 1AA"
											// (five) and is rejected here.
											if (mPostcode != null
													&& mPostcode.length() < 6) {
												// Open alert dialog if postcode
												// length is less than 6
												// characters
												Utils.displayAlertDialog(
														mActivity,
														mActivity
																.getString(R.string.str_error),
														mActivity
																.getString(R.string.str_postcode_error),
														mActivity
																.getString(R.string.str_ok),
														null,
														new DialogInterface.OnClickListener() {
	
															@Override
															public void onClick(
															DialogInterface dialog,
															int which) {
																dialog.dismiss();
																// Closing the alert opens the location screen, which
																// also clears the stored postcode so the user can
																// type one in.
																callLoacationScreen();
															}
														}, null);
	
												// The coordinates are put into the Flurry error so a
												// failed postcode lookup can be tied to the position
												// that produced it.
												String errorMessage = "Latitude:- "
														+ currentLocation.getLatitude()
														+ " and Logitude:- "
														+ currentLocation
																.getLongitude()
														+ " failed to calculate postcode";
												FlurryAgent
														.onError(
																AppConstants.FLURRY_KEYS.LOCATION_ERROR,
																errorMessage,
																new FlurryException(
																		errorMessage));
												// If postcode is fine against length
											} else if (!Utils
													.valid_postcode(mPostcode)) {
													// Reached when the postcode is long enough but
													// Utils.valid_postcode rejects it; only the alert
													// text differs, the outcome is the same location
													// screen and Flurry report.
													Utils.displayAlertDialog(
														mActivity,
														mActivity
																.getString(R.string.str_error),
														mActivity
																.getString(R.string.str_postcodeValid_error),
														mActivity
																.getString(R.string.str_ok),
														null,
														new DialogInterface.OnClickListener() {
	
															@Override
															public void onClick(
															DialogInterface dialog,
															int which) {
																dialog.dismiss();
																callLoacationScreen();
															}
														}, null);
	
												String errorMessage = "Latitude:- "
														+ currentLocation.getLatitude()
														+ " and Logitude:- "
														+ currentLocation
																.getLongitude()
														+ " failed to calculate postcode";
												FlurryAgent
														.onError(
																AppConstants.FLURRY_KEYS.LOCATION_ERROR,
																errorMessage,
																new FlurryException(
																		errorMessage));
											} else {
	
												// Storing the postcode as a GPS postcode means later
												// executeRequest calls take the stored-postcode
												// branch and skip the lookup.
												Preferences.setGpsType(true);
												Preferences.setPostcode(mPostcode);
	
												if (Preferences.getGpsType() == true) {
													mBean.setUseGps("0");
													mBean.setCustomPostCode(Preferences.getPostcode());
												} else {
													mBean.setUseGps("1");
													mBean.setCustomPostCode(Preferences.getPostcode());
												}
	
												// Unlike the stored-postcode branch, this path
												// starts the full chain for the screen even when
												// isLocalDistance was requested.
												if(Preferences.getScreenName().equalsIgnoreCase(AppConstants.SCREENS.VRM_SEARCH_SCREEN)) {
													callGetOwnVehicleSpotPrice();
												} else if(Preferences.getScreenName().equalsIgnoreCase(AppConstants.SCREENS.SEARCH_TREE_SCREEN)) {
													callGetValuation();
												}
											}
										} else {
											// If geocoder fails to calculate postcode
											// from lat long
											Utils.displayAlertDialog(
													mActivity,
													mActivity
															.getString(R.string.str_error),
													mActivity
															.getString(R.string.str_postCodeManually_error),
													mActivity
															.getString(R.string.str_ok),
													null,
													new DialogInterface.OnClickListener() {
	
														@Override
														public void onClick(
														DialogInterface dialog,
														int which) {
															dialog.dismiss();
															callLoacationScreen();
														}
													}, null);
	
											// This path covers an address that yields an empty
											// postcode; the alert asks for manual entry instead of
											// reporting a bad format.
											String errorMessage = "Latitude:- "
													+ currentLocation.getLatitude()
													+ " and Logitude:- "
													+ currentLocation.getLongitude()
													+ " failed to calculate postcode";
											FlurryAgent
													.onError(
															AppConstants.FLURRY_KEYS.LOCATION_ERROR,
															errorMessage,
															new FlurryException(
																	errorMessage));
	
										}
	
									} else if (currentLocation != null) {
	
										// If geocoder fails to calculate postcode
										// from lat long
										Utils.displayAlertDialog(
												mActivity,
												mActivity
														.getString(R.string.str_error),
												mActivity
														.getString(R.string.str_postCodeManually_error),
												mActivity
														.getString(R.string.str_ok),
												null,
												new DialogInterface.OnClickListener() {
	
													@Override
													public void onClick(
													DialogInterface dialog,
													int which) {
														dialog.dismiss();
														callLoacationScreen();
													}
												}, null);
	
										String errorMessage = "Latitude:- "
												+ currentLocation.getLatitude()
												+ " and Logitude:- "
												+ currentLocation.getLongitude()
												+ " failed to calculate postcode";
										FlurryAgent
												.onError(
														AppConstants.FLURRY_KEYS.LOCATION_ERROR,
														errorMessage,
														new FlurryException(
																errorMessage));
	
									}
	
								}
							});
	
					// A GPS-type setting starts the location lookup, whose result arrives in the
					// callback above; otherwise the user is sent to type a postcode. A stored
					// postcode that is empty but not null matches neither branch above, so nothing
					// is requested.
					if (Preferences.getGpsType() == true) {
						gpsCallService.getPostCode();
					} else {
						callLoacationScreen();
					}
				}
			} else {
				// History mode: the bean's own fields take the place of the preferences. The test
				// passes for useGps "0" or "1" with a non-empty postcode, and the chain is then
				// picked exactly as in the preferences branch.
				if (mBean.getUseGps().equals("0")
						&& mBean.getCustomPostCode() != null
						&& !mBean.getCustomPostCode().equals("")
						|| (mBean.getUseGps().equals("1")
								&& mBean.getCustomPostCode() != null && !mBean
								.getCustomPostCode().equals(""))) {
					// Postcode already stored in the history entry
					if(Preferences.getScreenName().equalsIgnoreCase(AppConstants.SCREENS.VRM_SEARCH_SCREEN)) {
						if(isLocalDistance) {
							calllistSimilarAdvertisements(isLocalDistance);
						} else {
							callGetOwnVehicleSpotPrice();
						}
					} else if(Preferences.getScreenName().equalsIgnoreCase(AppConstants.SCREENS.SEARCH_TREE_SCREEN)) {
						if(isLocalDistance) {
							calllistSimilarAdvertisements(isLocalDistance);
						} else {
							callGetValuation();
						}
					}
				} else if (!mBean.getUseGps().equals("0")
						&& mBean.getCustomPostCode() == null
						|| (mBean.getUseGps().equals("0") && mBean
								.getCustomPostCode() == null)) {
					// No postcode stored in the history entry
					gpsCallService = new GPSCallService(mActivity,
							new GeoCodeService() {
	
								// Same postcode checks as the preferences callback, but an
								// accepted postcode is written only into the bean, leaving the
								// preferences untouched, and the full chain again starts whatever
								// isLocalDistance holds.
								@Override
								public void onGeoCodeLoadCompleted(
										String address, final Location currentLocation) {
	
									if (address != null
											&& !address.equalsIgnoreCase("")) {
										String mPostcode = (String) insertSpace(address);
	
										if (mPostcode != null
												&& (mPostcode == null || mPostcode
														.length() != 0)) {
	
											if (mPostcode != null
													&& mPostcode.length() < 6) {
												// Open alert dialog if postcode
												// length is less than 6
												// characters
												Utils.displayAlertDialog(
														mActivity,
														mActivity
																.getString(R.string.str_error),
														mActivity
																.getString(R.string.str_postcode_error),
														mActivity
																.getString(R.string.str_ok),
														null,
														new DialogInterface.OnClickListener() {
	
															@Override
															public void onClick(
															DialogInterface dialog,
															int which) {
																dialog.dismiss();
																callLoacationScreen();
															}
														}, null);
	
												String errorMessage = "Latitude:- "
														+ currentLocation.getLatitude()
														+ " and Logitude:- "
														+ currentLocation
																.getLongitude()
														+ " failed to calculate postcode";
												FlurryAgent
														.onError(
																AppConstants.FLURRY_KEYS.LOCATION_ERROR,
																errorMessage,
																new FlurryException(
																		errorMessage));
												// If postcode is fine against length
											} else if (!Utils
													.valid_postcode(mPostcode)) {
													Utils.displayAlertDialog(
														mActivity,
														mActivity
																.getString(R.string.str_error),
														mActivity
																.getString(R.string.str_postcodeValid_error),
														mActivity
																.getString(R.string.str_ok),
														null,
														new DialogInterface.OnClickListener() {
	
															@Override
															public void onClick(
															DialogInterface dialog,
															int which) {
																dialog.dismiss();
																callLoacationScreen();
															}
														}, null);
	
												String errorMessage = "Latitude:- "
														+ currentLocation.getLatitude()
														+ " and Logitude:- "
														+ currentLocation
																.getLongitude()
														+ " failed to calculate postcode";
												FlurryAgent
														.onError(
																AppConstants.FLURRY_KEYS.LOCATION_ERROR,
																errorMessage,
																new FlurryException(
																		errorMessage));
											} else {
	
												// useGps "0" labels the postcode as GPS-derived,
												// matching how the preferences branch marks a GPS
												// postcode on the bean.
												mBean.setUseGps("0");
												mBean.setCustomPostCode(mPostcode);
	
												if(Preferences.getScreenName().equalsIgnoreCase(AppConstants.SCREENS.VRM_SEARCH_SCREEN)) {
													callGetOwnVehicleSpotPrice();
												} else if(Preferences.getScreenName().equalsIgnoreCase(AppConstants.SCREENS.SEARCH_TREE_SCREEN)) {
													callGetValuation();
												}
											}
										} else {
											// If geocoder fails to calculate postcode
											// from lat long
											Utils.displayAlertDialog(
													mActivity,
													mActivity
															.getString(R.string.str_error),
													mActivity
															.getString(R.string.str_postCodeManually_error),
													mActivity
															.getString(R.string.str_ok),
													null,
													new DialogInterface.OnClickListener() {
	
														@Override
														public void onClick(
														DialogInterface dialog,
														int which) {
															dialog.dismiss();
															callLoacationScreen();
														}
													}, null);
	
											String errorMessage = "Latitude:- "
													+ currentLocation.getLatitude()
													+ " and Logitude:- "
													+ currentLocation.getLongitude()
													+ " failed to calculate postcode";
											FlurryAgent
													.onError(
															AppConstants.FLURRY_KEYS.LOCATION_ERROR,
															errorMessage,
															new FlurryException(
																	errorMessage));
	
										}
	
									} else if (currentLocation != null) {
	
										// If geocoder fails to calculate postcode
										// from lat long
										Utils.displayAlertDialog(
												mActivity,
												mActivity
														.getString(R.string.str_error),
												mActivity
														.getString(R.string.str_postCodeManually_error),
												mActivity
														.getString(R.string.str_ok),
												null,
												new DialogInterface.OnClickListener() {
	
													@Override
													public void onClick(
													DialogInterface dialog,
													int which) {
														dialog.dismiss();
														callLoacationScreen();
													}
												}, null);
	
										String errorMessage = "Latitude:- "
												+ currentLocation.getLatitude()
												+ " and Logitude:- "
												+ currentLocation.getLongitude()
												+ " failed to calculate postcode";
										FlurryAgent
												.onError(
														AppConstants.FLURRY_KEYS.LOCATION_ERROR,
														errorMessage,
														new FlurryException(
																errorMessage));
	
									}
	
								}
							});
	
					// This branch is entered whenever the bean has no postcode: "0" sends it to
					// the location lookup, any other value to manual entry. A non-null empty
					// postcode in the bean matches neither test above, so no request is made.
					if (mBean.getUseGps().equals("0")) {
						gpsCallService.getPostCode();
					} else {
						callLoacationScreen();
					}
				}
			}
			
			// Logged on every call that has an activity and a bean, before any lookup or request
			// has finished, so the event does not mean the summary loaded.
			Utils.generateFlurryValuationEvent(mBean);
			
		} else {
			// With no bean there is nothing to summarise, so the calling activity is closed.
			mActivity.finish();
		}
	}

	/**
	 * Open {@link LocationScreenActivity} so the user can enter a postcode
	 */
	private void callLoacationScreen() {
		// Clears the postcode in use before the location screen opens: in history mode only the
		// bean is reset to manual entry with an empty postcode, otherwise only the preferences are
		// reset.
		if (Preferences.isFromHistory()) {
			mBean.setUseGps("1");
			mBean.setCustomPostCode("");
		} else {
			// Reset the stored postcode before opening the location screen
			Preferences.setGpsType(false);
			Preferences.setPostcode(null);
		}

		// The bean is passed serialised in the extras along with ISCALLWS set to true; this object
		// hears nothing back from the location screen.
		Intent intent = new Intent(mActivity, LocationScreenActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(AppConstants.KEYS.BEAN_VEHICLE, mBean);
		bundle.putBoolean(AppConstants.KEYS.ISCALLWS, true);
		intent.putExtras(bundle);
		mActivity.startActivity(intent);
	}

	/**
	 * Insert space in postcode string
	 * 
	 * @param mPostcode
	 *            - postcode
	 * @return CharSequence - space inserted postcode string
	 */
	private CharSequence insertSpace(String mPostcode) {

		// Four or more characters without a space: the last three are split off with a space, e.g.
		// "SW1A1AA" becomes "SW1A 1AA". String.replace acts on every occurrence of that
		// three-character tail, not only the final one.
		if (mPostcode.length() >= 4 && !mPostcode.contains(" ")) {

			return mPostcode.replace(
					mPostcode.substring(mPostcode.length() - 3,
							mPostcode.length()),
					" "
							+ mPostcode.substring(mPostcode.length() - 3,
									mPostcode.length()));

		} else if (mPostcode.length() > 4 && mPostcode.contains(" ")) {

			// Longer input that already has spaces is first stripped of all of them and then split
			// the same way, so "SW1A  1AA" also ends as "SW1A 1AA".
			String newPostCode = mPostcode.replace(" ", "");

			newPostCode = newPostCode.replace(
					newPostCode.substring(newPostCode.length() - 3, newPostCode.length()),
					" "
							+ newPostCode.substring(newPostCode.length() - 3,
									newPostCode.length()));

			return newPostCode;

		} else {
			// Everything else, meaning under four characters or exactly four with a space, only
			// loses its spaces, so "AB 1" becomes "AB1".
			return mPostcode.replace(" ", "").trim();
		}
	}

	/**
	 * GetValuation web service
	 */
	private void callGetValuation() {

		// ************* Sending post request in json format *********************
		HashMap<String, Object> summaryHashMap = new HashMap<String, Object>();

		// NatCode and MakeCode identify the vehicle; unlike every other request, the valuation
		// sends no postcode and no region.
		summaryHashMap.put(SUMMARY.NATCODE, mBean.getNatCarCode());
		summaryHashMap.put(SUMMARY.MAKECODE, mBean.getMakeCode());

		// Registration date and mileage depend on the screen. The VRM screen reformats the stored
		// date to yyyy-MM-dd and reads its mileage preference; the search tree screen sends the
		// date as stored and reads the separate VST mileage preference. On any other screen
		// neither key is sent.
		if(Preferences.getScreenName().equalsIgnoreCase(AppConstants.SCREENS.VRM_SEARCH_SCREEN)) {
			summaryHashMap
					.put(SUMMARY.REGISTRATIONDATE, Utils.getFormatedDate(
							Utils.deserializeDate(mBean.getRegistrationDate()),
							"yyyy-MM-dd"));

			// History entries use the bean's own mileage unless it is "0": a mileage of "0" with
			// an average of "8500" sends "8500".
			if (Preferences.isFromHistory()) {
				if (mBean.getMileage().equals("0")) {
					summaryHashMap.put(SUMMARY.MILEAGE, mBean.getAverageMileage());
				} else {
					summaryHashMap.put(SUMMARY.MILEAGE, mBean.getMileage());
				}
			} else if (Preferences.isFromHistory() == false
					&& (Preferences.getAvgMileage().equals("") || 
							Preferences.getAvgMileage().equals("0"))) {
				// Outside history mode an empty or "0" preference counts as no figure from the
				// user, so the bean's average is sent. The ternary in the last branch can
				// therefore only return the preference itself.
				summaryHashMap.put(SUMMARY.MILEAGE, mBean.getAverageMileage());
				// user has manually updated mileage
			} else if (Preferences.isFromHistory() == false) {
				summaryHashMap.put(SUMMARY.MILEAGE,
						(Preferences.getAvgMileage().equals(""))? "0" : Preferences.getAvgMileage());
			}
		} else if(Preferences.getScreenName().equalsIgnoreCase(AppConstants.SCREENS.SEARCH_TREE_SCREEN)){
			summaryHashMap
					.put(SUMMARY.REGISTRATIONDATE, mBean.getRegistrationDate());

			if (Preferences.isFromHistory()) {
				if (mBean.getMileage().equals("0")) {
					summaryHashMap.put(SUMMARY.MILEAGE, mBean.getAverageMileage());
				} else {
					summaryHashMap.put(SUMMARY.MILEAGE, mBean.getMileage());
				}
			} else if (Preferences.isFromHistory() == false
					&& (Preferences.getVSTAvgMileage().equals("") || 
							Preferences.getVSTAvgMileage().equals("0"))) {
				summaryHashMap.put(SUMMARY.MILEAGE, mBean.getAverageMileage());
				// user has manually updated mileage
			} else if (Preferences.isFromHistory() == false) {
				summaryHashMap.put(SUMMARY.MILEAGE,
						(Preferences.getVSTAvgMileage().equals(""))? "0" :Preferences.getVSTAvgMileage());
			}
		}
		
		
		// Every valuation is requested in STANDARD calculation mode.
		summaryHashMap.put(SUMMARY.CALCULATIONMODE, "STANDARD");

		APIRequest apiRequest = new APIRequest(AppConstants.BASE_URL
				+ AppConstants.GET_VALUATION + AppConstants.METHOD);

		apiRequest.setRequestMethod(APIRequest.RequestMethod.POST);
		apiRequest.addHeader("Content-Type", "application/json");
		apiRequest.setStringEntity(summaryHashMap);

		if (Utils.isOnline(mActivity)) {
			// The valuation is always the first request on the search tree screen, so it creates a
			// fresh dialog, replacing any held in the field, which the later steps then reuse.
			progressDialog = new ProgressDialog(mActivity);
			progressDialog.setMessage("Finding your vehicle");
			progressDialog.setCancelable(false);
			progressDialog.show();

			// The method name given to the helper comes back in onTaskComplete and decides how the
			// response is parsed and which step follows.
			callHelper = new ServiceCallHelper(mActivity, apiRequest,
					AppConstants.GET_VALUATION, this, null);
			callHelper.callServiceAsyncTask(false, progressDialog);
			// Timed Flurry event keyed by the method name; onTaskComplete ends it when a response
			// with data arrives.
			FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.WS_P + AppConstants.GET_VALUATION, true);

		} else {
			// With no connection the chain stops here: any dialog from earlier steps is closed, an
			// alert is shown and the caller is told loading failed.
			if (progressDialog != null && progressDialog.isShowing()
					&& !mActivity.isFinishing()) {
				progressDialog.dismiss();
			}
			Utils.displayAlert(
					mActivity,
					mActivity.getString(R.string.str_error),
					mActivity
							.getString(R.string.str_internet_connection_error_msg));
			mCallBack.onErrorToLoadData();
		}
	}

	/**
	 * GetOwnVehicleSpotPrice web service call
	 */
	private void callGetOwnVehicleSpotPrice() {

		// ************* Sending post request in json format *********************
		HashMap<String, Object> summaryHashMap = new HashMap<String, Object>();

		// The spot price request fixes DataOrigin to OwnVehicle and RegionID to "-1"; the date and
		// mileage rules match the valuation.
		summaryHashMap.put(SUMMARY.DATAORIGIN, SUMMARY.DATAORIGIN_VALUE);
		summaryHashMap.put(SUMMARY.NATCODE, mBean.getNatCarCode());
		summaryHashMap.put(SUMMARY.REGIONID, "-1");

		if(Preferences.getScreenName().equalsIgnoreCase(AppConstants.SCREENS.VRM_SEARCH_SCREEN)) {
			summaryHashMap
					.put(SUMMARY.REGISTRATIONDATE, Utils.getFormatedDate(
							Utils.deserializeDate(mBean.getRegistrationDate()),
							"yyyy-MM-dd"));

			if (Preferences.isFromHistory()) {
				if (mBean.getMileage().equals("0")) {
					summaryHashMap.put(SUMMARY.MILEAGE, mBean.getAverageMileage());
				} else {
					summaryHashMap.put(SUMMARY.MILEAGE, mBean.getMileage());
				}
			} else if (Preferences.isFromHistory() == false
					&& (Preferences.getAvgMileage().equals("") || 
							Preferences.getAvgMileage().equals("0"))) {
				summaryHashMap.put(SUMMARY.MILEAGE, mBean.getAverageMileage());
				// user has manually updated mileage
			} else if (Preferences.isFromHistory() == false) {
				summaryHashMap.put(SUMMARY.MILEAGE,
						(Preferences.getAvgMileage().equals(""))? "0" :Preferences.getAvgMileage());
			}
		} else if(Preferences.getScreenName().equalsIgnoreCase(AppConstants.SCREENS.SEARCH_TREE_SCREEN)){
			summaryHashMap
					.put(SUMMARY.REGISTRATIONDATE, mBean.getRegistrationDate());

			if (Preferences.isFromHistory()) {
				if (mBean.getMileage().equals("0")) {
					summaryHashMap.put(SUMMARY.MILEAGE, mBean.getAverageMileage());
				} else {
					summaryHashMap.put(SUMMARY.MILEAGE, mBean.getMileage());
				}
			} else if (Preferences.isFromHistory() == false
					&& (Preferences.getVSTAvgMileage().equals("") || 
							Preferences.getVSTAvgMileage().equals("0"))) {
				summaryHashMap.put(SUMMARY.MILEAGE, mBean.getAverageMileage());
				// user has manually updated mileage
			} else if (Preferences.isFromHistory() == false) {
				summaryHashMap.put(SUMMARY.MILEAGE,
						(Preferences.getVSTAvgMileage().equals(""))? "0" :Preferences.getVSTAvgMileage());
			}
		}
		
		// The postcode comes from wherever executeRequest settled it: the bean in history mode,
		// the preferences otherwise. Every request except the valuation sends it this way.
		if (Preferences.isFromHistory()) {
			summaryHashMap.put(SUMMARY.POSTCODE,
					mBean.getCustomPostCode());
		} else {
			summaryHashMap.put(SUMMARY.POSTCODE,
					Preferences.getPostcode());
		}

		APIRequest apiRequest = new APIRequest(AppConstants.BASE_URL
				+ AppConstants.VRM_GET_OWN_VEHICLE_SPOT_PRICE
				+ AppConstants.METHOD);

		apiRequest.setRequestMethod(APIRequest.RequestMethod.POST);
		apiRequest.addHeader("Content-Type", "application/json");
		apiRequest.setStringEntity(summaryHashMap);

		if (Utils.isOnline(mActivity)) {
			
			// On the search tree screen the dialog already exists from the valuation and only its
			// message changes; on the VRM screen this is the first request, so it creates the
			// dialog.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(mActivity);
				progressDialog.setCancelable(false);
				progressDialog.setMessage("Vehicle spot price");
				progressDialog.show();
			} else {
				progressDialog.setMessage("Vehicle spot price");
				if (progressDialog != null && !progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
			
			callHelper = new ServiceCallHelper(mActivity, apiRequest,
					AppConstants.VRM_GET_OWN_VEHICLE_SPOT_PRICE, this, null);
			callHelper.callServiceAsyncTask(false, progressDialog);
			FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.WS_P + AppConstants.VRM_GET_OWN_VEHICLE_SPOT_PRICE, true);

		} else {
			if (progressDialog != null && progressDialog.isShowing()
					&& !mActivity.isFinishing()) {
				progressDialog.dismiss();
			}
			Utils.displayAlert(
					mActivity,
					mActivity.getString(R.string.str_error),
					mActivity
							.getString(R.string.str_internet_connection_error_msg));
			mCallBack.onErrorToLoadData();
		}
	}

	/**
	 * GetAverageSellingTime web service call
	 */
	private void callgetAverageSellingTime() {

		// ************* Sending post request in json format *********************
		HashMap<String, Object> summaryHashMap = new HashMap<String, Object>();

		// Same body as the spot price request apart from RegionID, which this request does not
		// send.
		summaryHashMap.put(SUMMARY.DATAORIGIN, SUMMARY.DATAORIGIN_VALUE);
		summaryHashMap.put(SUMMARY.NATCODE, mBean.getNatCarCode());

		if(Preferences.getScreenName().equalsIgnoreCase(AppConstants.SCREENS.VRM_SEARCH_SCREEN)) {
			summaryHashMap
					.put(SUMMARY.REGISTRATIONDATE, Utils.getFormatedDate(
							Utils.deserializeDate(mBean.getRegistrationDate()),
							"yyyy-MM-dd"));

			if (Preferences.isFromHistory()) {
				if (mBean.getMileage().equals("0")) {
					summaryHashMap.put(SUMMARY.MILEAGE, mBean.getAverageMileage());
				} else {
					summaryHashMap.put(SUMMARY.MILEAGE, mBean.getMileage());
				}
			} else if (Preferences.isFromHistory() == false
					&& (Preferences.getAvgMileage().equals("") || 
							Preferences.getAvgMileage().equals("0"))) {
				summaryHashMap.put(SUMMARY.MILEAGE, mBean.getAverageMileage());
				// user has manually updated mileage
			} else if (Preferences.isFromHistory() == false) {
				summaryHashMap.put(SUMMARY.MILEAGE,
						(Preferences.getAvgMileage().equals(""))? "0" :Preferences.getAvgMileage());
			}
		} else if(Preferences.getScreenName().equalsIgnoreCase(AppConstants.SCREENS.SEARCH_TREE_SCREEN)){
			summaryHashMap
					.put(SUMMARY.REGISTRATIONDATE, mBean.getRegistrationDate());

			if (Preferences.isFromHistory()) {
				if (mBean.getMileage().equals("0")) {
					summaryHashMap.put(SUMMARY.MILEAGE, mBean.getAverageMileage());
				} else {
					summaryHashMap.put(SUMMARY.MILEAGE, mBean.getMileage());
				}
			} else if (Preferences.isFromHistory() == false
					&& (Preferences.getVSTAvgMileage().equals("") || 
							Preferences.getVSTAvgMileage().equals("0"))) {
				summaryHashMap.put(SUMMARY.MILEAGE, mBean.getAverageMileage());
				// user has manually updated mileage
			} else if (Preferences.isFromHistory() == false) {
				summaryHashMap.put(SUMMARY.MILEAGE,
						(Preferences.getVSTAvgMileage().equals(""))? "0" :Preferences.getVSTAvgMileage());
			}
		}
		
		
		if (Preferences.isFromHistory()) {
			summaryHashMap.put(SUMMARY.POSTCODE,
					mBean.getCustomPostCode());
		} else {
			summaryHashMap.put(SUMMARY.POSTCODE,
					Preferences.getPostcode());
		}

		APIRequest apiRequest = new APIRequest(AppConstants.BASE_URL
				+ AppConstants.VRM_GET_AVERAGE_SELLING_TIME
				+ AppConstants.METHOD);

		apiRequest.setRequestMethod(APIRequest.RequestMethod.POST);
		apiRequest.addHeader("Content-Type", "application/json");
		apiRequest.setStringEntity(summaryHashMap);

		if (Utils.isOnline(mActivity)) {

			// This step runs only from the spot price completion, and the spot price request
			// always leaves the dialog set, so it is used here without a null check.
			progressDialog.setMessage("Average selling time");

			callHelper = new ServiceCallHelper(mActivity, apiRequest,
					AppConstants.VRM_GET_AVERAGE_SELLING_TIME, this, null);
			callHelper.callServiceAsyncTask(false, progressDialog);
			FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.WS_P + AppConstants.VRM_GET_AVERAGE_SELLING_TIME, true);

		} else {
			if (progressDialog != null && progressDialog.isShowing()
					&& !mActivity.isFinishing()) {
				progressDialog.dismiss();
			}
			Utils.displayAlert(
					mActivity,
					mActivity.getString(R.string.str_error),
					mActivity
							.getString(R.string.str_internet_connection_error_msg));
			mCallBack.onErrorToLoadData();
		}
	}

	/**
	 * ListSimilarAdvertisements call
	 */
	private void calllistSimilarAdvertisements(boolean isDistance) {

		// ************* Sending post request in json format *********************
		HashMap<String, Object> summaryHashMap = new HashMap<String, Object>();

		summaryHashMap.put(SUMMARY.NATCODE, mBean.getNatCarCode());

		if(Preferences.getScreenName().equalsIgnoreCase(AppConstants.SCREENS.VRM_SEARCH_SCREEN)) {
			summaryHashMap
					.put(SUMMARY.REGISTRATIONDATE, Utils.getFormatedDate(
							Utils.deserializeDate(mBean.getRegistrationDate()),
							"yyyy-MM-dd"));

			if (Preferences.isFromHistory()) {
				if (mBean.getMileage().equals("0")) {
					summaryHashMap.put(SUMMARY.MILEAGE, mBean.getAverageMileage());
				} else {
					summaryHashMap.put(SUMMARY.MILEAGE, mBean.getMileage());
				}
			} else if (Preferences.isFromHistory() == false
					&& (Preferences.getAvgMileage().equals("") || 
							Preferences.getAvgMileage().equals("0"))) {
				summaryHashMap.put(SUMMARY.MILEAGE, mBean.getAverageMileage());
				// user has manually updated mileage
			} else if (Preferences.isFromHistory() == false) {
				summaryHashMap.put(SUMMARY.MILEAGE,
						(Preferences.getAvgMileage().equals(""))? "0" :Preferences.getAvgMileage());
			}
		} else if(Preferences.getScreenName().equalsIgnoreCase(AppConstants.SCREENS.SEARCH_TREE_SCREEN)){
			summaryHashMap
					.put(SUMMARY.REGISTRATIONDATE, mBean.getRegistrationDate());

			if (Preferences.isFromHistory()) {
				if (mBean.getMileage().equals("0")) {
					summaryHashMap.put(SUMMARY.MILEAGE, mBean.getAverageMileage());
				} else {
					summaryHashMap.put(SUMMARY.MILEAGE, mBean.getMileage());
				}
			} else if (Preferences.isFromHistory() == false
					&& (Preferences.getVSTAvgMileage().equals("") || 
							Preferences.getVSTAvgMileage().equals("0"))) {
				summaryHashMap.put(SUMMARY.MILEAGE, mBean.getAverageMileage());
				// user has manually updated mileage
			} else if (Preferences.isFromHistory() == false) {
				summaryHashMap.put(SUMMARY.MILEAGE,
						(Preferences.getVSTAvgMileage().equals(""))? "0" :Preferences.getVSTAvgMileage());
			}
		}
		
		if (Preferences.isFromHistory()) {
			summaryHashMap.put(SUMMARY.POSTCODE,
					mBean.getCustomPostCode());
		} else {
			summaryHashMap.put(SUMMARY.POSTCODE,
					Preferences.getPostcode());
		} 

		// The asking price is the spot price stored on the bean: filled in by the spot price parse
		// in the full chain, or whatever the bean already holds when a local-distance request
		// starts here directly.
		summaryHashMap.put(SUMMARY.ASKINGPRICE, mBean.getSpotPrice());
		// isDistance chooses the local or the general distance preference; the value "UK", in any
		// letter case, is replaced by the str_999 resource string, and any other value is sent as
		// stored.
		if(isDistance) {
			summaryHashMap.put(SUMMARY.SEARCHRADIUS, (Preferences
					.getLocalDistance().equalsIgnoreCase("UK")) ? mActivity.getString(R.string.str_999)
					: Preferences.getLocalDistance());
		} else {
			summaryHashMap.put(SUMMARY.SEARCHRADIUS, (Preferences
					.getDistance().equalsIgnoreCase("UK")) ? mActivity.getString(R.string.str_999)
					: Preferences.getDistance());
		}

		// ShowHits carries the fixed SHOWHITSVALUE in both advert requests.
		summaryHashMap.put(SUMMARY.SHOWHITS, SUMMARY.SHOWHITSVALUE);

		APIRequest apiRequest = new APIRequest(AppConstants.BASE_URL
				+ AppConstants.LIST_SIMILAR_ADVERTISEMENTS
				+ AppConstants.METHOD);

		apiRequest.setRequestMethod(APIRequest.RequestMethod.POST);
		apiRequest.addHeader("Content-Type", "application/json");
		apiRequest.setStringEntity(summaryHashMap);

		if (Utils.isOnline(mActivity)) {
			
			// This can be the first request of a local-distance chain, so the dialog is created
			// when missing and otherwise reused with a new message.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(mActivity);
				progressDialog.setCancelable(false);
				progressDialog.setMessage("Similar live\nadvertisements");
				progressDialog.show();
			} else {
				progressDialog.setMessage("Similar live\nadvertisements");
				if (progressDialog != null && !progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
			
			callHelper = new ServiceCallHelper(mActivity, apiRequest,
					AppConstants.LIST_SIMILAR_ADVERTISEMENTS, this, null);
			callHelper.callServiceAsyncTask(false, progressDialog);
			FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.WS_P + AppConstants.LIST_SIMILAR_ADVERTISEMENTS, true);

		} else {
			if (progressDialog != null && progressDialog.isShowing()
					&& !mActivity.isFinishing()) {
				progressDialog.dismiss();
			}
			Utils.displayAlert(
					mActivity,
					mActivity.getString(R.string.str_error),
					mActivity
							.getString(R.string.str_internet_connection_error_msg));
			mCallBack.onErrorToLoadData();
		}

	}

	/**
	 * ListSimilarRemovedAdvertisements
	 */
	private void callListSimilarRemovedAdvertisements() {

		// ************* Sending post request in json format *********************
		HashMap<String, Object> summaryHashMap = new HashMap<String, Object>();
		

		// Built like the similar adverts body, but the radius is chosen from the isLocalDistance
		// field, which matches the flag the similar adverts request used in the same chain.
		summaryHashMap.put(SUMMARY.ASKINGPRICE, mBean.getSpotPrice());
		summaryHashMap.put(SUMMARY.NATCODE, mBean.getNatCarCode());
		
		if (Preferences.isFromHistory()) {
			summaryHashMap.put(SUMMARY.POSTCODE,
					mBean.getCustomPostCode());
		} else {
			summaryHashMap.put(SUMMARY.POSTCODE,
					Preferences.getPostcode());
		}

		if(Preferences.getScreenName().equalsIgnoreCase(AppConstants.SCREENS.VRM_SEARCH_SCREEN)) {
			summaryHashMap
					.put(SUMMARY.REGISTRATIONDATE, Utils.getFormatedDate(
							Utils.deserializeDate(mBean.getRegistrationDate()),
							"yyyy-MM-dd"));

			if (Preferences.isFromHistory()) {
				if (mBean.getMileage().equals("0")) {
					summaryHashMap.put(SUMMARY.MILEAGE, mBean.getAverageMileage());
				} else {
					summaryHashMap.put(SUMMARY.MILEAGE, mBean.getMileage());
				}
			} else if (Preferences.isFromHistory() == false
					&& (Preferences.getAvgMileage().equals("") || 
							Preferences.getAvgMileage().equals("0"))) {
				summaryHashMap.put(SUMMARY.MILEAGE, mBean.getAverageMileage());
				// user has manually updated mileage
			} else if (Preferences.isFromHistory() == false) {
				summaryHashMap.put(SUMMARY.MILEAGE,
						(Preferences.getAvgMileage().equals(""))? "0" :Preferences.getAvgMileage());
			}
		} else if(Preferences.getScreenName().equalsIgnoreCase(AppConstants.SCREENS.SEARCH_TREE_SCREEN)){
			summaryHashMap
					.put(SUMMARY.REGISTRATIONDATE, mBean.getRegistrationDate());

			if (Preferences.isFromHistory()) {
				if (mBean.getMileage().equals("0")) {
					summaryHashMap.put(SUMMARY.MILEAGE, mBean.getAverageMileage());
				} else {
					summaryHashMap.put(SUMMARY.MILEAGE, mBean.getMileage());
				}
			} else if (Preferences.isFromHistory() == false
					&& (Preferences.getVSTAvgMileage().equals("") || 
							Preferences.getVSTAvgMileage().equals("0"))) {
				summaryHashMap.put(SUMMARY.MILEAGE, mBean.getAverageMileage());
				// user has manually updated mileage
			} else if (Preferences.isFromHistory() == false) {
				summaryHashMap.put(SUMMARY.MILEAGE,
						(Preferences.getVSTAvgMileage().equals(""))? "0" :Preferences.getVSTAvgMileage());
			}
		}

		if(isLocalDistance) {
			summaryHashMap.put(SUMMARY.SEARCHRADIUS, (Preferences
					.getLocalDistance().equalsIgnoreCase("UK")) ? mActivity.getString(R.string.str_999)
					: Preferences.getLocalDistance());
		} else {
			summaryHashMap.put(SUMMARY.SEARCHRADIUS, (Preferences
					.getDistance().equalsIgnoreCase("UK")) ? mActivity.getString(R.string.str_999)
					: Preferences.getDistance());
		}
		summaryHashMap.put(SUMMARY.SHOWHITS, SUMMARY.SHOWHITSVALUE);

		APIRequest apiRequest = new APIRequest(AppConstants.BASE_URL
				+ AppConstants.LIST_SIMILAR_REMOVED_ADVERTISEMENTS
				+ AppConstants.METHOD);

		apiRequest.setRequestMethod(APIRequest.RequestMethod.POST);
		apiRequest.addHeader("Content-Type", "application/json");
		apiRequest.setStringEntity(summaryHashMap);

		if (Utils.isOnline(mActivity)) {

			// Reached only from the similar adverts completion, whose request always created or
			// reused the dialog, so setMessage has a dialog to act on.
			progressDialog.setMessage("Removed advertisements");

			callHelper = new ServiceCallHelper(mActivity, apiRequest,
					AppConstants.LIST_SIMILAR_REMOVED_ADVERTISEMENTS, this,
					null);
			callHelper.callServiceAsyncTask(false, progressDialog);
			FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.WS_P + AppConstants.LIST_SIMILAR_REMOVED_ADVERTISEMENTS, true);

		} else {
			if (progressDialog != null && progressDialog.isShowing()
					&& !mActivity.isFinishing()) {
				progressDialog.dismiss();
			}
			Utils.displayAlert(
					mActivity,
					mActivity.getString(R.string.str_error),
					mActivity
							.getString(R.string.str_internet_connection_error_msg));
			mCallBack.onErrorToLoadData();
		}
	}

	/**
	 * Call back method to get either success or failure response of web service
	 * call
	 */
	@Override
	public void onTaskComplete(ServiceResponse serviceResponse,
			String serviceMethodName) {

		// Each completion is dispatched by the method name given to ServiceCallHelper, compared
		// without regard to case. A null response or null data is passed over, and neither
		// callback is made.
		if (serviceResponse != null && serviceResponse.getData() != null) {

			if (serviceMethodName
					.equalsIgnoreCase(AppConstants.VRM_GET_OWN_VEHICLE_SPOT_PRICE)) {
				// GetOwnVehicleSpotPrice web service call completed

				FlurryAgent.endTimedEvent(AppConstants.FLURRY_KEYS.WS_P + serviceMethodName);
				
				// The parsers return a bean or list on success and a String on failure; a result
				// of any other kind matches neither branch, so no step follows and no callback
				// fires.
				Object objectResponse = JSONHelper.parseSpotPriceResponse(mBean,
						serviceResponse.getData().toString());

				if (objectResponse instanceof VehicleBean) {
					// Parsed successfully
					mBean = (VehicleBean) objectResponse;
					// The spot price always leads on to the average selling time, whichever screen
					// started the chain.
					callgetAverageSellingTime();

				} else if (objectResponse instanceof String) {
					// Error while parsing response
					if (progressDialog != null && progressDialog.isShowing()
							&& !mActivity.isFinishing()) {
						progressDialog.dismiss();
					}
					// Every parse failure shows the timeout message followed by the customer
					// number string, then ends the chain through onErrorToLoadData.
					Utils.displayAlert(mActivity,
							mActivity.getString(R.string.str_error),
							mActivity.getString(R.string.str_timeout_error)
									+ mActivity
											.getString(R.string.str_customerNumber));
					mCallBack.onErrorToLoadData();
				}

			} else if (serviceMethodName
					.equalsIgnoreCase(AppConstants.VRM_GET_AVERAGE_SELLING_TIME)) {
				// callgetAverageSellingTime web service call completed

				FlurryAgent.endTimedEvent(AppConstants.FLURRY_KEYS.WS_P + serviceMethodName);
				
				Object objectResponse = JSONHelper
						.parseAverageSellingTimeResponse(mBean, serviceResponse
								.getData().toString());

				if (objectResponse instanceof VehicleBean) {
					// Parsed successfully
					mBean = (VehicleBean) objectResponse;
					// The field value is passed on, so a full chain started with isLocalDistance
					// true searches the local radius.
					calllistSimilarAdvertisements(isLocalDistance);
				} else if (objectResponse instanceof String) {
					// Error while parsing response
					if (progressDialog != null && progressDialog.isShowing()
							&& !mActivity.isFinishing()) {
						progressDialog.dismiss();
					}
					Utils.displayAlert(mActivity,
							mActivity.getString(R.string.str_error),
							mActivity.getString(R.string.str_timeout_error)
									+ mActivity
											.getString(R.string.str_customerNumber));
					mCallBack.onErrorToLoadData();
				}
			} else if (serviceMethodName
					.equalsIgnoreCase(AppConstants.LIST_SIMILAR_ADVERTISEMENTS)) {
				// ListSimilarAdvertisements web service call completed

				FlurryAgent.endTimedEvent(AppConstants.FLURRY_KEYS.WS_P + serviceMethodName);
				
				// Both advert responses go through parseOnSaleResponse, so on-sale and sold
				// entries share the OnSaleVehicleBean type.
				Object objectResponse = JSONHelper.parseOnSaleResponse(serviceResponse
						.getData().toString());

				if (objectResponse instanceof ArrayList<?>) {
					// Parsed successfully
					mBean.setListOnSaleVehicleBeans((ArrayList<OnSaleVehicleBean>) objectResponse);
					if(isLocalDistance) {
						// The bean keeps the raw preference, so "UK" stays "UK" here even though
						// the request sent the str_999 value. The same radius is saved with both
						// lists.
						mBean.setSearchRadius(Preferences.getLocalDistance());
					} else {
						mBean.setSearchRadius(Preferences.getDistance());
					}
					// As with the removed adverts, the chain goes on whether or not the save
					// succeeded.
					try {
						dbHelper.addOnSaleVehicleDetail(mBean.getListOnSaleVehicleBeans(), mBean.getSearchRadius(), mBean.getGlassCarCode());
					} catch (SQLException e) {
						AndroidLog.e(TAG, e.getStackTrace().toString());
					}
					callListSimilarRemovedAdvertisements();
				} else if (objectResponse instanceof String) {
					// Error while parsing response
					if (progressDialog != null && progressDialog.isShowing()
							&& !mActivity.isFinishing()) {
						progressDialog.dismiss();
					}
					Utils.displayAlert(mActivity,
							mActivity.getString(R.string.str_error),
							mActivity.getString(R.string.str_timeout_error)
									+ mActivity
											.getString(R.string.str_customerNumber));
					mCallBack.onErrorToLoadData();
				}
			} else if (serviceMethodName
					.equalsIgnoreCase(AppConstants.GET_VALUATION)) {
				// GetValuation web service call completed

				FlurryAgent.endTimedEvent(AppConstants.FLURRY_KEYS.WS_P + serviceMethodName);
				
				// The valuation parser signals failure with null rather than a String, which is
				// why its error branch tests for null; on success the search tree chain goes on to
				// the spot price.
				Object objectResponse = JSONHelper.parseGetValuationResponse(
						mBean, serviceResponse.getData().toString());

				if (objectResponse instanceof VehicleBean) {
					// Parsed successfully
					mBean = (VehicleBean) objectResponse;
					callGetOwnVehicleSpotPrice();
				} else if (objectResponse == null) {
					// Error while parsing response
					if (progressDialog != null && progressDialog.isShowing()
							&& !mActivity.isFinishing()) {
						progressDialog.dismiss();
					}
					Utils.displayAlert(mActivity,
							mActivity.getString(R.string.str_error),
							mActivity.getString(R.string.str_timeout_error)
									+ mActivity
											.getString(R.string.str_customerNumber));
					mCallBack.onErrorToLoadData();
				}
			} else if (serviceMethodName
					.equalsIgnoreCase(AppConstants.LIST_SIMILAR_REMOVED_ADVERTISEMENTS)) {
				// ListSimilarRemovedAdvertisements web service call completed

				FlurryAgent.endTimedEvent(AppConstants.FLURRY_KEYS.WS_P + serviceMethodName);
				
				Object objectResponse = JSONHelper.parseOnSaleResponse((
						serviceResponse.getData().toString()));

				if (objectResponse instanceof ArrayList<?>) {
					// Parsed successfully
					mBean.setListOnSoldVehicleBeans((ArrayList<OnSaleVehicleBean>) objectResponse);
					try {
						// Copy the own vehicle's mileage from the on-sale list to the sold list
						boolean check = false;
					    // The first sold entry whose DataOrigin equals str_ownvehicle takes the
					    // mileage of the first on-sale entry with the same origin, and check stops
					    // the outer loop once a copy is made. If the on-sale list has no such
					    // entry, nothing is copied.
					    for (OnSaleVehicleBean onSoldVehicleBean : mBean.getListOnSoldVehicleBeans()) {
					    	if(onSoldVehicleBean.getDataOrigin().equals(mActivity.getString(R.string.str_ownvehicle))) {
						    	for (OnSaleVehicleBean onSaleVehicleBean : mBean.getListOnSaleVehicleBeans()) {
									if(mActivity.getString(R.string.str_ownvehicle).equals(onSaleVehicleBean.getDataOrigin())) {
										onSoldVehicleBean.setMileage(onSaleVehicleBean.getMileage());
										check = true;
										break;
									}
								}
						    	if(check) {
						    		break;
						    	}
						    }
					    }
						// Saved after the mileage copy, with the radius set by the similar adverts
						// step and the vehicle's code, so the stored own-vehicle row carries the
						// copied mileage.
						dbHelper.addSoldVehicleDetail(mBean.getListOnSoldVehicleBeans(), mBean.getSearchRadius(), mBean.getGlassCarCode());
					} catch (SQLException e) {
						AndroidLog.e(TAG, e.getStackTrace().toString());
					}
					if (progressDialog != null && progressDialog.isShowing()
							&& !mActivity.isFinishing()) {
						progressDialog.dismiss();
					}
					// The only success exit of the chain: the bean now holds both advert lists
					// together with every earlier result.
					mCallBack.onLoadDataCompleted(mBean);

				} else if (objectResponse instanceof String) {
					// Error while parsing response
					if (progressDialog != null && progressDialog.isShowing()
							&& !mActivity.isFinishing()) {
						progressDialog.dismiss();
					}
					Utils.displayAlert(mActivity,
							mActivity.getString(R.string.str_error),
							mActivity.getString(R.string.str_timeout_error)
									+ mActivity
											.getString(R.string.str_customerNumber));
					mCallBack.onErrorToLoadData();
				}
			}
		}
	}

	/**
	 * Constant class to maintain fixed values
	 */
	private static class SUMMARY {
		/**
		 * JSON keys of the request bodies; DATAORIGIN_VALUE and SHOWHITSVALUE are sent as values,
		 * and every other constant is a field name.
		 */
		public static final String DATAORIGIN = "DataOrigin";
		public static final String DATAORIGIN_VALUE = "OwnVehicle";
		public static final String NATCODE = "NatCode";
		public static final String REGISTRATIONDATE = "RegistrationDate";
		public static final String MILEAGE = "Mileage";
		/**
		 * Sent only by the spot price request, always with the value "-1".
		 */
		public static final String REGIONID = "RegionID";
		public static final String POSTCODE = "PostCode";
		public static final String ASKINGPRICE = "ASkingPrice";
		public static final String SEARCHRADIUS = "SearchRadius";
		public static final String SHOWHITS = "ShowHits";
		public static final String SHOWHITSVALUE = "21";
		public static final String MAKECODE = "MakeCode";
		/**
		 * Sent only by the valuation request, together with MAKECODE.
		 */
		public static final String CALCULATIONMODE = "CalculationMode";
	}

}
