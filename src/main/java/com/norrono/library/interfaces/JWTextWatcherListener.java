package com.norrono.library.interfaces;

/**
 * 输入框监听回调: true when the text is acceptable.
 */
public interface JWTextWatcherListener {

    void onCallback(boolean ok);
}
