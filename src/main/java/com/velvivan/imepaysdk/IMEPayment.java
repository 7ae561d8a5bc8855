/*
 * Entry point for a merchant app to start a payment. The constructor sets UrlConfig's static
 * live/test flag. performPayment validates the merchant and payment fields, packs them into an
 * Intent and starts IMEPayActivity. The caller's callback is kept in a static field, and a
 * stateless serializable MainCallback travels in the Intent and forwards onSuccess to whichever
 * callback the latest performPayment call registered.
 */
package com.velvivan.imepaysdk;

import android.content.Context;
import android.content.Intent;

import com.velvivan.imepaysdk.presentation.view.activity.IMEPayActivity;

import java.net.MalformedURLException;
import java.net.URL;

public final class IMEPayment {
    private Context context = null;
    /**
     * Shared by all instances; each successful performPayment call replaces it, and MainCallback
     * reads it when a result arrives.
     */
    private static IMEPaymentCallback paymentCallback = null;

    public IMEPayment(Context _context, ENVIRONMENT environment) {

        this.context = _context;

        // The flag is static, so the most recently constructed instance sets the gateway for every
        // later request, unless the imepaysdk.baseUrl system property overrides it.
        if(environment == ENVIRONMENT.LIVE){
            UrlConfig.setPlatformLive(true);
        }else{
            UrlConfig.setPlatformLive(false);
        }
    }

    public void performPayment(String merchantCode,
                               String merchantName,
                               String merchantUrl,
                               String amount,
                               String refId,
                               String module,
                               String user,
                               String password,
                               final IMEPaymentCallback paymentCallback
    ) {

        // Only checks that the merchant URL is well formed
        try {
            new URL(merchantUrl);
        } catch (MalformedURLException e) {
            // This check runs first, so a bad URL is reported even when other fields are also
            // invalid.
            throw new IllegalArgumentException("The merchant Url is not valid");
        }

        // Only null or more than 9 characters is rejected, so a 10-character code fails but an
        // empty one passes.
        if (merchantCode == null || merchantCode.length() > 9)
            throw new IllegalArgumentException("Invalid Merchant Code.");

        if (merchantName == null || merchantName.length() < 1)
            throw new IllegalArgumentException("Invalid Merchant Name.");

        if (!validateCurrency(amount)) {
            throw new IllegalArgumentException("Invalid Amount: " + amount + ". Please enter proper amount");
        }

        // Only null is rejected, so an empty reference id is accepted.
        if (refId == null)
            throw new IllegalArgumentException("Invalid Reference Id.");

        if (module == null || module.length() < 1)
            throw new IllegalArgumentException("Invalid Module.");

        if (user == null || user.length() < 1)
            throw new IllegalArgumentException("Invalid User.");

        if (password == null || password.length() < 1)
            throw new IllegalArgumentException("Invalid password.");

        Intent intentPaymentPaymentActivity = new Intent(context, IMEPayActivity.class);
        intentPaymentPaymentActivity.putExtra("merchantCode", merchantCode);
        intentPaymentPaymentActivity.putExtra("merchantName", merchantName);
        intentPaymentPaymentActivity.putExtra("merchantUrl", merchantUrl);
        intentPaymentPaymentActivity.putExtra("amount", amount);
        intentPaymentPaymentActivity.putExtra("refId", refId);
        intentPaymentPaymentActivity.putExtra("module", module);
        intentPaymentPaymentActivity.putExtra("user", user);
        intentPaymentPaymentActivity.putExtra("password", password);

        // Stored only after every check passes, so a rejected call leaves the previous callback in
        // place.
        IMEPayment.paymentCallback = paymentCallback;

        // The Intent carries a stateless MainCallback instead of the caller's object, which is not
        // declared Serializable.
        intentPaymentPaymentActivity.putExtra("Listener", new MainCallback());
        // NEW_TASK allows starting from a non-Activity context; REORDER_TO_FRONT brings an
        // existing IMEPayActivity forward instead of stacking another.
        intentPaymentPaymentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentPaymentPaymentActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intentPaymentPaymentActivity);
    }

    //helper method
    private boolean validateCurrency(String currencyAmount) {

        if (currencyAmount == null || currencyAmount.length() < 1)
            return false;

        String amountRegex;

        // With a dot, at least one digit must follow it: "12.50" and ".5" match, "12." does not.
        // Without a dot only digits pass, so "1,000" and "-5" fail.
        if (currencyAmount.contains("."))
            amountRegex = "[\\d]*\\.[\\d]+";
        else
            amountRegex = "[\\d]+";

        return currencyAmount.matches(amountRegex);

    }

    static class MainCallback extends IMEPaymentCallbackProxy {

        @Override
        public void onSuccess(int responseCode, String responseDescription, String transactionId, String msisdn, String amount, String refId) {
            // Throws if no callback was registered, or if null was passed to performPayment.
            if (IMEPayment.paymentCallback == null)
                throw new NullPointerException("IMEPaymentCallback cannot be null");
            else {
                IMEPayment.paymentCallback.onSuccess(responseCode, responseDescription, transactionId, msisdn, amount, refId);
            }

        }
    }
}
