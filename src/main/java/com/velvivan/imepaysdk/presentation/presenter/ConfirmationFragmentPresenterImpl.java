/*
 * Turns a request for an OTP into one network call and maps the reply to a single view callback.
 * proceedToRequestOTP opens the payment dialog and builds a Basic auth value from the credentials
 * and an encoded module value. It hands both to an HTTP client that the constructor built with
 * this presenter. The inner OTPRequestCallback closes the dialog on every outcome. It calls
 * onOTPRecieved once per reply, with an empty transaction id, a message and a positive or negative
 * status.
 */
package com.velvivan.imepaysdk.presentation.presenter;

import com.nordera.httpclient.Callback;
import com.nordera.httpclient.HTTPResponse;
import com.velvivan.imepaysdk.network.ConfirmationFragmentHTTPClient;
import com.velvivan.imepaysdk.presentation.abs.ConfirmationFragmentContract;
import com.velvivan.imepaysdk.presentation.interactor.ConfirmationFragmentInteractor;
import com.velvivan.imepaysdk.utils.Constants;
import com.velvivan.imepaysdk.utils.GeneralUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class ConfirmationFragmentPresenterImpl implements ConfirmationFragmentContract,ConfirmationFragmentInteractor {

    /**
     * Set once in the constructor; every callback path reports to this view.
     */
    private ConfirmationFragmentViewContract confirmationFragmentViewContract;
    private ConfirmationNetworKInteractor confirmationNetworKInteractor;
    private String TAG = "PAYMENTHTTP";


    public ConfirmationFragmentPresenterImpl(ConfirmationFragmentViewContract listener){
        this.confirmationFragmentViewContract=listener;
        // The client is built with this presenter, and requests go out through the interactor
        // interface.
        this.confirmationNetworKInteractor=new ConfirmationFragmentHTTPClient(this);

    }

    @Override
    public void proceedToRequestOTP(String msisdn,String walletPin,String merchantCode,String module,
                                    String uname,String password) {
        confirmationFragmentViewContract.showPaymentLoadingDialog(true,"Requesting for OTP Code...");
        // The credentials are encoded by GeneralUtils and prefixed with the Basic scheme. The
        // module name uses the same helper's one-argument form.
        String auth = "Basic " + GeneralUtils.getConvertedStringBase64(uname,password);
        String module_val=GeneralUtils.getConvertedStringBase64(module);
        // Each request gets a fresh callback, which as an inner class reports to this presenter's
        // view.
        confirmationNetworKInteractor.requestForOTP(msisdn,walletPin,merchantCode,auth,module_val,new OTPRequestCallback());

    }

    public class OTPRequestCallback implements Callback {
        @Override
        public void onSuccess(HTTPResponse response) {
            // The dialog is closed before parsing, so every branch below only has to deliver the
            // result.
            confirmationFragmentViewContract.showPaymentLoadingDialog(false,"");
            JSONObject jsonObject=null;
            int appResponseCode = -1;
            String appResponseString = "";
            try {
                jsonObject=new JSONObject(response.getResponseBody());
                appResponseCode = jsonObject.getInt("ResponseCode");
                // Any parse error falls back to -1. This covers a body that is not a JSON object
                // and a missing ResponseCode or ResponseDescription key. For example,
                // {"ResponseCode":100} alone ends as "Response could not be parsed.".
                appResponseString = jsonObject.getString("ResponseDescription");

            }catch(JSONException e){
                e.printStackTrace();
                appResponseCode = -1;
            }
            // Only 100 counts as success (result 1); 101, 102 and 115 pass the server text on with
            // -1, and any other code is reported as unreadable.
            switch (appResponseCode){
                case -1:
                default:
                    confirmationFragmentViewContract.onOTPRecieved("","Response could not be parsed.",Constants.RESPONSE_STATUS_NEGATIVE);
                    break;
                case 100:
                    confirmationFragmentViewContract.onOTPRecieved("",appResponseString,Constants.RESPONSE_STATUS_POSITIVE);
                    break;
                case 101:
                    confirmationFragmentViewContract.onOTPRecieved("",appResponseString,Constants.RESPONSE_STATUS_NEGATIVE);
                    break;
                case 102:
                    confirmationFragmentViewContract.onOTPRecieved("",appResponseString,Constants.RESPONSE_STATUS_NEGATIVE);
                    break;
                case 115:
                    confirmationFragmentViewContract.onOTPRecieved("",appResponseString,Constants.RESPONSE_STATUS_NEGATIVE);
                    break;
            }
        }

        @Override
        public void onFailed(int responseCode) {
            confirmationFragmentViewContract.showPaymentLoadingDialog(false,"");
            switch (responseCode){
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    confirmationFragmentViewContract.onOTPRecieved("","Unauthorized.",Constants.RESPONSE_STATUS_NEGATIVE);
                    break;
                case HttpURLConnection.HTTP_FORBIDDEN:
                    confirmationFragmentViewContract.onOTPRecieved("","Connection Forbidden.",Constants.RESPONSE_STATUS_NEGATIVE);
                    break;
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    confirmationFragmentViewContract.onOTPRecieved("","Internal Server Error.",Constants.RESPONSE_STATUS_NEGATIVE);
                    break;
                default:
                    confirmationFragmentViewContract.onOTPRecieved("","Your request could not be processed. Please contact IME pay support if you are getting this message frequently.",Constants.RESPONSE_STATUS_NEGATIVE);
                    break;
            }
        }

        @Override
        public void onConnectionNotEstablished(String message) {
            confirmationFragmentViewContract.showPaymentLoadingDialog(false,"");
            confirmationFragmentViewContract.onOTPRecieved("","Connection could not be established.",Constants.RESPONSE_STATUS_NEGATIVE);
        }
    }
}
