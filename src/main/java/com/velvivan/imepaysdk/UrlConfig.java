package com.velvivan.imepaysdk;

public final class UrlConfig {

    /**
     * Process-wide switch that stays false (test) until an IMEPayment is constructed with LIVE.
     */
    private static boolean isPlatformLive = false;

    static void setPlatformLive(boolean action) {
        isPlatformLive = action;
    }


    public static String getBaseURL() {

        final String BASE_URL_LIVE = "https://payment.paygateway.example:7979/api/";
        final String BASE_URL_TEST = "https://stg.paygateway.example:7979/api/";

        // A run or a test points the library at another gateway, such as the stand-in in stubs/.
        String baseUrl = System.getProperty("imepaysdk.baseUrl");
        if (baseUrl != null) return baseUrl;

        if (isPlatformLive) return BASE_URL_LIVE;
        else return BASE_URL_TEST;
    }
}
