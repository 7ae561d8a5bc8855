/*
 * Drives the payment step: it can check an OTP, and it submits a payment and then confirms it.
 * validatePaymentParams stores the credentials, merchant code, reference, phone number and module
 * in fields, then opens a dialog and calls performPayment. When PaymentCallback sees code 0, it
 * saves the transaction id, and five seconds later on the main thread confirmPayment reuses those
 * fields. ConfirmCallback completes the payment, or after a first code 1 tries once more five
 * seconds later and then reports confirmation pending. validateOTP reports through
 * onOTPValidation, and the payment path reports through onPaymentResultRecieved.
 */
package com.velvivan.imepaysdk.presentation.presenter;

import android.os.Handler;
import android.os.Looper;

import com.nordera.httpclient.HTTPResponse;
import com.velvivan.imepaysdk.network.OTPValidationFragmentHTTPClient;
import com.velvivan.imepaysdk.presentation.abs.OTPValidationFragmentContract;
import com.velvivan.imepaysdk.presentation.interactor.OTPValidationFragmentInteractor;
import com.velvivan.imepaysdk.utils.Constants;
import com.velvivan.imepaysdk.utils.GeneralUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class OTPValidationFragmentPresenterImpl implements OTPValidationFragmentContract,OTPValidationFragmentInteractor {

    private OTPValidationFragmentViewContract otpValidationFragmentViewContract;
    private OTPValidationNetworkInteractor otpValidationNetworkInteractor;
    /**
     * Request details held between calls. validatePaymentParams sets all six of these fields and
     * validateOTP sets only the first three. The delayed confirmPayment reads them later.
     */
    private String _uname = "";
    private String _password = "";
    private String _merchantCode = "";
    private String _refId = "";
    private String _msisdn = "";
    private String _module = "";
    /**
     * Set from the payment reply on code 0 and later handed to the view with the confirmation
     * result; it stays empty until then.
     */
    private String _transactionId = "";
    /**
     * Allows a single confirmation retry. Nothing sets it back to true, so any later pending reply
     * on this instance, even for another payment, goes straight to the pending status.
     */
    private boolean firstTimeConfirm = true;
    private String TAG = "PAYMENTHTTP";

    public OTPValidationFragmentPresenterImpl(OTPValidationFragmentViewContract listener) {
        this.otpValidationFragmentViewContract = listener;
        this.otpValidationNetworkInteractor = new OTPValidationFragmentHTTPClient(this);

    }

    @Override
    public void validateOTP(String otp, String msisdn, String module, String merchantCode, String username, String password) {
        // Stores the credentials and merchant code; refId, msisdn and module keep their earlier
        // values.
        _uname = username;
        _password = password;
        _merchantCode = merchantCode;

        // Builds the same Basic value and encoded module as the payment path, from this call's
        // arguments. No dialog opens here, but every OTPValidateCallback outcome still calls
        // showLoadingDialog(false).
        String auth = "Basic " + GeneralUtils.getConvertedStringBase64(username, password);
        String module_val = GeneralUtils.getConvertedStringBase64(module);

        otpValidationNetworkInteractor.validateOTP(otp, msisdn, auth, module_val, _merchantCode, new OTPValidateCallback());

    }

    @Override
    public void validatePaymentParams(String uname, String password, String merchantCode, String module, String amount, String refId, String msisdn, String pin, String tokenId) {
        _uname = uname;
        _password = password;
        _merchantCode = merchantCode;
        _refId = refId;
        _msisdn = msisdn;
        _module = module;

        // The dialog opens before the token check, so the empty-token branch has to close it
        // again.
        otpValidationFragmentViewContract.showLoadingDialog(true, "Processing Payment Request...");

        // Only an empty token is rejected here: the request ends with a negative result and no
        // network call.
        if (tokenId.length() == 0) {
            otpValidationFragmentViewContract.showLoadingDialog(false, "");
            otpValidationFragmentViewContract.onPaymentResultRecieved("", "Token is not generated.", Constants.RESPONSE_STATUS_NEGATIVE);
            return;
        }

        String auth = "Basic " + GeneralUtils.getConvertedStringBase64(uname, password);
        // Uses the stored _module, which was just assigned from the module argument.
        String module_val = GeneralUtils.getConvertedStringBase64(_module);

        otpValidationNetworkInteractor.performPayment(auth, merchantCode, module_val, amount, refId, msisdn, pin, tokenId, new PaymentCallback());
    }

    /**
     * Reads everything but the transaction id from fields, so validatePaymentParams must have run
     * first. It is reached only from the delayed tasks in PaymentCallback and ConfirmCallback.
     */
    private void confirmPayment(String transactionId) {

        String auth = "Basic " + GeneralUtils.getConvertedStringBase64(_uname, _password);
        String module_val = GeneralUtils.getConvertedStringBase64(_module);

        otpValidationNetworkInteractor.confirmPayment(auth, _merchantCode, module_val, transactionId, _refId, _msisdn, new ConfirmCallback());
    }

    /**
     * Handles the performPayment reply and, on success, starts the confirmation.
     */
    public class PaymentCallback implements com.nordera.httpclient.Callback {
        @Override
        public void onSuccess(HTTPResponse response) {
            int appResponseCode = -1;
            String appResponseString = "";
            String transactionId = "";
            try {
                JSONObject jsonObject = new JSONObject(response.getResponseBody());
                appResponseCode = jsonObject.getInt("ResponseCode");
                appResponseString = jsonObject.getString("ResponseDescription");
                // TransactionId is read after the code. A reply lacking it, such as
                // {"ResponseCode":1,"ResponseDescription":"x"}, resets the code to -1 and ends in
                // the unparsed branch.
                transactionId = jsonObject.getString("TransactionId");

            } catch (JSONException e) {
                e.printStackTrace();
                appResponseCode = -1;
            }
            // Code 0 starts confirmation, 1 reports the server text as a failure, and any other
            // code, -1 included, reports an unparsed reply.
            switch (appResponseCode) {
                case -1:
                default:
                    otpValidationFragmentViewContract.showLoadingDialog(false, "");
                    otpValidationFragmentViewContract.onPaymentResultRecieved("", "Response could not be parsed.", Constants.RESPONSE_STATUS_NEGATIVE);
                    break;
                case 0:
                    // Kept in a field because the confirmation call and the final report both read
                    // it after this callback has returned.
                    _transactionId = transactionId;
                    otpValidationFragmentViewContract.showLoadingDialog(false, "");
                    // Closing and reopening changes the dialog text; it stays open until the
                    // confirmation reply.
                    otpValidationFragmentViewContract.showLoadingDialog(true, "Confirming Payment Request...");
                    // The task runs on the main thread after 5000 ms and only then issues the
                    // confirm request.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            confirmPayment(_transactionId);
                        }
                    }, 5000);
                    break;
                case 1:
                    otpValidationFragmentViewContract.showLoadingDialog(false, "");
                    // Reported with an empty transaction id and a negative status.
                    otpValidationFragmentViewContract.onPaymentResultRecieved("", appResponseString, Constants.RESPONSE_STATUS_NEGATIVE);
                    break;
            }
        }

        @Override
        public void onFailed(int responseCode) {
            // The dialog is closed first, then 401, 403 and 500 get their own text and any other
            // status gets the generic support message.
            otpValidationFragmentViewContract.showLoadingDialog(false, "");
            switch (responseCode) {
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    otpValidationFragmentViewContract.onPaymentResultRecieved("", "Unauthorized.", Constants.RESPONSE_STATUS_NEGATIVE);
                    break;
                case HttpURLConnection.HTTP_FORBIDDEN:
                    otpValidationFragmentViewContract.onPaymentResultRecieved("", "Connection Forbidden.", Constants.RESPONSE_STATUS_NEGATIVE);
                    break;
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    otpValidationFragmentViewContract.onPaymentResultRecieved("", "Internal Server Error.", Constants.RESPONSE_STATUS_NEGATIVE);
                    break;
                default:
                    otpValidationFragmentViewContract.onPaymentResultRecieved("", "Your request could not be processed. Please contact IME pay support if you are getting this message frequently.", Constants.RESPONSE_STATUS_NEGATIVE);
                    break;
            }
        }

        @Override
        public void onConnectionNotEstablished(String message) {
            // The client's message is dropped in favour of a fixed text.
            otpValidationFragmentViewContract.showLoadingDialog(false, "");
            otpValidationFragmentViewContract.onPaymentResultRecieved("", "Connection could not be established.", Constants.RESPONSE_STATUS_NEGATIVE);
        }
    }

    /**
     * Handles each confirmPayment reply; the single retry means it may run twice for one payment.
     */
    public class ConfirmCallback implements com.nordera.httpclient.Callback {
        @Override
        public void onSuccess(HTTPResponse response) {
            JSONObject jsonObject = null;
            int appResponseCode = -1;
            String appResponseString = "";
            try {
                jsonObject = new JSONObject(response.getResponseBody());
                appResponseCode = jsonObject.getInt("ResponseCode");
                appResponseString = jsonObject.getString("ResponseDescription");

            } catch (JSONException e) {
                e.printStackTrace();
                // A missing ResponseDescription is also treated as unparsed, giving -1.
                appResponseCode = -1;
            }
            switch (appResponseCode) {
                case -1:
                default:
                    otpValidationFragmentViewContract.showLoadingDialog(false, "");
                    otpValidationFragmentViewContract.onPaymentResultRecieved("", "Response could not be parsed.", Constants.RESPONSE_STATUS_NEGATIVE);
                    break;
                case 0:
                    otpValidationFragmentViewContract.showLoadingDialog(false, "");
                    // Success reports the transaction id saved from the payment reply, with the
                    // complete status.
                    otpValidationFragmentViewContract.onPaymentResultRecieved(_transactionId, appResponseString, Constants.PAYMENT_TRANSACTION_COMPLETE);
                    break;
                case 1:
                    // The first pending result is retried once after a delay
                    if (firstTimeConfirm) {
                        // The dialog stays open through the retry. Codes 1 then 0 end as complete
                        // and codes 1 then 1 end as pending, after two 5000 ms delays plus two
                        // network round trips.
                        firstTimeConfirm = false;
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                confirmPayment(_transactionId);
                            }
                        }, 5000);
                    } else {
                        otpValidationFragmentViewContract.showLoadingDialog(false, "");
                        // The second pending reply still carries the saved transaction id, but
                        // with the confirmation-pending status.
                        otpValidationFragmentViewContract.onPaymentResultRecieved(_transactionId, appResponseString, Constants.PAYMENT_TRANSACTION_COMPLETE_CONFIRMATION_PENDING);
                    }
                    break;
            }
        }

        @Override
        public void onFailed(int responseCode) {
            // Transport failures here report an empty transaction id and a negative status, with
            // the same texts as the payment step.
            otpValidationFragmentViewContract.showLoadingDialog(false, "");

            switch (responseCode) {
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    otpValidationFragmentViewContract.onPaymentResultRecieved("", "Unauthorized.", Constants.RESPONSE_STATUS_NEGATIVE);
                    break;
                case HttpURLConnection.HTTP_FORBIDDEN:
                    otpValidationFragmentViewContract.onPaymentResultRecieved("", "Connection Forbidden.", Constants.RESPONSE_STATUS_NEGATIVE);
                    break;
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    otpValidationFragmentViewContract.onPaymentResultRecieved("", "Internal Server Error.", Constants.RESPONSE_STATUS_NEGATIVE);
                    break;
                default:
                    otpValidationFragmentViewContract.onPaymentResultRecieved("", "Your request could not be processed. Please contact IME pay support if you are getting this message frequently.", Constants.RESPONSE_STATUS_NEGATIVE);
                    break;
            }
        }

        @Override
        public void onConnectionNotEstablished(String message) {

            otpValidationFragmentViewContract.showLoadingDialog(false, "");
            otpValidationFragmentViewContract.onPaymentResultRecieved("", "Connection could not be established.", Constants.RESPONSE_STATUS_NEGATIVE);
        }
    }

    /**
     * Handles the validateOTP reply and reports only through onOTPValidation.
     */
    public class OTPValidateCallback implements com.nordera.httpclient.Callback {
        @Override
        public void onSuccess(HTTPResponse response) {
            int appResponseCode = -1;
            String appResponseString = "";
            String transactionId = "";
            try {
                JSONObject jsonObject = new JSONObject(response.getResponseBody());
                appResponseCode = jsonObject.getInt("ResponseCode");
                appResponseString = jsonObject.getString("ResponseDescription");

            } catch (JSONException e) {
                e.printStackTrace();
                appResponseCode = -1;
            }
            // 0 means the OTP is valid; 1 means invalid, with the server's description passed on.
            // Any other code, -1 included, reports an unreadable response.
            switch (appResponseCode) {
                case 0:
                    otpValidationFragmentViewContract.showLoadingDialog(false, "");
                    // A valid OTP carries a null message, so the view cannot rely on a text in
                    // this case.
                    otpValidationFragmentViewContract.onOTPValidation(true, null);
                    break;
                case 1:
                    otpValidationFragmentViewContract.showLoadingDialog(false, "");
                    otpValidationFragmentViewContract.onOTPValidation(false, appResponseString);
                    break;
                default:
                    otpValidationFragmentViewContract.showLoadingDialog(false, "");
                    otpValidationFragmentViewContract.onOTPValidation(false, "Response could not be parsed.");
                    break;
            }
        }

        @Override
        public void onFailed(int responseCode) {
            // Uses the same status texts as elsewhere, delivered as a failed OTP check.
            otpValidationFragmentViewContract.showLoadingDialog(false, "");
            switch (responseCode) {
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    otpValidationFragmentViewContract.onOTPValidation(false, "Unauthorized.");
                    break;
                case HttpURLConnection.HTTP_FORBIDDEN:
                    otpValidationFragmentViewContract.onOTPValidation(false, "Connection Forbidden.");
                    break;
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    otpValidationFragmentViewContract.onOTPValidation(false, "Internal Server Error.");
                    break;
                default:
                    otpValidationFragmentViewContract.onOTPValidation(false, "Your request could not be processed. Please contact IME pay support if you are getting this message frequently.");
                    break;
            }
        }

        @Override
        public void onConnectionNotEstablished(String message) {

            otpValidationFragmentViewContract.showLoadingDialog(false, "");
            otpValidationFragmentViewContract.onOTPValidation(false, "Connection could not be established.");
        }
    }

}
