package com.drasavio.navtex;

/**
 * Status codes sent: 1000 on phasing, 1001 without sync, 1002 on a decoded character.
 */
public interface NavtexListener {

    /**
     * Received characters
     */
    void onCharacter(char c);

    /**
     * Status code
     */
    void onStatus(int status);

    /**
     * Detected carrier frequency in Hz
     */
    void onFrequency(int frequency);

    /**
     * Start (2000) or end (2001) of a message
     **/
    void onMessageBoundary(int type);
}
