/*
 * Makes two calls. One fetches a token from the gateway for a merchant, amount and reference. The
 * other posts a token back to the merchant's own URL. Both build a JSON body and headers, queue a
 * POST on HTTPClient and report through the presenter callback passed in.
 */
package com.velvivan.imepaysdk.network;

import android.util.Log;

import com.nordera.httpclient.HTTPClient;
import com.velvivan.imepaysdk.UrlConfig;
import com.velvivan.imepaysdk.presentation.interactor.SplashFragmentInteractor;
import com.velvivan.imepaysdk.presentation.presenter.SplashFragmentPresenterImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashFragmentHTTPClient implements SplashFragmentInteractor.SplashNetworKInteractor {

    private SplashFragmentInteractor splashFragmentInteractor;
    private String TAG = "SPLASHHTTP";

    public SplashFragmentHTTPClient(SplashFragmentInteractor caller) {
        this.splashFragmentInteractor = caller;
    }

    @Override
    public void getToken(String auth, String module, String merchantCode, String amount, String refID, SplashFragmentPresenterImpl.ApplicationValidationCallback applicationValidationCallback) {
        JSONObject jsonObject = new JSONObject();
        // If a put fails, the error is logged and the token request is still sent.
        try {
            jsonObject.put("MerchantCode", merchantCode);
            jsonObject.put("Amount", amount);
            jsonObject.put("RefId", refID);
        } catch (JSONException e) {
            Log.d(TAG, e.getMessage());
        }

        Map<String, String> header = new HashMap<String, String>();
        header.put("Authorization", auth);
        header.put("Module", module);
        header.put("Content-Type", "application/json;charset=UTF-8");


        // The endpoint is built on UrlConfig's base URL, which is read when this call is made.
        Runnable tokenTask = HTTPClient.request(UrlConfig.getBaseURL() + "Web/GetToken", header, "POST", jsonObject.toString(), applicationValidationCallback);
        HTTPClient.enqueue(tokenTask);
    }

    @Override
    public void postToMerchant(String callBackToken, String auth, String module, String merchantCode, String merchantUrl, String amount, String refID, SplashFragmentPresenterImpl.PostToMerchantCallback postToMerchantCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("TokenId", callBackToken);
            jsonObject.put("Amount", amount);
            // The reference goes under "ReferenceId" here, while the gateway calls use "RefId".
            jsonObject.put("ReferenceId", refID);
            jsonObject.put("MerchantCode", merchantCode);
        } catch (JSONException ex) {
            Log.d(TAG, ex.getMessage());
        }

        Map<String, String> header = new HashMap<String, String>();
        header.put("Authorization", auth);
        header.put("Module", module);
        header.put("Content-Type", "application/json;charset=UTF-8");


        // The request goes to the merchant URL as given, not to the gateway, and reuses the
        // gateway's Authorization and Module headers; performPayment only checked that this URL
        // parses.
        Runnable merchantTask = HTTPClient.request(merchantUrl, header, "POST", jsonObject.toString(), postToMerchantCallback);
        HTTPClient.enqueue(merchantTask);

    }
}
