/*
 * Generic wrapper for every backend answer: result tells success, message carries the backend's
 * text, and data holds the payload, whose type T is fixed by the Type passed to
 * JsonUtils.fromJson, since a Class cannot carry T.
 */
package com.velvinex.hrtdoctor.model;

/**
 * Every backend answer: {"result": bool, "message": String, "data": T}.
 */
public class BaseResponse<T> {
    private boolean result;
    private String message;
    private T data;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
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
