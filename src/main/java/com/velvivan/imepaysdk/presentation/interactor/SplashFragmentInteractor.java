/*
 * Network operations for application validation. getToken asks for a token for an amount and
 * reference. postToMerchant takes a token with the same details and a merchant URL. Each reports
 * through its own presenter callback.
 */
package com.velvivan.imepaysdk.presentation.interactor;

import com.velvivan.imepaysdk.presentation.presenter.SplashFragmentPresenterImpl;

public interface SplashFragmentInteractor {


    interface SplashNetworKInteractor {
        void getToken(String auth,String module_val,String merchantCode,String amount,String refId,
                      SplashFragmentPresenterImpl.ApplicationValidationCallback callback);
        void postToMerchant(String token,String auth,String module_val,String merchantCode,
                            String merchantUrl,String amount,String refId,
                            SplashFragmentPresenterImpl.PostToMerchantCallback callback);

    }
}
