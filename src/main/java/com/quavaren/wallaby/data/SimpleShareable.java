/*
 * Immutable holder for the subject, messages, link and browsable flag a Shareable needs. The
 * shorter constructors all chain to the five-argument one: a single message fills both short and
 * full message, the subject defaults to null and browsable defaults to true.
 */
package com.quavaren.wallaby.data;

/**
 * A simple Data Object which holds information required by a Shareable intent
 */
public class SimpleShareable implements Shareable {
    private final String _subject;
    private final String _shortMessage;
    private final String _fullMessage;
    private final String _link;
    private final boolean _isBrowsable;

    /**
     * For example, new SimpleShareable("Hi", url) gives a null subject, "Hi" as both short and
     * full message, and browsable true.
     */
    public SimpleShareable(String message, String link) {
        this(null, message, message, link);
    }

    public SimpleShareable(String message, String link, boolean browsable) {
        this(null, message, message, link, browsable);
    }

    public SimpleShareable(String subject, String message, String link) {
        this(subject, message, message, link);
    }

    public SimpleShareable(String subject, String shortMessage, String fullMessage, String link) {
        this(subject, shortMessage, fullMessage, link, true);
    }

    public SimpleShareable(String subject, String shortMessage, String fullMessage, String link, boolean browsable) {
        _subject = subject;
        _shortMessage = shortMessage;
        _fullMessage = fullMessage;
        _link = link;
        _isBrowsable = browsable;
    }

    @Override
    public String getSubject() {
        return _subject;
    }

    @Override
    public String getShortMessage() {
        return _shortMessage;
    }

    @Override
    public String getFullMessage() {
        return _fullMessage;
    }

    @Override
    public String getLink() {
        return _link;
    }

    @Override
    public boolean isBrowsable() {
        return _isBrowsable;
    }
}
