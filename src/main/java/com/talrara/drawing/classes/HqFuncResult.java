/*
 * A generic wrapper for a call's outcome: a Result flag, an integer RetCode, a payload of type T
 * and an ErrorMsg, each with a getter and setter.
 */
package com.talrara.drawing.classes;

public final class HqFuncResult<T> {
    private boolean Result;
    private int RetCode;
    private T RetObject;
    private String ErrorMsg;

    public final boolean getResult() {
        return this.Result;
    }

    public final void setResult(boolean result) {
        this.Result = result;
    }

    public final int getRetCode() {
        return this.RetCode;
    }

    public final void setRetCode(int retCode) {
        this.RetCode = retCode;
    }

    public final T getRetObject() {
        return this.RetObject;
    }

    public final void setRetObject(T retObject) {
        this.RetObject = retObject;
    }

    public final String getErrorMsg() {
        return this.ErrorMsg;
    }

    public final void setErrorMsg(String errorMsg) {
        this.ErrorMsg = errorMsg;
    }

    public HqFuncResult() {
        // Only RetCode gets a start value. A fresh result therefore reads code 200 with Result
        // false, a null RetObject and a null ErrorMsg until its setters run.
        this.RetCode = 200;
    }
}
