/*
 * Chooses whether the payment library uses the live or the test gateway base URL.
 */
package com.velvivan.imepaysdk;

public enum ENVIRONMENT {
    LIVE,
    TEST
}
