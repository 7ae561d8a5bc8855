/*
 * Drives each presenter's inner HTTP callbacks by hand, with no network. They are fed HTTP
 * failures, a lost connection, unreadable bodies and specific gateway answers. One Screen stands
 * in for all three view contracts and keeps only the last message, status and loading flag, so
 * each call is followed at once by assertTold. Splash callbacks append an error tag to each
 * message, x101 for the token step and x102 for the merchant post, while confirmation and OTP
 * callbacks add none; every failure reports status -1.
 */
package com.velvivan.imepaysdk;

import com.nordera.httpclient.Callback;
import com.nordera.httpclient.HTTPResponse;
import com.velvivan.imepaysdk.presentation.abs.ConfirmationFragmentContract;
import com.velvivan.imepaysdk.presentation.abs.OTPValidationFragmentContract;
import com.velvivan.imepaysdk.presentation.abs.SplashFragmentContract;
import com.velvivan.imepaysdk.presentation.presenter.ConfirmationFragmentPresenterImpl;
import com.velvivan.imepaysdk.presentation.presenter.OTPValidationFragmentPresenterImpl;
import com.velvivan.imepaysdk.presentation.presenter.SplashFragmentPresenterImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * How each presenter maps a gateway answer, an HTTP failure or a lost connection to what its
 * screen is told.
 */
@RunWith(RobolectricTestRunner.class)
public class PresenterRulesTest {

    /**
     * This is the message for any HTTP failure code other than 401, 403 and 500.
     */
    private static final String DEFAULT = "Your request could not be processed. Please contact IME pay support if you are getting this message frequently.";

    /** Stands for the three screens: keeps the last message and status, and the loading state. */
    private static class Screen implements SplashFragmentContract.SplashFragmentViewContract,
            ConfirmationFragmentContract.ConfirmationFragmentViewContract,
            OTPValidationFragmentContract.OTPValidationFragmentViewContract {
        String message;
        int status;
        boolean loading;

        private void told(String message, int status) {
            this.message = message;
            this.status = status;
        }

        /**
         * Both loading methods set the same flag, so assertTold checks that whichever dialog the
         * step used was hidden.
         */
        @Override public void showLoadingDialog(boolean show, String message) { loading = show; }
        @Override public void showPaymentLoadingDialog(boolean show, String message) { loading = show; }
        @Override public void showMessage(String message) { }
        @Override public void onApplicationValidated(String token, int responseCode) { told(token, responseCode); }
        @Override public void onOTPRecieved(String transactionId, String msg, int result) { told(msg, result); }
        @Override public void onPaymentResultRecieved(String transactionId, String msg, int result) { told(msg, result); }
        /**
         * onOTPValidation passes no status, so valid becomes 1 and invalid becomes -1.
         */
        @Override public void onOTPValidation(boolean isValid, String message) { told(message, isValid ? 1 : -1); }
    }

    private final Screen screen = new Screen();

    /**
     * Loading is set and status is reset to 0 before each answer, so assertTold passes only if the
     * callback both hid loading and set a status. message is left as it was, so an expected null
     * shows the callback itself passed null.
     */
    private void answer(Callback callback, String body) {
        screen.loading = true;
        screen.status = 0;
        callback.onSuccess(new HTTPResponse(body));
    }

    private void assertTold(String message, int status) {
        assertEquals(message, screen.message);
        assertEquals(status, screen.status);
        assertFalse(screen.loading);
    }

    /** The HTTP failures that every callback maps alike, each message followed by the step's tag. */
    private void assertFailures(Callback callback, String tag) {
        // 404 stands for any other code and gets DEFAULT. For example, 401 with the splash tag
        // becomes "Unauthorized. (ErrorCode: x101).", the same text the activity test sees.
        String[] messages = {"Unauthorized.", "Connection Forbidden.", "Internal Server Error.", DEFAULT};
        int[] codes = {401, 403, 500, 404};
        for (int i = 0; i < codes.length; i++) {
            screen.loading = true;
            callback.onFailed(codes[i]);
            assertTold(messages[i] + tag, -1);
        }
        screen.loading = true;
        callback.onConnectionNotEstablished("refused");
        assertTold("Connection could not be established." + tag, -1);
    }

    /** A body that can't be read and a ResponseCode that the step doesn't know both end the step. */
    private void assertUnreadable(Callback callback, String tag) {
        // Code 7 comes with every field a step might read, so its parse failure comes from the
        // unknown code and not from a missing field.
        String unknownCode = "{\"ResponseCode\":7,\"TokenId\":\"t\",\"ResponseDescription\":\"Odd\",\"TransactionId\":\"TX\"}";
        for (String body : new String[]{"<html>", unknownCode}) {
            answer(callback, body);
            assertTold("Response could not be parsed." + tag, -1);
        }
    }

    @Test
    public void splashTagsTokenFailuresX101AndMerchantFailuresX102() {
        SplashFragmentPresenterImpl presenter = new SplashFragmentPresenterImpl(screen);
        // presenter.new binds each callback to this presenter, and a fresh one is made for every
        // check.
        assertFailures(presenter.new ApplicationValidationCallback(), " (ErrorCode: x101).");
        assertUnreadable(presenter.new ApplicationValidationCallback(), " (ErrorCode: x101).");
        // ResponseCode 1 with an empty TokenId gets its own message, while ResponseCode 0 without
        // a TokenId counts as unreadable.
        answer(presenter.new ApplicationValidationCallback(), "{\"ResponseCode\":1,\"TokenId\":\"\"}");
        assertTold("Token is not generated. (ErrorCode: x101).", -1);
        answer(presenter.new ApplicationValidationCallback(), "{\"ResponseCode\":0}");
        assertTold("Response could not be parsed. (ErrorCode: x101).", -1);

        assertFailures(presenter.new PostToMerchantCallback(), " (ErrorCode: x102).");
        assertUnreadable(presenter.new PostToMerchantCallback(), " (ErrorCode: x102).");
        // A merchant refusal passes its own description through, tagged x102.
        answer(presenter.new PostToMerchantCallback(), "{\"ResponseCode\":1,\"ResponseDescription\":\"Amount mismatch\"}");
        assertTold("Amount mismatch (ErrorCode: x102).", -1);
    }

    @Test
    public void otpRequestSucceedsOnlyOn100() {
        ConfirmationFragmentPresenterImpl presenter = new ConfirmationFragmentPresenterImpl(screen);
        assertFailures(presenter.new OTPRequestCallback(), "");
        assertUnreadable(presenter.new OTPRequestCallback(), "");
        // Only 100 counts as success here and is reported as status 1; 102 passes its description
        // through with -1.
        answer(presenter.new OTPRequestCallback(), "{\"ResponseCode\":100,\"ResponseDescription\":\"OTP sent\"}");
        assertTold("OTP sent", 1);
        answer(presenter.new OTPRequestCallback(), "{\"ResponseCode\":102,\"ResponseDescription\":\"Wrong PIN\"}");
        assertTold("Wrong PIN", -1);
    }

    @Test
    public void otpPaymentAndConfirmationMapTheirCodes() {
        OTPValidationFragmentPresenterImpl presenter = new OTPValidationFragmentPresenterImpl(screen);
        assertFailures(presenter.new OTPValidateCallback(), "");
        assertUnreadable(presenter.new OTPValidateCallback(), "");
        answer(presenter.new OTPValidateCallback(), "{\"ResponseCode\":0,\"ResponseDescription\":\"Valid\"}");
        // A valid OTP reports no message, hence the null.
        assertTold(null, 1);
        answer(presenter.new OTPValidateCallback(), "{\"ResponseCode\":1,\"ResponseDescription\":\"Wrong OTP\"}");
        assertTold("Wrong OTP", -1);

        assertFailures(presenter.new PaymentCallback(), "");
        assertUnreadable(presenter.new PaymentCallback(), "");
        // A failed payment needs a TransactionId field, even an empty one, to pass its description
        // through; without that field the body counts as unreadable.
        answer(presenter.new PaymentCallback(), "{\"ResponseCode\":1,\"ResponseDescription\":\"Insufficient balance\",\"TransactionId\":\"\"}");
        assertTold("Insufficient balance", -1);
        answer(presenter.new PaymentCallback(), "{\"ResponseCode\":1,\"ResponseDescription\":\"Insufficient balance\"}");
        assertTold("Response could not be parsed.", -1);
        // An empty token, the last argument, is refused synchronously, and the screen is told
        // before any request could run.
        presenter.validatePaymentParams("u", "p", "MER01", "m", "100", "R", "9800000001", "1234", "");
        assertTold("Token is not generated.", -1);

        assertFailures(presenter.new ConfirmCallback(), "");
        assertUnreadable(presenter.new ConfirmCallback(), "");
        answer(presenter.new ConfirmCallback(), "{\"ResponseCode\":0,\"ResponseDescription\":\"Confirmed\"}");
        // Confirmation success is reported as 100, the code the merchant receives in the activity
        // test.
        assertTold("Confirmed", 100);
    }
}
