/*
 * Pairs the presenter call that starts an OTP request with the view callbacks that show its
 * payment dialog and report the outcome as transaction id, message and result code.
 */
package com.velvivan.imepaysdk.presentation.abs;

public interface ConfirmationFragmentContract {


    void proceedToRequestOTP(String msisdn,String walletPin,String merchantCode,String module,
                             String uname,String password);

    interface ConfirmationFragmentViewContract extends BaseContract{

        void showPaymentLoadingDialog(boolean show, String message);
        void onOTPRecieved(String transactionId,String msg,int result);

    }

}
