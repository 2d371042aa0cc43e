// Stand-in for MobTech SMSSDK's EventHandler (cn.smssdk is not served): told the outcome of each
// SMSSDK request.
package cn.smssdk;

public class EventHandler {
    /** event: SMSSDK.EVENT_*; result: SMSSDK.RESULT_COMPLETE (-1) or RESULT_ERROR (0). */
    public void afterEvent(int event, int result, Object data) {
    }
}
