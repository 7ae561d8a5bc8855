/*
 * Network side of the OTP request: it takes wallet details, an auth value, an encoded module and
 * the presenter callback that receives the reply.
 */
package com.velvivan.imepaysdk.presentation.interactor;

import com.velvivan.imepaysdk.presentation.presenter.ConfirmationFragmentPresenterImpl;

public interface ConfirmationFragmentInteractor {


    interface ConfirmationNetworKInteractor {

        void requestForOTP(String msisdn, String walletPin, String merchantCode, String auth, String module_val, ConfirmationFragmentPresenterImpl.OTPRequestCallback callback);
    }
}
