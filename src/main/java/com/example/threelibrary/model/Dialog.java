/*
 * Carries the text, button labels and cancel settings of a server-requested dialog as a mutable
 * bean, each field read and written only through its plain getter and setter pair.
 */
package com.example.threelibrary.model;

import java.io.Serializable;

/**
 * A dialog the server asks for (typeCode 1002, msg holds this as JSON).
 */
public class Dialog implements Serializable {
    private String title;
    private String message;
    private String positiveButton;
    private String negativeButton;
    /**
     * An int that defaults to 0 when the JSON omits it, so a missing type and type 0 look the same
     * to a caller.
     */
    private int dialogType;
    /**
     * Both cancel flags default to false when absent, so a dialog parsed without them is neither
     * cancelable nor dismissed by an outside touch.
     */
    private boolean canceleable;
    private boolean canceledOnTouchOutside;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPositiveButton() {
        return positiveButton;
    }

    public void setPositiveButton(String positiveButton) {
        this.positiveButton = positiveButton;
    }

    public String getNegativeButton() {
        return negativeButton;
    }

    public void setNegativeButton(String negativeButton) {
        this.negativeButton = negativeButton;
    }

    public int getDialogType() {
        return dialogType;
    }

    public void setDialogType(int dialogType) {
        this.dialogType = dialogType;
    }

    public boolean isCanceleable() {
        return canceleable;
    }

    public void setCanceleable(boolean canceleable) {
        this.canceleable = canceleable;
    }

    public boolean isCanceledOnTouchOutside() {
        return canceledOnTouchOutside;
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }
}
