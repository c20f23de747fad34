package com.quavaren.wallaby.data;

/**
 * Something a screen can share through an ACTION_SEND chooser.
 */
public interface Shareable {

    String getSubject();

    String getShortMessage();

    String getFullMessage();

    String getLink();

    boolean isBrowsable();
}
