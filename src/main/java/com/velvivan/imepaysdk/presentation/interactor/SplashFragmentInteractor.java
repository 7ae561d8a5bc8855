package com.velvivan.imepaysdk.presentation.interactor;

import com.velvivan.imepaysdk.presentation.presenter.SplashFragmentPresenterImpl;

public interface SplashFragmentInteractor {


    /**
     * Network calls for the splash step: obtaining a token and posting a result to a merchant URL.
     */
    interface SplashNetworKInteractor {
        void getToken(String uname,String password,String merchantCode,String module,String deviceId,
                      SplashFragmentPresenterImpl.ApplicationValidationCallback callback);
        void postToMerchant(String url,String auth,String module_val,String merchantCode,
                            String paymentChannelName,String token,String transactionId,
                            SplashFragmentPresenterImpl.PostToMerchantCallback callback);

    }
}
