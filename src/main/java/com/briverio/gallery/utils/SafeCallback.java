/*
 * Callback interface of four void hooks; only startContent takes an argument, an index.
 */
package com.briverio.gallery.utils;

public interface SafeCallback {
    void start();

    void updatePVT();

    void startContent(int index);

    void startFolder();
}
