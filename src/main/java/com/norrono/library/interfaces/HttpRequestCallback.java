package com.norrono.library.interfaces;

/**
 * 网络请求回调.
 */
public interface HttpRequestCallback {

    /** The "data" of a code-1 reply as text (or the raw body for a GET). */
    void onRequestSuccess(String data);

    /** The server's "info" with its code, or a local message with a Constant.FAIL00x code. */
    void onRequestFail(String msg, int code);
}
