/*
 * An event with an int code, an optional text and a result of any type. The three constructors set
 * the code only, the code and result, or all three, and leave the rest null. There are no setters,
 * so each field can only be set when the event is built.
 */
package com.zennotec.android.commons.eventbus;

/**
 * An event of a SimpleBus: its code (see BaseEventCode), a message and a result.
 */
public class EventMessage<T> {
    private int eventCode;
    private String message;
    private T result;

    public EventMessage(int eventCode) {
        this.eventCode = eventCode;
    }

    public EventMessage(int eventCode, T result) {
        this.eventCode = eventCode;
        this.result = result;
    }

    public EventMessage(int eventCode, String message, T result) {
        this.eventCode = eventCode;
        this.message = message;
        this.result = result;
    }

    public int getEventCode() {
        return eventCode;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }
}
