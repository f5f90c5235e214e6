/*
 * Callbacks that tell a caller when a rewarded video starts and closes.
 */
package com.cc.videoadslib;

public interface VideoAdListener {

    void onAdStarted();

    void onAdClosed();
}
