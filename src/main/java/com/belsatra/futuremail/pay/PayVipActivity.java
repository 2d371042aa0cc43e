/*
 * Lets the user choose WeChat Pay or Alipay for a VIP purchase and then start the payment.
 * initViews wires both payment rows and the confirm button to onClick. A payment-row click toggles
 * payType and the check icons, and the confirm click calls payNow. payNow maps payType to a
 * channel string and passes it with packageId to requestPrepay, which GETs the prepay endpoint.
 * For a resultType of 2, it builds a WeChat PayReq from the returned order and sends it through
 * the WeChat SDK. The outcome is handled by the main-thread subscriber onWechatPayResultEvent,
 * which shows a toast and closes the screen on success.
 */
package com.belsatra.futuremail.pay;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.playback.MusicBindingActivity;
import payment.PayResultEvent;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.model.Lingshi;
import com.example.threelibrary.model.PayOrder;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.util.EventMessage;
import com.example.threelibrary.util.JsonParser;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.IvPreference.PrefForward;
import com.google.gson.Gson;
import com.belsatra.futuremail.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import events.EventRegistry;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/*
 *
 * 购买会员
 *
 * */
public class PayVipActivity extends MusicBindingActivity implements BaseActivity.CapabilityMarker, View.OnClickListener,
        EventRegistry.Listener {
    /**
     * Selected method: 1 is WeChat and 0 is Alipay; it starts at 1 to match the WeChat row that
     * initViews draws as checked.
     */
    private int payType = 1;
    private float balance = 0;
    private PrefForward wechatPayPref;
    private PrefForward alipayPayPref;
    private TextView confirmPayButton;
    /**
     * Sent as the packageId query parameter of the prepay request; starts at -1.
     */
    private int packageId = -1;
    private String pendingOrderId = "";
    private String pendingTitle = "";
    private String pendingNote = "";

    private void payNow() {
        // The channel defaults to "wx", so any payType other than 0 is sent as WeChat; for
        // example, payType 0 gives "alipay" and payType 1 gives "wx".
        String channel = "wx";
        if (payType == 1) {
            channel = "wx";
        } else if (payType == 0) {
            channel = "alipay";
        }
        Log.i("integralPackage", "pay click: " + channel);
        requestPrepay(packageId, channel);


    }

    private void requestPrepay(final int packageId, String channel) {

        // The URL already carries fixed payType and orderId query values; id, packageId and
        // channel are appended to it as further query parameters.
        RequestParams entity = TrStatic.createRequest(TrStatic.apiUrl + "/face/prepay?payType=wx&orderId=600");
        entity.addQueryStringParameter("id", "1");
        entity.addQueryStringParameter("packageId", packageId + "");
        entity.addQueryStringParameter("channel", channel);
        TrStatic.requestGet(entity, new TrStatic.HttpCallback() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onSuccess(String result, int resultType) {
                // Only resultType 2 is treated as a prepay answer; any other type falls through
                // and nothing is sent to WeChat.
                if (resultType == 2) {
                    ResultBean<Lingshi> result1 = JsonParser.parse(result, Lingshi.class);
                    // The order sits nested inside the parsed result and is parsed a second time
                    // with Gson into a PayOrder.
                    PayOrder jsonObject1 = new Gson().fromJson(result1.getData().getData(), PayOrder.class);
                    // The map relays the order fields under WeChat's parameter names before they
                    // are copied onto the PayReq; a field missing from the order becomes a null
                    // entry.
                    Map<String, String> params = new HashMap<>();
                    params.put("appid", jsonObject1.getAppid());
                    params.put("package", jsonObject1.getPackageX());
                    params.put("sign", jsonObject1.getSign());
                    params.put("partnerid", jsonObject1.getPartnerid());
                    params.put("prepayid", jsonObject1.getPrepayid());
                    params.put("noncestr", jsonObject1.getNoncestr());
                    params.put("timestamp", jsonObject1.getTimestamp());
                    // 生成prepay_id对应的的PayReq对象
                    PayReq req = new PayReq();
                    req.appId = params.get("appid");
                    req.nonceStr = params.get("noncestr");
                    req.packageValue = params.get("package");
                    req.partnerId = params.get("partnerid");
                    req.prepayId = params.get("prepayid");
                    req.timeStamp = params.get("timestamp");
                    req.sign = params.get("sign");
                    // The sign type is taken straight from the order, so it matches the way the
                    // server produced the signature.
                    req.signType = jsonObject1.getSignType();
                    // The SDK instance is created and registered with the app id from the order
                    // itself, and registerApp runs before sendReq so the request goes out under
                    // that id.
                    IWXAPI iwxapi = WXAPIFactory.createWXAPI(PayVipActivity.this, jsonObject1.getAppid(), true);
                    iwxapi.registerApp(jsonObject1.getAppid());
                    // 使用微信SDK客户端来发起具体的支付操作。
                    iwxapi.sendReq(req);

                    System.out.println("niljlkj");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }


    /**
     * Must run after setContentView, because it looks up its views in activity_pay_vip; WeChat
     * starts checked so the icons agree with payType 1.
     */
    public void initViews() {
        wechatPayPref = findViewCompat(R.id.wechat_pay_pref);
        alipayPayPref = findViewCompat(R.id.zhifubao_pay_pref);
        TextView payCountText = findViewCompat(R.id.flower_pay_count_text);
        confirmPayButton = findViewCompat(R.id.flower_confirm_pay_btn);
        wechatPayPref.setArrowImage(R.drawable.ic_checkbox_checkednew);
        alipayPayPref.setArrowImage(R.drawable.ic_pay_unselect);

        wechatPayPref.setOnClickListener(this);
        alipayPayPref.setOnClickListener(this);
        confirmPayButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Clicking the method that is already selected changes nothing; only a switch from the
        // other method swaps the two icons and payType.
        switch (view.getId()) {
            case R.id.flower_confirm_pay_btn:
                payNow();
                return;
            case R.id.wechat_pay_pref:
                if (this.payType == 0) {
                    this.wechatPayPref.setArrowImage(R.drawable.ic_checkbox_checkednew);
                    this.alipayPayPref.setArrowImage(R.drawable.ic_pay_unselect);
                    this.payType = 1;
                    return;
                }
                return;
            case R.id.zhifubao_pay_pref:
                if (this.payType == 1) {
                    this.wechatPayPref.setArrowImage(R.drawable.ic_pay_unselect);
                    this.alipayPayPref.setArrowImage(R.drawable.ic_checkbox_checkednew);
                    this.payType = 0;
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Comes before initViews, which finds its views in this layout.
        setContentView(R.layout.activity_pay_vip);
        setupActivity(this);
        initCoverAndService();
        getResources();
        new ArrayList();
        new ArrayList();
        new ArrayList();
        // Registration happens before initViews, so the activity is already listening before the
        // user can tap the pay button.
        EventRegistry.getInstance().register(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    @Subscribe
    public void onEvent(EventMessage eventMessage) {
        // Handling is delegated to the message itself.
        eventMessage.process();
    }

    /**
     * ThreadMode.MAIN delivers this on the main thread, where showing a toast and calling finish()
     * belong.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWechatPayResultEvent(PayResultEvent payResultEvent) {
        // WeChat's answer: 0 paid, -2 cancelled by the payer, anything else failed.
        if (payResultEvent.isPaid()) {
            TrStatic.showToast("支付成功");
            finish();
        } else {
            // An error code of -2 shows the cancelled message and any other code shows the generic
            // failure; in both cases the screen stays open for another attempt.
            TrStatic.showToast(payResultEvent.getErrCode() == -2 ? "支付已取消" : "支付失败");
        }
    }

    @Override
    public void onPlayerState(Context context, int i) {
    }
}
