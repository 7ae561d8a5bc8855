/*
 * The presenter validates the merchant application and is told when its fragment is destroyed. The
 * view receives the resulting token and response code.
 */
package com.velvivan.imepaysdk.presentation.abs;

public interface SplashFragmentContract {


    void validateApplication(String uname, String password, String merchantCode,
                             String merchantUrl, String module, String amount,String refId);
    void onFragmentDestroy();


    interface SplashFragmentViewContract extends BaseContract{

        void onApplicationValidated(String token,int responseCode);
    }
}
