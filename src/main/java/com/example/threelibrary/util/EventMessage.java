package com.example.threelibrary.util;

/**
 * The EventBus message. An event is named either by a number (its code; "type" is the same number
 * under its other name: postEvent writes setType and handlers read getCode, and the reverse) or by
 * a text (the constructor's text; getMessage, getKey and getTag all read it), and may carry data.
 * Setters return this so they chain.
 */
public class EventMessage {
    private int code;
    private String message;
    private Object data;
    private boolean processed;

    public EventMessage() {
    }

    public EventMessage(String message) {
        this.message = message;
    }

    public Integer getCode() {
        return code;
    }

    public EventMessage setCode(int code) {
        this.code = code;
        return this;
    }

    public Integer getType() {
        return code;
    }

    public EventMessage setType(int type) {
        this.code = type;
        return this;
    }

    /** Names the event by text, like the constructor. */
    public EventMessage setType(String type) {
        this.message = type;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public String getKey() {
        return message;
    }

    public String getTag() {
        return message;
    }

    public Object getData() {
        return data;
    }

    public EventMessage setData(Object data) {
        this.data = data;
        return this;
    }

    /** A verified phone number travels as the data, which the code-10003/10006 handlers read. */
    public EventMessage setPhone(String phone) {
        this.data = phone;
        return this;
    }

    /** Marks the message as handled. */
    public EventMessage process() {
        processed = true;
        return this;
    }

    public boolean isProcessed() {
        return processed;
    }

    @Override
    public String toString() {
        return "EventMessage{code=" + code + ", message=" + message + ", data=" + data + "}";
    }
}
