package payment;

/**
 * The answer of a WeChat Pay request (BaseResp.errCode: 0 paid, -2 cancelled, else failed), posted on
 * the EventBus by the screen that WeChat answers to (wxapi.WXPayEntryActivity).
 */
public class PayResultEvent {
    private final int errCode;
    private final String errStr;

    public PayResultEvent(int errCode, String errStr) {
        this.errCode = errCode;
        this.errStr = errStr;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrStr() {
        return errStr;
    }

    public boolean isPaid() {
        return errCode == 0;
    }
}
