/*
 * Holds a success body as a string, already decoded, for the callback to read.
 */
package com.nordera.httpclient;

/**
 * The body of a response that came back with an HTTP 2xx status.
 */
public class HTTPResponse
{
    private final String responseBody;

    public HTTPResponse(String responseBody)
    {
        this.responseBody = responseBody;
    }

    public String getResponseBody()
    {
        return responseBody;
    }
}
