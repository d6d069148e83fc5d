/*
 * Runs a single APIRequest on a background thread, optionally behind a progress dialog, and hands
 * the resulting ServiceResponse, together with the callTo tag, to
 * ServiceCallHelper.onServiceCallCompleted on the main thread. Network and token failures are not
 * rethrown. Each one becomes a ServiceResponse with null data and a ResponseExceptionType naming
 * the failure, so the helper receives a response object instead of an exception. A task cancelled
 * before it finishes never reaches the helper, because AsyncTask then calls onCancelled instead of
 * onPostExecute.
 */
package com.telvito.live.android.glassradar.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.telvito.live.android.glassradar.utils.ServiceCallHelper;
import com.valnerix.APIRequest;
import com.valnerix.AndroidLog;
import com.valnerix.ServiceResponse;
import com.valnerix.ServiceResponse.ResponseExceptionType;
import com.valnerix.TokenExpiredException;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class APIRequestAsyncTask extends
		AsyncTask<APIRequest, Void, ServiceResponse> {

	private static final String TAG = "APIRequestAsyncTask";

	private Activity context = null;
	private ServiceResponse serviceResponse = null;
	private ProgressDialog progressDialog = null;
	private String callTo = null;
	private ServiceCallHelper serviceCallHelper = null;
	private boolean showProgressDialog = true;
	private String dialogMessage = null;

	public APIRequestAsyncTask(Activity context, String callTo,
			ServiceCallHelper serviceCallHelper, boolean showProgressDialog,
			String dialogMessage) {
		super();
		this.context = context;
		this.callTo = callTo;
		// The dialog is created even when it will not be shown, so the isShowing checks later on
		// never see null.
		this.progressDialog = new ProgressDialog(this.context);
		this.serviceCallHelper = serviceCallHelper;
		this.showProgressDialog = showProgressDialog;
		this.dialogMessage = dialogMessage;
	}

	@Override
	protected synchronized  void onPreExecute() {

		// Nothing is shown for a finishing activity, since a dialog cannot be attached to a window
		// that is going away.
		if (showProgressDialog && !context.isFinishing()) {
			if (dialogMessage != null && !dialogMessage.equalsIgnoreCase("")) {
				progressDialog.setMessage(dialogMessage);
			} else {
				progressDialog.setMessage("Loading....");
				
			}

			progressDialog.setIndeterminate(true);
			// Making the dialog non-cancelable keeps a back press from closing it while the
			// request runs.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

	}

	@Override
	protected void onCancelled() {
		// Builds an empty response, but nothing here passes it on. AsyncTask calls this instead of
		// onPostExecute after cancel(), so the helper callback does not run; the dialog shown in
		// onPreExecute is dismissed here instead.
		super.onCancelled();
		if (showProgressDialog && progressDialog != null && progressDialog.isShowing() && !context.isFinishing()) {
			progressDialog.dismiss();
		}
		serviceResponse = new ServiceResponse();
		serviceResponse.setData(null);
		serviceResponse
				.setResponseExceptionType(ResponseExceptionType.NONE);
	}

	@Override
	protected synchronized ServiceResponse doInBackground(APIRequest... apiRequest) {
	
		if (apiRequest != null) {
			try {
				if (isCancelled()) {
					serviceResponse = new ServiceResponse();
					serviceResponse.setData(null);
				}
				serviceResponse = apiRequest[0].execute(context);
			} catch (ConnectTimeoutException e) {
				serviceResponse = new ServiceResponse();
				serviceResponse.setData(null);
				serviceResponse
						.setResponseExceptionType(ResponseExceptionType.CONNECTION_TIMEOUT);
				AndroidLog.printStackTrace(TAG, e);
			} catch (SocketTimeoutException e) {
				serviceResponse = new ServiceResponse();
				serviceResponse.setData(null);
				serviceResponse
						.setResponseExceptionType(ResponseExceptionType.RESPONSE_TIMEOUT);
				AndroidLog.printStackTrace(TAG, e);
			} catch (SocketException e) {
				serviceResponse = new ServiceResponse();
				serviceResponse.setData(null);
				serviceResponse
						.setResponseExceptionType(ResponseExceptionType.NOCONNECTION);
				AndroidLog.printStackTrace(TAG, e);
			} catch (ClientProtocolException e) {
				serviceResponse = new ServiceResponse();
				serviceResponse.setData(null);
				serviceResponse
						.setResponseExceptionType(ResponseExceptionType.CLIENT_PROTOCOL_EXCEPTION);
				AndroidLog.printStackTrace(TAG, e);
			} catch (IOException e) {
				serviceResponse = new ServiceResponse();
				serviceResponse.setData(null);
				serviceResponse
						.setResponseExceptionType(ResponseExceptionType.IOEXCEPTION);
				AndroidLog.printStackTrace(TAG, e);
			} catch (TokenExpiredException e) {
				serviceResponse = new ServiceResponse();
				serviceResponse.setData(null);
				serviceResponse
						.setResponseExceptionType(ResponseExceptionType.TOKEN_EXPIRED);
				AndroidLog.printStackTrace(TAG, e);
			}
		}

		// If cancellation arrives while execute is running, whatever came back is replaced by an
		// empty response.
		if (isCancelled()) {
			serviceResponse = new ServiceResponse();
			serviceResponse.setData(null);
		}

		return serviceResponse;
	}

	@Override
	protected synchronized void onPostExecute(ServiceResponse result) {
		if (showProgressDialog && progressDialog != null && progressDialog.isShowing() && !context.isFinishing()) {
			progressDialog.dismiss();
		}
		// A null result, for example when doInBackground received no request array, skips the
		// callback; the dialog has already been dismissed by then.
		if (result != null) {
			serviceCallHelper.onServiceCallCompleted(result, callTo);
		} 
	}

}
