/*
 * Receives the payment result forwarded by IMEPayment's MainCallback.
 */
package com.velvivan.imepaysdk;

public interface IMEPaymentCallback {
    void onSuccess(int responseCode, String responseDescription, String transactionId, String msisdn, String amount, String refId);
}
