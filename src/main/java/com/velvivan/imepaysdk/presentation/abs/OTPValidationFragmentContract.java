/*
 * Presenter calls that check an OTP or submit payment details, and the view callbacks that return
 * their outcomes. A payment returns a transaction id, a message and a status. An OTP check returns
 * a validity flag with a message.
 */
package com.velvivan.imepaysdk.presentation.abs;

public interface OTPValidationFragmentContract {

      void validateOTP(String otp,String msisdn,
                        String module,String merchantCode,
                        String username,String password);

    void validatePaymentParams(String uname, String password, String merchantCode,
                               String module, String amount, String refId,
                               String msisdn,String pin,String tokenId);

    interface OTPValidationFragmentViewContract extends BaseContract{

        void onPaymentResultRecieved(String transactionId,String msg,int result);
        void onOTPValidation(boolean isValid,String message);

    }

}
