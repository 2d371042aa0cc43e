/*
 * Opens the VIP screen directly, taps pay and follows the pay screen's answer. A cancelled payment
 * leaves the screen open, a successful one finishes it, and each attempt leaves a "payOrder"
 * record for the signed-in account.
 */
package com.belsatra.futuremail.pay;

import static org.junit.Assert.*;

import com.belsatra.futuremail.R;
import com.belsatra.futuremail.wxapi.WXPayEntryActivity;
import com.example.threelibrary.login.*;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Buying VIP (nothing in the app opens this screen): prepay order, WeChat Pay's answer, its result. */
public class PayVipActivityTest extends AccountTest {
    /**
     * Each call builds a new screen and taps its pay button once.
     */
    private PayVipActivity pay() {
        consent();
        var pay = Robolectric.buildActivity(PayVipActivity.class).setup().get();
        tap(pay, R.id.flower_confirm_pay_btn);
        return pay;
    }

    @Test
    public void wechatPayAnswersUnpaidUnlessTheTestSaysPaid() throws Exception {
        String uuid = signedIn(newPhone()).getUuid();
        for (String answer : new String[]{"支付已取消", "支付成功"}) {
            PayVipActivity pay = pay();
            startNext(pay, WXPayEntryActivity.class);
            waitFor(answer, () -> answer.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(answer.equals("支付成功"), pay.isFinishing());
            // Each round ends with answerPay(0); the success answer is expected only in the round
            // after it has run.
            WXAPIFactory.answerPay(0);
        }
        // One order per round, so two rounds give two orders for this uuid.
        assertEquals(2, server.records("payOrder").stream().filter(o -> uuid.equals(o.get("uuid"))).count());
    }

    @Test
    public void payingNeedsLogin() throws Exception {
        startNext(pay(), ChooseLoginActivity.class);
    }
}
