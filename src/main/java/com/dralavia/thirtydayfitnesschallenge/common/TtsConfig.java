package com.dralavia.thirtydayfitnesschallenge.common;

/**
 * Text to speech settings of the app.
 */
public class TtsConfig {
    /**
     * The phrase spoken when a voice is tested from the settings screen.
     */
    public static String testText = "Hello, this is the voice of your workout coach.";
}
