package com.ns.services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.quavevan.ihere.R;
import com.talreza.generalutil.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Turns a Location into a readable address on the IntentService worker thread, one request at a
 * time. The outcome goes back through the ResultReceiver passed in the intent.
 */
public class FetchAddressIntentService extends IntentService{
	protected ResultReceiver resultReceiver;
	
	public FetchAddressIntentService() {
		super("FetchAddressIS");
	}

	/**
     * 传递结果给receiver
	 * @param resultCode 0 表示成功，1 表示失败
     * @param message 地址或错误信息
     */
    private void deliverResult(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("com.quavevan.ihere.RESULT_DATA_KEY", message);
        // Callers read the message under the same key string used here, so both sides must change
        // together.
        resultReceiver.send(resultCode, bundle);
    }

	@Override
	protected void onHandleIntent( Intent intent) {	
		// This is kept in a field so deliverResult can reach it. Each intent overwrites it before
		// any result is sent.
		resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.quavevan.ihere.RECEIVER");
		if (resultReceiver == null) 
		{
			// Without a receiver no result can be delivered, so the request is dropped.
			Log.wtf("FetchAddressIS", "No receiver received. There is nowhere to send the results.");
            return;
		}
		
		// 获取到数据
        Location location = intent.getParcelableExtra("com.quavevan.ihere.LOCATION_DATA_EXTRA");

        // 检查Location数据
        if (location == null) {
            String errorMessage = getString(R.string.no_location_data_provided);
            Log.wtf("FetchAddressIS", errorMessage);
            deliverResult(1, errorMessage);
            return;
        }
        
     	// Errors could still arise from using the Geocoder (for example, if there is no
        // connectivity, or if the Geocoder is given illegal location data). Or, the Geocoder may
        // simply not have an address for a location. In all these cases, we communicate with the
        // receiver using a resultCode indicating failure. If an address is found, we use a
        // resultCode indicating success.

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        List<Address> addresses = null;
        // An empty string means no exception happened. The no-address branch relies on this to
        // choose its own message.
        String errorMessage = "";

        try {
            // getFromLocation blocks on network I/O, which is acceptable here because
            // onHandleIntent runs off the main thread.
            addresses = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    1); // 我们只取一个Address
        } catch (IOException ioException) {
            // Catch network or other I/O problems.
            errorMessage = getString(R.string.service_not_available);
            Logger.verbose("FetchAddressIS", errorMessage, ioException);
        } catch (IllegalArgumentException illegalArgumentException) {
            // Catch invalid latitude or longitude values.
            errorMessage = getString(R.string.invalid_lat_long_used);
            Logger.verbose("FetchAddressIS", errorMessage + ". " +
                    "Latitude = " + location.getLatitude() +
                    ", Longitude = " +
                    location.getLongitude(), illegalArgumentException);
        }
        
	    // Handle case where no address was found.
        if (addresses == null || addresses.size() == 0) {
            // A message from a caught exception is kept, so the receiver sees why lookup failed
            // rather than a generic "not found".
            if (errorMessage.isEmpty()) {
                errorMessage = getString(R.string.no_address_found);
                Logger.error("FetchAddressIS", errorMessage);
            }
            deliverResult(1, errorMessage);
        } else {
            Address address = addresses.get(0);
            ArrayList<String> addressFragments = new ArrayList<String>();

            // Fetch the address lines using {@code getAddressLine},
            // join them, and send them to the receiver.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                addressFragments.add(address.getAddressLine(i));
            }
            
            // Lines are joined with the platform line separator, so the result is multi-line text.
            deliverResult(0, TextUtils.join(System.getProperty("line.separator"), addressFragments));
        }
	}
}
