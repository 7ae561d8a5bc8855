/*
 * Sends the request that validates a user's phone number and PIN for a merchant. It builds a JSON
 * body and headers, then queues a POST to the gateway's V2 ValidateUser endpoint. The base URL
 * comes from UrlConfig at call time.
 */
package com.velvivan.imepaysdk.network;

import android.util.Log;

import com.nordera.httpclient.HTTPClient;
import com.velvivan.imepaysdk.UrlConfig;
import com.velvivan.imepaysdk.presentation.interactor.ConfirmationFragmentInteractor;
import com.velvivan.imepaysdk.presentation.presenter.ConfirmationFragmentPresenterImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmationFragmentHTTPClient implements ConfirmationFragmentInteractor.ConfirmationNetworKInteractor {

    private ConfirmationFragmentInteractor sajiloPayInteractor;
    private String TAG = "PAYMENTHTTP";

    public ConfirmationFragmentHTTPClient(ConfirmationFragmentInteractor caller) {
        this.sajiloPayInteractor = caller;
    }

    @Override
    public void requestForOTP(String phoneNumber, String pin, String merchantCode, String auth, String module, ConfirmationFragmentPresenterImpl.OTPRequestCallback otpRequestCallback) {
        JSONObject jsonObject = new JSONObject();
        // A JSONException is only logged, and the request still goes out with whatever fields were
        // added.
        try {
            jsonObject.put("Msisdn", phoneNumber);
            jsonObject.put("Pin", pin);
            jsonObject.put("MerchantCode", merchantCode);
        } catch (JSONException ex) {
            Log.d("IMESDKTEST", ex.getMessage());
        }

        Map<String, String> header = new HashMap<String, String>();
        header.put("Authorization", auth);
        // The module is sent under the lower-case header name "module" here.
        header.put("module", module);
        header.put("Content-Type", "application/json;charset=UTF-8");


        // The result is reported through otpRequestCallback, which is passed as the request's
        // callback.
        Runnable otpRequestTask = HTTPClient.request(UrlConfig.getBaseURL() + "Web/V2/ValidateUser", header, "POST", jsonObject.toString(), otpRequestCallback);
        // The request is queued rather than run here, so the method returns before any response
        // arrives.
        HTTPClient.enqueue(otpRequestTask);

    }
}
