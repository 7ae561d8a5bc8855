/*
 * Holds shared values: relative server paths, numeric response status codes, fragment ids,
 * transaction result codes and user-facing error texts.
 */
package com.velvivan.imepaysdk.utils;

public class Constants {

    /**
     * Paths are relative and carry no leading slash.
     */
    public static final String PAY_URL = "Web/Payment";
    public static final String CONFIRM_URL = "Web/Confirm";
    public static final String APP_VALIDATION_URL = "Web/GetToken";
    public static final String OTP_REQUEST = "Web/V2/ValidateUser";
    public static final String OTP_VALIDATE = "Web/V2/ValidateOTP";

    /**
     * SplashFragment.onApplicationValidated maps 1 to success and -1 to failure; it ignores every
     * other code.
     */
    public static final int RESPONSE_STATUS_POSITIVE = 1;
    public static final int RESPONSE_STATUS_NEGATIVE = -1;

    public static final int RESPONSE_STATUS_NEGATIVE_MISSNEPAL = 102;
    public static final int RESPONSE_STATUS_NOT_REGISTERED_CUSTOMER = 103;
    public static final int RESPONSE_STATUS_EXCEEDED_100_TICKETS = 104;
    public static final int RESPONSE_STATUS_INSUFFICIENT_BALANCE = 105;

    /**
     * Confirmation and OTP validation ids follow the splash id as 701 and 702; none equals -1,
     * which TryAgainFragment treats as having no caller id.
     */
    public static final int FRAGMENT_SPLASH_ID = 700;
    public static final int FRAGMENT_CONFIRMATION_ID = FRAGMENT_SPLASH_ID + 1;
    public static final int FRAGMENT_OTPVALIDATION_ID = FRAGMENT_SPLASH_ID + 2;

    public static final int PAYMENT_TRANSACTION_COMPLETE = 100;
    public static final int PAYMENT_TRANSACTION_COMPLETE_CONFIRMATION_PENDING = 101;


    public static final String RESPONSE_401_ERROR = "Unauthorized.";
    public static final String RESPONSE_403_ERROR = "Connection Forbidden.";
    public static final String RESPONSE_500_ERROR = "Internal Server Error.";
    public static final String RESPONSE_IO_ERROR = "Connection could not be established.";
    public static final String RESPONSE_FORMAT_ERROR = "Response could not be parsed.";

    public static final String RESPONSE_EMPTY_TOKEN_ERROR = "Token is not generated.";
    public static final String RESPONSE_DEFAULT_ERROR = "Your request could not be processed. Please contact IME pay support if you are getting this message frequently.";
    public static final String RESPONSE_OTP_ERROR = "Your OTP Pin is not correct";

    /**
     * Each suffix begins with a space and ends with a period.
     */
    public static final String GET_TOKEN_ERROR_CODE = " (ErrorCode: x101).";
    public static final String POST_TO_MERCHANT_ERROR_CODE = " (ErrorCode: x102).";

}
