/*
 * Reports how an HTTP post ended: an error code or the response stream.
 */
package com.iflytek.http;

import java.io.InputStream;

public abstract interface HttpCallback
{
    public abstract void onError(int errorCode);

    public abstract void onResponse(InputStream stream);
}
