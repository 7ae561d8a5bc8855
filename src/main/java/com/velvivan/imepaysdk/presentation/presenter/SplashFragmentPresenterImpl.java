/*
 * Runs a two-step validation for a payment session and reports one result to the view.
 * validateApplication shows a loading dialog, stores the caller's values in session fields and
 * asks the network interactor for a token, and ApplicationValidationCallback turns the reply into
 * a message and status for onTokenRecieved. On a positive status the token is stored and the same
 * session values plus the token are posted to the merchant, whose reply PostToMerchantCallback
 * maps for onPostedToMerchant. Each path that reaches onTokenRecieved or onPostedToMerchant hides
 * the dialog and reports to onApplicationValidated, and onFragmentDestroy blanks the stored
 * session.
 */
package com.velvivan.imepaysdk.presentation.presenter;

import android.util.Log;

import com.nordera.httpclient.Callback;
import com.nordera.httpclient.HTTPResponse;
import com.velvivan.imepaysdk.network.SplashFragmentHTTPClient;
import com.velvivan.imepaysdk.presentation.abs.SplashFragmentContract;
import com.velvivan.imepaysdk.presentation.interactor.SplashFragmentInteractor;
import com.velvivan.imepaysdk.utils.Constants;
import com.velvivan.imepaysdk.utils.GeneralUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class SplashFragmentPresenterImpl implements SplashFragmentContract, SplashFragmentInteractor {

    SplashFragmentContract.SplashFragmentViewContract splashFragmentViewContract;
    /**
     * Built in the constructor with this presenter passed in, so the presenter is the interactor's
     * counterpart for both requests.
     */
    SplashFragmentInteractor.SplashNetworKInteractor splashNetworKInteractor;

    /**
     * Kept between the two requests because postToMerchant resends every one of these values along
     * with the token.
     */
    private String sessionAuth;
    private String sessionModule;
    private String sessionMerchantCode;
    private String sessionAmount;
    private String sessionToken;
    private String sessionRefId;
    private String sessionMerchantUrl;

    public SplashFragmentPresenterImpl(SplashFragmentContract.SplashFragmentViewContract listener) {
        splashFragmentViewContract = listener;
        splashNetworKInteractor = new SplashFragmentHTTPClient(this);
    }

    /**
     * A failed token step stops here: the merchant post is never made, and the view gets the error
     * text with a negative status.
     */
    private void onTokenRecieved(String message, int status) {
        if (status == Constants.RESPONSE_STATUS_POSITIVE) {
            // Must be set before postToMerchant runs, since that method reads sessionToken rather
            // than taking the token as an argument.
            sessionToken = message;
            postToMerchant();
        } else {
            splashFragmentViewContract.showLoadingDialog(false, message);
            splashFragmentViewContract.onApplicationValidated(message, Constants.RESPONSE_STATUS_NEGATIVE);
        }
    }

    private void onPostedToMerchant(String message, int status) {
        splashFragmentViewContract.showLoadingDialog(false, message);
        // On success the view receives the stored token, not the merchant's description, which
        // only reaches showLoadingDialog.
        if (status == Constants.RESPONSE_STATUS_POSITIVE)
            splashFragmentViewContract.onApplicationValidated(sessionToken, status);
        else
            splashFragmentViewContract.onApplicationValidated(message, status);
    }

    @Override
    public void validateApplication(String uname, String password, String merchantCode, String merchantUrl, String module, String amount, String refId) {
        // This dialog is hidden on token failure in onTokenRecieved or after the merchant post in
        // onPostedToMerchant.
        splashFragmentViewContract.showLoadingDialog(true, "");
        // The auth value is the text "Basic " followed by the converted user name and password,
        // and it is reused unchanged for the merchant post.
        sessionAuth = "Basic " + GeneralUtils.getConvertedStringBase64(uname, password);
        sessionModule = GeneralUtils.getConvertedStringBase64(module);

        sessionMerchantCode = merchantCode;
        sessionMerchantUrl = merchantUrl;
        sessionAmount = amount;
        sessionRefId = refId;
        splashNetworKInteractor.getToken(sessionAuth, sessionModule, sessionMerchantCode, sessionAmount, sessionRefId, new ApplicationValidationCallback());
    }

    private void postToMerchant() {
        splashNetworKInteractor.postToMerchant(sessionToken, sessionAuth, sessionModule, sessionMerchantCode, sessionMerchantUrl, sessionAmount, sessionRefId, new PostToMerchantCallback());
    }

    @Override
    public void onFragmentDestroy() {
        // Every session field becomes an empty string, so no credentials, token or amount from
        // this session stay on the presenter.
        sessionToken = "";
        sessionAmount = "";
        sessionMerchantCode = "";
        sessionMerchantUrl = "";
        sessionAuth = "";
        sessionModule = "";
        sessionRefId = "";
    }

    /**
     * Maps the token response. A server ResponseCode of 0 becomes status 1 and 1 becomes -1. -1
     * here marks a body that could not be read, and any other code is treated alike. Failures are
     * tagged x101.
     */
    public class ApplicationValidationCallback implements Callback {

        @Override
        public void onSuccess(HTTPResponse response) {

            JSONObject jsonObject = null;
            int appResponseCode = -1;
            String token = "";

            try {
                // If ResponseCode parses but TokenId is missing, the catch still forces -1, so a
                // partial body is never taken as success; for example a body of {"ResponseCode":0}
                // with no TokenId reports the parse error.
                jsonObject = new JSONObject(response.getResponseBody());
                appResponseCode = jsonObject.getInt("ResponseCode");
                token = jsonObject.getString("TokenId");
            } catch (JSONException e) {
                e.printStackTrace();
                appResponseCode = -1;
            }

            // A ResponseCode outside -1, 0 and 1 is reported like an unreadable body.
            switch (appResponseCode) {

                case -1:
                default:
                    onTokenRecieved("Response could not be parsed. (ErrorCode: x101).", Constants.RESPONSE_STATUS_NEGATIVE);
                    break;
                case 0:
                    onTokenRecieved(token, Constants.RESPONSE_STATUS_POSITIVE);
                    break;
                case 1:
                    onTokenRecieved("Token is not generated. (ErrorCode: x101).", Constants.RESPONSE_STATUS_NEGATIVE);
                    break;

            }
        }

        @Override
        public void onFailed(int responseCode) {
            // Only 401, 500 and 403 get their own text; any other code, such as 404, falls to the
            // generic support message.
            switch (responseCode) {

                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    onTokenRecieved("Unauthorized. (ErrorCode: x101).", Constants.RESPONSE_STATUS_NEGATIVE);
                    break;
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    onTokenRecieved("Internal Server Error. (ErrorCode: x101).", Constants.RESPONSE_STATUS_NEGATIVE);
                    break;
                case HttpURLConnection.HTTP_FORBIDDEN:
                    onTokenRecieved("Connection Forbidden. (ErrorCode: x101).", Constants.RESPONSE_STATUS_NEGATIVE);
                    break;
                default:
                    onTokenRecieved("Your request could not be processed. Please contact IME pay support if you are getting this message frequently. (ErrorCode: x101).", Constants.RESPONSE_STATUS_NEGATIVE);
            }

        }

        @Override
        public void onConnectionNotEstablished(String message) {
            // The message from the HTTP layer is ignored and a fixed x101 text is shown instead.
            onTokenRecieved("Connection could not be established. (ErrorCode: x101).", Constants.RESPONSE_STATUS_NEGATIVE);
        }
    }

    /**
     * Maps the merchant post reply the same way as the token reply but tags errors x102, so the
     * user can tell which step failed. ResponseCode 0 passes ResponseDescription as a positive
     * result, 1 appends the x102 tag to that description, and an unreadable body or any other code
     * gives the parse error.
     */
    public class PostToMerchantCallback implements Callback {

        @Override
        public void onSuccess(HTTPResponse response) {

            JSONObject jsonObject = null;
            int appResponseCode = -1;
            String message = "";

            try {
                Log.d("Response Pay","Response =="+response.getResponseBody());
                jsonObject = new JSONObject(response.getResponseBody());
                // As in the token callback, a missing ResponseDescription after a readable
                // ResponseCode sends the flow to -1 through the catch.
                appResponseCode = jsonObject.getInt("ResponseCode");
                message = jsonObject.getString("ResponseDescription");
            } catch (JSONException e) {
                e.printStackTrace();
                appResponseCode = -1;
            }

            switch (appResponseCode) {

                case -1:
                default:
                    onPostedToMerchant("Response could not be parsed. (ErrorCode: x102).", Constants.RESPONSE_STATUS_NEGATIVE);
                    break;
                case 0:
                    onPostedToMerchant(message, Constants.RESPONSE_STATUS_POSITIVE);
                    break;
                case 1:
                    onPostedToMerchant(message + " (ErrorCode: x102).", Constants.RESPONSE_STATUS_NEGATIVE);
                    break;
            }
        }

        @Override
        public void onFailed(int responseCode) {
            switch (responseCode) {

                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    onPostedToMerchant("Unauthorized. (ErrorCode: x102).", Constants.RESPONSE_STATUS_NEGATIVE);
                    break;
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    onPostedToMerchant("Internal Server Error. (ErrorCode: x102).", Constants.RESPONSE_STATUS_NEGATIVE);
                    break;
                case HttpURLConnection.HTTP_FORBIDDEN:
                    onPostedToMerchant("Connection Forbidden. (ErrorCode: x102).", Constants.RESPONSE_STATUS_NEGATIVE);
                    break;
                default:
                    onPostedToMerchant("Your request could not be processed. Please contact IME pay support if you are getting this message frequently. (ErrorCode: x102).", Constants.RESPONSE_STATUS_NEGATIVE);
            }
        }

        @Override
        public void onConnectionNotEstablished(String message) {
            // Like the token step, the library's message is replaced by a fixed x102 text.
            onPostedToMerchant("Connection could not be established. (ErrorCode: x102).", Constants.RESPONSE_STATUS_NEGATIVE);
        }
    }

}
