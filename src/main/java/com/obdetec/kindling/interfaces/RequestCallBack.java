/*
 * Parameterless callback; setMsaOaid invokes it after saving a non-empty identifier.
 */
package com.obdetec.kindling.interfaces;

public interface RequestCallBack {
    void callback();
}
