/*
 * A read-only reply envelope holding an integer code, a message and a payload typed by the
 * caller's T.
 */
package com.jalbedor.baselibrary.bean;

// The report server's reply envelope
public class ApiResult<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() { return code; }

    public String getMsg() { return msg; }

    public T getData() { return data; }
}
