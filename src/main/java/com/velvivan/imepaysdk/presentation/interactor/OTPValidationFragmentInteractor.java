/*
 * Network operations behind OTP checking and payment. In the presenter shown, performPayment goes
 * first, and confirmPayment follows with the transaction id from that reply. validateOTP stands
 * alone. Each call takes the auth value and the encoded module, plus a presenter callback that
 * gets the result.
 */
package com.velvivan.imepaysdk.presentation.interactor;

import com.velvivan.imepaysdk.presentation.presenter.OTPValidationFragmentPresenterImpl;

public interface OTPValidationFragmentInteractor {


    interface OTPValidationNetworkInteractor {

        void performPayment(String auth, String merchantCode, String module_val, String amount,
                            String refId, String msisdn, String pin, String tokenId, OTPValidationFragmentPresenterImpl.PaymentCallback callback);

        void validateOTP(String otp, String msisdn, String auth, String module_val,
                         String merchantCode, OTPValidationFragmentPresenterImpl.OTPValidateCallback callback);

        void confirmPayment(String auth, String merchantCode, String module_val, String transactionId,
                            String refId, String msisdn, OTPValidationFragmentPresenterImpl.ConfirmCallback callback);
    }
}
