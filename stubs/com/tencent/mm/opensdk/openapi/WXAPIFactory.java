/*
 * Stand-in for the WeChat Open SDK's WXAPIFactory (the SDK is served, but it hands requests to the
 * WeChat app, which is not here): a stand-in layer for the WeChat app. A pay request (PayReq) is
 * answered as WeChat answers, by starting the app's <package>.wxapi.WXPayEntryActivity with a
 * PayResp, which handleIntent hands to the screen's handler. The answer is unpaid (errCode -2, the
 * payer cancelled) unless a test's own call of answerPay(0) says otherwise. Other requests fail.
 */
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.utils.ILog;

public class WXAPIFactory {
    private static volatile int payAnswer = BaseResp.ErrCode.ERR_USER_CANCEL;

    /** For tests only: the errCode that the next pay requests get (0 = paid). */
    public static void answerPay(int errCode) {
        payAnswer = errCode;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(context);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(context);
    }

    private static final class StandInApi implements IWXAPI {
        private final Context context;

        StandInApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof PayReq) || !req.checkArgs()) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = payAnswer;
            resp.errStr = payAnswer == 0 ? "" : "未支付";
            resp.prepayId = ((PayReq) req).prepayId;
            resp.extData = ((PayReq) req).extData;
            Bundle bundle = new Bundle();
            resp.toBundle(bundle);
            Intent answer = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                    .putExtras(bundle);
            if (!(context instanceof Activity)) {
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(answer);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || !extras.containsKey("_wxapi_baseresp_errcode")) {
                return false;
            }
            handler.onResp(new PayResp(extras));
            return true;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean registerApp(String appId, long flags) {
            return true;
        }

        @Override
        public void unregisterApp() {
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public int getWXAppSupportAPI() {
            return 0;
        }

        @Override
        public boolean openWXApp() {
            return false;
        }

        @Override
        public boolean sendResp(BaseResp resp) {
            return false;
        }

        @Override
        public void detach() {
        }

        @Override
        public void setLogImpl(ILog log) {
        }
    }
}
