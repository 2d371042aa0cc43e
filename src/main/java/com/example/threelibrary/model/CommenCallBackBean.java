package com.example.threelibrary.model;

import java.io.Serializable;
import java.util.List;

/**
 * A callback payload: a callback type code (2004 empty first page, 2005 loaded, ...) and an optional
 * list. ResultBean extends it, so a parsed server list can be handed on as a callback.
 */
public class CommenCallBackBean<T> implements Serializable {
    public int callBackType;
    private List<T> dataList;

    public int getCallBackType() {
        return callBackType;
    }

    public void setCallBackType(int callBackType) {
        this.callBackType = callBackType;
    }

    public List<T> getDataList() {
        return dataList;
    }

    public void setDataList(List<T> dataList) {
        this.dataList = dataList;
    }
}
