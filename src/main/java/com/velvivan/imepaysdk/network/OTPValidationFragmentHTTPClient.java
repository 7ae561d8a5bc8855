/*
 * Sends three gateway calls: OTP validation, payment and payment confirmation. Each method builds
 * a JSON body from its arguments, adds Authorization, module and JSON content-type headers, and
 * queues a POST to a path under UrlConfig's base URL. The outcome goes to the presenter callback
 * passed in. The methods share no state beyond the log tag, so the caller decides the order of the
 * calls.
 */
package com.velvivan.imepaysdk.network;

import android.util.Log;

import com.nordera.httpclient.HTTPClient;
import com.velvivan.imepaysdk.UrlConfig;
import com.velvivan.imepaysdk.presentation.interactor.OTPValidationFragmentInteractor;
import com.velvivan.imepaysdk.presentation.presenter.OTPValidationFragmentPresenterImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OTPValidationFragmentHTTPClient implements OTPValidationFragmentInteractor.OTPValidationNetworkInteractor {

    private OTPValidationFragmentInteractor sajiloPayInteractor;

    public OTPValidationFragmentHTTPClient(OTPValidationFragmentInteractor caller) {
        this.sajiloPayInteractor = caller;
    }

    private String TAG = "PAYMENTHTTP";

    @Override
    public void performPayment(String auth, String merchantCode, String module, String amount, String refID, String phoneNumber, String pin, String tokenID, OTPValidationFragmentPresenterImpl.PaymentCallback paymentCallback) {
        JSONObject jsonObject = new JSONObject();
        // On a JSONException the message is logged and the request is still sent with the fields
        // added before the failure.
        try {
            jsonObject.put("MerchantCode", merchantCode);
            jsonObject.put("Amount", amount);
            jsonObject.put("RefId", refID);
            jsonObject.put("Msisdn", phoneNumber);
            jsonObject.put("Pin", pin);
            // The token id, PIN and phone number travel in the body, while the credential goes in
            // the Authorization header.
            jsonObject.put("TokenId", tokenID);
        } catch (JSONException ex) {
            Log.d(TAG, ex.getMessage());
        }

        Map<String, String> header = new HashMap<String, String>();
        header.put("Authorization", auth);
        // The header name is lower-case "module" here, while confirmPayment and validateOTP send
        // "Module".
        header.put("module", module);
        header.put("Content-Type", "application/json;charset=UTF-8");


        // The base URL is read on each call, so a live/test switch or a system-property override
        // applies to the next request.
        Runnable paymentTask = HTTPClient.request(UrlConfig.getBaseURL() + "Web/Payment", header, "POST", jsonObject.toString(), paymentCallback);
        HTTPClient.enqueue(paymentTask);
    }

    @Override
    public void confirmPayment(String auth, String merchantCode, String module, String transactionId, String refID, String msisdn, OTPValidationFragmentPresenterImpl.ConfirmCallback confirmCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("MerchantCode", merchantCode);
            // The confirmation sends the transaction id and the reference id, but no amount or
            // PIN.
            jsonObject.put("TransactionId", transactionId);
            jsonObject.put("RefId", refID);
            jsonObject.put("Msisdn", msisdn);
        } catch (JSONException ex) {
            Log.d(TAG, ex.getMessage());
        }

        Map<String, String> header = new HashMap<String, String>();
        header.put("Authorization", auth);
        header.put("Module", module);
        header.put("Content-Type", "application/json;charset=UTF-8");


        Runnable confirmTask = HTTPClient.request(UrlConfig.getBaseURL() + "Web/Confirm", header, "POST", jsonObject.toString(), confirmCallback);
        HTTPClient.enqueue(confirmTask);
    }

    @Override
    public void validateOTP(String otp, String msisdn, String auth, String module, String merchantCode, OTPValidationFragmentPresenterImpl.OTPValidateCallback otpValidateCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Otp", otp);
            jsonObject.put("Msisdn", msisdn);
            jsonObject.put("MerchantCode", merchantCode);
        } catch (JSONException ex) {
            Log.d(TAG, ex.getMessage());
        }

        Map<String, String> header = new HashMap<String, String>();
        header.put("Authorization", auth);
        header.put("Module", module);
        header.put("Content-Type", "application/json;charset=UTF-8");


        // Posts to the V2 OTP endpoint, and otpValidateCallback receives the outcome once the
        // queued task runs.
        Runnable validateTask = HTTPClient.request(UrlConfig.getBaseURL() + "Web/V2/ValidateOTP", header, "POST", jsonObject.toString(), otpValidateCallback);
        HTTPClient.enqueue(validateTask);

    }
}
