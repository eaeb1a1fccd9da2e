package com.melsanor.tao.net.callback;

/**
 * Called on the main thread with the server's reply and its data, or with the error message.
 */
public interface ApiCallback<T> {
    void onSuccess(String returnStr, T data);

    void onFailure(String errorMsg, Throwable throwable);
}
