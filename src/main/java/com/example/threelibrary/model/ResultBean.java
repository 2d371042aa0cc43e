package com.example.threelibrary.model;

/**
 * The server envelope {typeCode, msg, data, dataList, sTime, expireTime}: typeCode 1 is success, -1 no
 * more data, 1001-1004 carry a toast, a dialog (msg holds its JSON), a login request or a stop.
 * sTime + expireTime (ms) bound how long a cached copy stays fresh. dataList and the callback type
 * come from CommenCallBackBean.
 */
public class ResultBean<T> extends CommenCallBackBean<T> {
    private int typeCode;
    private String msg;
    private T data;
    private long sTime;
    private long expireTime;
    private long createTime;

    public int getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public long getsTime() {
        return sTime;
    }

    public void setsTime(long sTime) {
        this.sTime = sTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
