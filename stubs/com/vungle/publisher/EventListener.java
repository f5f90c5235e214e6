// Stand-in for the Vungle publisher SDK 4.x EventListener: the type VunglePub.setEventListeners takes.
// The code never implements one.
package com.vungle.publisher;

public interface EventListener {
}
