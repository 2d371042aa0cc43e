package com.example.threelibrary.util;

/**
 * An EventBus event of the older screens: a message text, or a type code with data.
 */
public class EventUtil {
    private String msg;
    private Integer typeCode;
    private Object data;

    public EventUtil() {
    }

    public EventUtil(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg == null ? "" : msg;
    }

    public Integer getTypeCode() {
        return typeCode;
    }

    public EventUtil setTypeCode(Integer typeCode) {
        this.typeCode = typeCode;
        return this;
    }

    public Object getData() {
        return data;
    }

    public EventUtil setData(Object data) {
        this.data = data;
        return this;
    }
}
