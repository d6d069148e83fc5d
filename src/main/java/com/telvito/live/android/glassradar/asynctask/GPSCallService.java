/*
 * Finds the postcode of the device's current position. It shows a progress dialog, asks
 * LocationFinder for a fix, sends a reverse-geocode GET request built from the fix's latitude and
 * longitude through ServiceCallHelper, and parses the JSON reply in onTaskComplete. Results are
 * reported through GeoCodeService.onGeoCodeLoadCompleted: a postcode with the location when one is
 * found, a null postcode when the lookup fails, and null for both when no location is available.
 * The progress dialog is shared by the location step, the request and the reply handling, while
 * currentLocation keeps the fix so it can be reported with the reply.
 */
package com.telvito.live.android.glassradar.asynctask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.provider.Settings;
import android.text.TextUtils;

import com.telvito.live.android.glassradar.R;
import com.telvito.live.android.glassradar.listener.AsyncTaskCompleteListener;
import com.telvito.live.android.glassradar.listener.GeoCodeService;
import com.telvito.live.android.glassradar.utils.AppConstants;
import com.telvito.live.android.glassradar.utils.LocationFinder;
import com.telvito.live.android.glassradar.utils.LocationFinder.LocationResultListener;
import com.telvito.live.android.glassradar.utils.ServiceCallHelper;
import com.telvito.live.android.glassradar.utils.Utils;
import com.valnerix.APIRequest;
import com.valnerix.APIRequest.RequestMethod;
import com.valnerix.AndroidLog;
import com.valnerix.ServiceResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GPSCallService implements AsyncTaskCompleteListener<ServiceResponse>

{
	private ProgressDialog progressDialog;
	private String TAG = GPSCallService.class.getSimpleName();
	private LocationFinder mGPS;
	/**
	 * Kept across calls so that repeated location failures reuse one warning dialog instead of
	 * stacking new ones.
	 */
	private AlertDialog alert = null;
	/**
	 * The most recently received fix, which onTaskComplete reports alongside the parsed postcode.
	 */
	private Location currentLocation;
	private GeoCodeService mCallBack;
	private Activity mActivity;

	public GPSCallService(Activity activity, GeoCodeService callback) {
		mActivity = activity;
		mCallBack = callback;
		mGPS = new LocationFinder();
	}

	public void getPostCode() {
		progressDialog = new ProgressDialog(mActivity);
		progressDialog.setMessage("Updating Location...");
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		mGPS.getLocation(new LocationResultListener() {

			@Override
			public void retrievingLocation() {
			}

			// A missing provider and a null fix get the same handling: the progress dialog is
			// closed, then the settings warning appears.
			@Override
			public void providerNotAvailable() {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				ShowGPSNotFoundDialog();

			}

			@Override
			public void gotLocation(Location location) {
				if (location != null) {
					getPostcodeUsingGPS(location);
					currentLocation = location;
				} else {
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
					ShowGPSNotFoundDialog();
				}
			}
		});
	}

	/**
	 * Reports the failure to the callback with no postcode and no location, then shows a warning
	 * whose positive button opens the system location settings and whose negative button only
	 * closes it.
	 */
	private void ShowGPSNotFoundDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage(
				"Get Location failed, please ensure "
						+ "Location Services are turned on in Android Settings > Location Service.")
				.setTitle("Warning")
				.setCancelable(false)
				.setPositiveButton(mActivity.getString(R.string.str_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								mActivity.startActivity(new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS));
							}
						})
				.setNegativeButton(mActivity.getString(R.string.str_no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		mCallBack.onGeoCodeLoadCompleted(null, null);
		// The dialog is built once; later failures show it again only if it is not already on
		// screen.
		if (alert == null) {
			alert = builder.create();
			alert.show();

		} else {
			if (alert != null && !alert.isShowing()) {
				alert.show();
			}
		}
	}

	private void getPostcodeUsingGPS(Location location) {

		// The fix is appended as latitude,longitude; for example, 51.5 and -0.12 add
		// latlng=51.5,-0.12&sensor=true after the URL_GETGEOCODE prefix.
		String url = AppConstants.URL_GETGEOCODE + "latlng="
				+ location.getLatitude() + "," + location.getLongitude()
				+ "&sensor=true";

		APIRequest apiRequest = new APIRequest(url);
		apiRequest.setRequestMethod(RequestMethod.GET);
		// The request is sent only when Utils.isOnline reports a connection. This object is passed
		// as the completion listener, tagged with METHOD_GETGEOCODE, which onTaskComplete checks.
		if (Utils.isOnline(mActivity)) {
			ServiceCallHelper serviceCallHelper = new ServiceCallHelper(
					mActivity, apiRequest, AppConstants.METHOD_GETGEOCODE,
					this, null);

			serviceCallHelper.callServiceAsyncTask(false, progressDialog);

		} else {

			if (progressDialog != null && progressDialog.isShowing()
					&& !mActivity.isFinishing())
				progressDialog.dismiss();

			Utils.displayAlert(mActivity,
					mActivity.getString(R.string.str_error),
					mActivity.getString(R.string.str_internet_connection_error_msg));
			// Offline is a failure too: the callback gets a null postcode with this location
			// after the alert, so an alert of the caller's takes its place.
			mCallBack.onGeoCodeLoadCompleted(null, location);
		}

	}

	@Override
	public void onTaskComplete(ServiceResponse serviceResponse, String method) {
		// The progress dialog is closed first, whatever the outcome of the request.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();

		if (serviceResponse != null && serviceResponse.getData() != null) {
			if (method.equalsIgnoreCase(AppConstants.METHOD_GETGEOCODE)) {
				String result = (String) serviceResponse.getData();
				// A body consisting of the literal text "null" is treated like no result, as is a
				// reply to another method: both report a null postcode.
				if (result != null && !result.equals("null")) {
					try {

						JSONObject jObj = new JSONObject(result);
						String Status = jObj.getString("status");
						String postCode = "";
						// Only a response whose status is "OK" is examined further; any other status
						// reports a null postcode.
						if (Status.equalsIgnoreCase("OK")) {
							JSONArray Results = jObj.optJSONArray("results");
							// Results are scanned in order, and only an entry whose first type is
							// postal_code is searched. The first non-empty long_name among its
							// address_components is reported at once. For example, a first result
							// typed street_address followed by a second typed postal_code with
							// long_name P1 reports P1.
							for (int i = 0; i < Results.length(); i++) {
								JSONObject resultObject = Results
										.optJSONObject(i);
								JSONArray address_components = resultObject
										.optJSONArray("address_components");
								JSONArray mtypes = resultObject
										.optJSONArray("types");
								if (mtypes != null && mtypes.length() > 0
										&& mtypes.getString(0)
												.equalsIgnoreCase(
														"postal_code")) {

									for (int j = 0; j < address_components
											.length(); j++) {
										postCode = address_components
												.optJSONObject(j).optString(
														"long_name");
										if (!TextUtils.isEmpty(postCode)) {
											mCallBack.onGeoCodeLoadCompleted(
													postCode, currentLocation);
											break;
										}
									}
								}
								// Stops the outer scan once a postcode is found, so the callback
								// receives it only once.
								if (!TextUtils.isEmpty(postCode))
									break;
							}
							// If no postal_code entry yielded a name, the callback is still called
							// once, with a null postcode.
							if (TextUtils.isEmpty(postCode)
									|| postCode.equals(null)
									|| postCode.length() == 0)
								mCallBack.onGeoCodeLoadCompleted(null,
										currentLocation);
						} else {
							mCallBack.onGeoCodeLoadCompleted(null, currentLocation);
						}
					} catch (JSONException e) {
						AndroidLog.e(TAG, e.getStackTrace().toString());
						mCallBack.onGeoCodeLoadCompleted(null, currentLocation);
					}
				} else {
					mCallBack.onGeoCodeLoadCompleted(null, currentLocation);
				}
			} else {
				mCallBack.onGeoCodeLoadCompleted(null, currentLocation);
			}

		} else {
			// A null response, or a response without data, also reports a null postcode with the
			// current fix.
			mCallBack.onGeoCodeLoadCompleted(null, currentLocation);
		}

	}

}
