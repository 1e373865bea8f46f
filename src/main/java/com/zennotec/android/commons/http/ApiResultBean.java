/*
 * Holds one server API answer, with a getter and setter for each field so it can be filled field
 * by field. The two-argument constructor sets code and message and leaves data null.
 */
package com.zennotec.android.commons.http;

/**
 * The answer of a server API: code (see ApiResultCode), message and data.
 */
public class ApiResultBean<T> {
    private int code;
    private String message;
    private T data;

    /**
     * This leaves code at 0 and message and data null.
     */
    public ApiResultBean() {
    }

    public ApiResultBean(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
