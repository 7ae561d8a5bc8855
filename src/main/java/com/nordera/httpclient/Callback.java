/*
 * Receives an HTTP request's outcome: a response, a failure code, or no connection.
 */
package com.nordera.httpclient;

public interface Callback
{
    void onSuccess(HTTPResponse httpResponse);

    void onFailed(int failedCode);

    void onConnectionNotEstablished(String message);
}
