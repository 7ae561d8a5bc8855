/*
 * Serializable so that a subclass such as MainCallback can be placed in an Intent extra.
 */
package com.velvivan.imepaysdk;

import java.io.Serializable;

public abstract class IMEPaymentCallbackProxy implements Serializable {

    public abstract void onSuccess(int responseCode, String responseDescription, String transactionId, String msisdn, String amount, String refId);
}
