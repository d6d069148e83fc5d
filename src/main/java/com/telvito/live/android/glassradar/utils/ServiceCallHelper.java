/*
 * Runs one API request in the background and routes its outcome back to the screen.
 * callServiceAsyncTask builds an APIRequestAsyncTask with this helper as its target, and the task
 * hands its result to onServiceCallCompleted. A NONE response goes to the listener. Each failure
 * type dismisses the stored progress dialog, shows an alert while the activity is still alive, and
 * logs the error; most failure types also send a keyed error to Flurry. onPause and getStatus let
 * the owning screen cancel or query the latest task.
 */
package com.telvito.live.android.glassradar.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.flurry.android.FlurryAgent;
import com.telvito.live.android.glassradar.R;
import com.telvito.live.android.glassradar.asynctask.APIRequestAsyncTask;
import com.telvito.live.android.glassradar.listener.AsyncTaskCompleteListener;
import com.valnerix.APIRequest;
import com.valnerix.AndroidLog;
import com.valnerix.ServiceResponse;

public class ServiceCallHelper {

    /**
     * Log tag for every AndroidLog.e call in the failure branches.
     */
    private static final String TAG = ServiceCallHelper.class.getSimpleName();

    private Activity activity = null;
    private APIRequestAsyncTask apiReqTask = null;
    private APIRequest apiRequest = null;
    private AsyncTaskCompleteListener<ServiceResponse> callback = null;
    /**
     * Compared against AppConstants call names to choose alert text and the Flurry key prefix; the
     * failure branches may overwrite it with LISTPRICEHISTORY, and later calls then see that
     * shorter value.
     */
    private String callTo = null;
    /**
     * Set only through callServiceAsyncTask and dismissed only by the failure branches; the NONE
     * branch leaves it untouched.
     */
    private ProgressDialog progressDialog;
    private String dialogMessage = null;

    public ServiceCallHelper(Activity activity, APIRequest apiRequest,
                             String callTo,
                             AsyncTaskCompleteListener<ServiceResponse> callback, String dialogMessage) {
        this.activity = activity;
        this.apiRequest = apiRequest;
        this.callTo = callTo;
        this.callback = callback;
        this.dialogMessage = dialogMessage;
    }

    /**
     * Run specific service request with Async task.
     *
     * @param showProgressDialog
     * @param progressDialog
     */
    public void callServiceAsyncTask(boolean showProgressDialog, ProgressDialog progressDialog) {
        // A null argument keeps any dialog stored by an earlier call instead of clearing it.
        if (progressDialog != null) {
            this.progressDialog = progressDialog;
        }
        // A fresh task is built on every call because an AsyncTask can be executed only once; it
        // replaces the previous reference, so onPause and getStatus act only on the latest task.
        apiReqTask = new APIRequestAsyncTask(activity, callTo, this, showProgressDialog, dialogMessage);
        apiReqTask.execute(apiRequest);
    }

    /**
     * Cancel current service call.
     */
    public void onPause() {
        // Only a RUNNING task is cancelled, so a task still PENDING is left alone; passing true
        // lets the background thread be interrupted.
        if (apiReqTask != null
                && apiReqTask.getStatus() == AsyncTask.Status.RUNNING) {
            apiReqTask.cancel(true);
        }
    }

    public AsyncTask.Status getStatus() {
        // With no task started yet this reports FINISHED, so callers treat "never called" the same
        // as "done".
        if (apiReqTask != null)
            return apiReqTask.getStatus();
        else
            return AsyncTask.Status.FINISHED;
    }

    /**
     * Get Service Request response. i.e : when service call completed/
     *
     * @param serviceResponse
     * @param method
     */
    public void onServiceCallCompleted(ServiceResponse serviceResponse,
                                       String method) {
        // A null response is dropped: the listener is not called and the dialog is not dismissed.
        if (serviceResponse != null) {
            if (serviceResponse.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.NONE) {
                // The listener gets successful responses only when one was supplied; without one
                // the result is discarded.
                if (callback != null)
                    callback.onTaskComplete(serviceResponse, method);
            } else if (serviceResponse.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.TOKEN_EXPIRED) {

                // The dialog is dismissed only while it is showing and the activity is not
                // finishing, so it is not touched while its window is going away.
                if (progressDialog != null && progressDialog.isShowing()
                        && !activity.isFinishing()) {
                    progressDialog.dismiss();
                }

                // The alert body is the response-error text followed directly by the
                // customer-number text.
                if (!activity.isFinishing()) {
                    Utils.displayAlert(activity,
                            activity.getString(R.string.str_error),
                            activity.getString(R.string.str_response_error) + activity.getString(R.string.str_customerNumber));
                }
                // An expired token is only logged here; unlike the later branches it is not
                // reported to Flurry.
                AndroidLog.e(TAG, serviceResponse.getExceptionMessage());
            } else if (serviceResponse.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.RESPONSE_TIMEOUT
                    || serviceResponse.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.CONNECTION_TIMEOUT
                    || serviceResponse.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.IOEXCEPTION
                    ) {

                // Response timeout, connection timeout and I/O failure share one branch and one
                // timeout message.
                if (progressDialog != null && progressDialog.isShowing()
                        && !activity.isFinishing()) {
                    progressDialog.dismiss();
                }

                if (!activity.isFinishing()) {
                    Utils.displayAlert(activity,
                            activity.getString(R.string.str_error),
                            activity.getString(R.string.str_timeout_error) + activity.getString(R.string.str_customerNumber));
                }
                AndroidLog.e(TAG, serviceResponse.getExceptionMessage());
            } else if (serviceResponse.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.BAD_REQUEST) {

                if (progressDialog != null && progressDialog.isShowing()
                        && !activity.isFinishing()) {
                    progressDialog.dismiss();
                }

                if (!activity.isFinishing()) {
                    // Chooses the 400 handling by call name, ignoring case: a valuation gets an
                    // informational "vehicle not found" alert, a forgot-password call passes the
                    // response to the listener so it can react itself, and any other call gets the
                    // generic error. Nothing here runs once the activity is finishing.
                    if (callTo.equalsIgnoreCase(AppConstants.GET_VALUATION)) {

                        Utils.displayAlert(activity, activity.getString(R.string.str_information), activity.getString(R.string.str_this_vehicle_not_found));
                    } else if (callTo.equalsIgnoreCase(AppConstants.FORGOT_PASSWORD)) {
                        callback.onTaskComplete(serviceResponse, method);
                    } else {
                        Utils.displayAlert(activity,
                                activity.getString(R.string.str_error),
                                activity.getString(R.string.str_response_error) + activity.getString(R.string.str_customerNumber));
                    }
                }

                String flurry_key;
                // Authentication and forgot-password calls take the WS_GS prefix, all others WS_P;
                // these checks use case-sensitive equals, unlike the case-insensitive checks
                // above.
                if (callTo.equals(AppConstants.AUTHENTICATE_USER_WITH_PRODUCT) || (callTo.equals(AppConstants.FORGOT_PASSWORD))) {
                    flurry_key = AppConstants.FLURRY_KEYS.WS_GS;
                } else {
                    flurry_key = AppConstants.FLURRY_KEYS.WS_P;
                }

                // Any call name containing LISTPRICEHISTORY is reduced to that constant so its
                // variants share one Flurry key; the field itself is overwritten.
                if (callTo.contains(AppConstants.LISTPRICEHISTORY)) {
                    callTo = AppConstants.LISTPRICEHISTORY;
                }
                // For a valuation call the key becomes WS_P followed by the GET_VALUATION name and
                // " - Server Code (400)".
                flurry_key = flurry_key + callTo + " - Server Code (400)";
                // The same key string serves as the Flurry error id, the message and the exception
                // text.
                FlurryAgent.onError(flurry_key, flurry_key, new FlurryException(flurry_key));
                AndroidLog.e(TAG, serviceResponse.getExceptionMessage() + " Fluryy Error ==>  " + flurry_key);

            } else if (serviceResponse.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.OTHER) {

                if (progressDialog != null && progressDialog.isShowing()
                        && !activity.isFinishing()) {
                    progressDialog.dismiss();
                }

                if (!activity.isFinishing()) {
                    // The VST_LIST_TYPE_EX case shows the same generic error as the final else;
                    // only a valuation gets the informational alert.
                    if (callTo.equalsIgnoreCase(AppConstants.VST_LIST_TYPE_EX)) {
                        Utils.displayAlert(activity,
                                activity.getString(R.string.str_error),
                                activity.getString(R.string.str_response_error) + activity.getString(R.string.str_customerNumber));
                    } else if (callTo.equalsIgnoreCase(AppConstants.GET_VALUATION)) {
                        Utils.displayAlert(activity, activity.getString(R.string.str_information), activity.getString(R.string.str_this_vehicle_not_found));
                    } else {
                        Utils.displayAlert(activity,
                                activity.getString(R.string.str_error),
                                activity.getString(R.string.str_response_error) + activity.getString(R.string.str_customerNumber));
                    }
                }

                String flurry_key;
                if (callTo.equals(AppConstants.AUTHENTICATE_USER_WITH_PRODUCT) || (callTo.equals(AppConstants.FORGOT_PASSWORD))) {
                    flurry_key = AppConstants.FLURRY_KEYS.WS_GS;
                } else {
                    flurry_key = AppConstants.FLURRY_KEYS.WS_P;
                }
                if (callTo.contains(AppConstants.LISTPRICEHISTORY)) {
                    callTo = AppConstants.LISTPRICEHISTORY;
                }
                // OTHER failures use the " - No Result Found" suffix; the INTERNAL_ERROR, UNKONWN
                // and NOT_FOUND branches reuse it, so their Flurry keys cannot be told apart by
                // suffix.
                flurry_key = flurry_key + callTo + " - No Result Found";
                FlurryAgent.onError(flurry_key, flurry_key, new FlurryException(flurry_key));
                AndroidLog.e(TAG, serviceResponse.getExceptionMessage() + " Fluryy Error ==>  " + flurry_key);
            } else if (serviceResponse.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.INTERNAL_ERROR) {

                if (progressDialog != null && progressDialog.isShowing()
                        && !activity.isFinishing()) {
                    progressDialog.dismiss();
                }

                if (!activity.isFinishing()) {
                    // Internal errors show the system-error text instead of the response-error
                    // text, still followed by the customer number.
                    Utils.displayAlert(activity,
                            activity.getString(R.string.str_error),
                            activity.getString(R.string.str_system_error) + activity.getString(R.string.str_customerNumber));
                }

                String flurry_key;
                if (callTo.equals(AppConstants.AUTHENTICATE_USER_WITH_PRODUCT) || (callTo.equals(AppConstants.FORGOT_PASSWORD))) {
                    flurry_key = AppConstants.FLURRY_KEYS.WS_GS;
                } else {
                    flurry_key = AppConstants.FLURRY_KEYS.WS_P;
                }
                if (callTo.contains(AppConstants.LISTPRICEHISTORY)) {
                    callTo = AppConstants.LISTPRICEHISTORY;
                }
                // Same prefix and LISTPRICEHISTORY reduction as the OTHER branch, so an internal
                // error on a price-history call gets exactly the key that an OTHER failure would.
                flurry_key = flurry_key + callTo + " - No Result Found";
                FlurryAgent.onError(flurry_key, flurry_key, new FlurryException(flurry_key));
                AndroidLog.e(TAG, serviceResponse.getExceptionMessage() + " Fluryy Error ==>  " + flurry_key);
            } else if (serviceResponse.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.UNKONWN) {

                // UNKONWN follows the generic pattern: dismiss the dialog, show the response-error
                // alert, then report to Flurry.
                if (progressDialog != null && progressDialog.isShowing()
                        && !activity.isFinishing()) {
                    progressDialog.dismiss();
                }

                if (!activity.isFinishing()) {
                    Utils.displayAlert(activity,
                            activity.getString(R.string.str_error),
                            activity.getString(R.string.str_response_error) + activity.getString(R.string.str_customerNumber));
                }

                String flurry_key;
                if (callTo.equals(AppConstants.AUTHENTICATE_USER_WITH_PRODUCT) || (callTo.equals(AppConstants.FORGOT_PASSWORD))) {
                    flurry_key = AppConstants.FLURRY_KEYS.WS_GS;
                } else {
                    flurry_key = AppConstants.FLURRY_KEYS.WS_P;
                }
                if (callTo.contains(AppConstants.LISTPRICEHISTORY)) {
                    callTo = AppConstants.LISTPRICEHISTORY;
                }
                flurry_key = flurry_key + callTo + " - No Result Found";
                FlurryAgent.onError(flurry_key, flurry_key, new FlurryException(flurry_key));
                AndroidLog.e(TAG, serviceResponse.getExceptionMessage() + " Fluryy Error ==>  " + flurry_key);
            } else if (serviceResponse.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.NOT_FOUND) {

                // NOT_FOUND is handled like UNKONWN; response types not matched by any branch,
                // null included, get no dialog dismissal, alert or log.
                if (progressDialog != null && progressDialog.isShowing()
                        && !activity.isFinishing()) {
                    progressDialog.dismiss();
                }

                if (!activity.isFinishing()) {
                    Utils.displayAlert(activity,
                            activity.getString(R.string.str_error),
                            activity.getString(R.string.str_response_error) + activity.getString(R.string.str_customerNumber));
                }

                String flurry_key;
                if (callTo.equals(AppConstants.AUTHENTICATE_USER_WITH_PRODUCT) || (callTo.equals(AppConstants.FORGOT_PASSWORD))) {
                    flurry_key = AppConstants.FLURRY_KEYS.WS_GS;
                } else {
                    flurry_key = AppConstants.FLURRY_KEYS.WS_P;
                }
                if (callTo.contains(AppConstants.LISTPRICEHISTORY)) {
                    callTo = AppConstants.LISTPRICEHISTORY;
                }
                // For an authentication call this yields WS_GS followed by the
                // AUTHENTICATE_USER_WITH_PRODUCT name and " - No Result Found".
                flurry_key = flurry_key + callTo + " - No Result Found";
                FlurryAgent.onError(flurry_key, flurry_key, new FlurryException(flurry_key));
                AndroidLog.e(TAG, serviceResponse.getExceptionMessage() + " Fluryy Error ==>  " + flurry_key);
            }
        }
    }
}
