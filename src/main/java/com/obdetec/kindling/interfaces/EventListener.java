/*
 * Callback that receives a variable number of string tags.
 */
package com.obdetec.kindling.interfaces;

public interface EventListener {
    void listener(String... tag);
}
