package com.telvito.live.android.glassradar.listener;

import com.telvito.live.android.glassradar.beans.VehicleBean;

/**
 * Told when the summary web-service chain has finished, or failed.
 */
public interface WebServiceLoadCompleted {

	void onLoadDataCompleted(VehicleBean bean);

	void onErrorToLoadData();
}
