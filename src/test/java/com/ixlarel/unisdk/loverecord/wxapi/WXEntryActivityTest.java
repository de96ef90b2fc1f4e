/*
 * Drives WXEntryActivity through Robolectric with WeChat SDK response objects and checks three
 * things: the toast each result shows, that the activity finishes, and what it leaves in its
 * static resp field. Each answer() call builds a fresh activity, feeds it one response through
 * onResp and returns the latest toast. failed() sets an error code on a response first. The static
 * field is shared across calls, so the order of calls in the second test matters: a success stores
 * the response and a failure leaves it null.
 */
package com.ixlarel.unisdk.loverecord.wxapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;

import projectdemo.smsf.com.projecttemplate.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class WXEntryActivityTest extends AppTest {
    @Test
    public void sharedToWeChatToastsAndKeepsTheAnswer() {
        BaseResp ok = new SendMessageToWX.Resp();
        assertEquals("分享成功", answer(ok));
        assertSame(ok, WXEntryActivity.resp);
    }

    @Test
    public void everyOtherResultToastsItsTextKeepsOnlySuccessAndFinishes() {
        BaseResp auth = new SendAuth.Resp();
        assertEquals("授权成功", answer(auth));
        assertSame(auth, WXEntryActivity.resp);
        assertEquals("分享被拒绝", answer(failed(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_AUTH_DENIED)));
        assertNull(WXEntryActivity.resp);
        assertEquals("启动小程序成功", answer(new WXLaunchMiniProgram.Resp()));
        assertEquals("授权取消", answer(failed(new SendAuth.Resp(), BaseResp.ErrCode.ERR_USER_CANCEL)));
        assertNull(WXEntryActivity.resp);
        // A successful share is recorded first, so the assertNull after the next failure shows
        // that the failure clears resp, not that it was still null from before.
        answer(new SendMessageToWX.Resp());
        assertEquals("启动小程序取消", answer(failed(new WXLaunchMiniProgram.Resp(), BaseResp.ErrCode.ERR_USER_CANCEL)));
        assertNull(WXEntryActivity.resp);
        answer(new SendMessageToWX.Resp());
        assertEquals("分享返回", answer(failed(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_SENT_FAILED)));
        assertNull(WXEntryActivity.resp);
        // Requests and a new intent without a WeChat answer must also end the screen, not only
        // responses.
        WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        a.onReq(new SendAuth.Req());
        assertTrue(a.isFinishing());
        WXEntryActivity b = Robolectric.buildActivity(WXEntryActivity.class).setup().newIntent(new Intent()).get();
        assertTrue(b.isFinishing());
    }

    /**
     * Mutates and returns the same response object, so it can be passed straight into answer().
     */
    private static BaseResp failed(BaseResp r, int code) {
        r.errCode = code;
        return r;
    }

    private static String answer(BaseResp r) {
        // A fresh activity per response; setup() takes it through create, start and resume before
        // onResp is called.
        WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        a.onResp(r);
        assertTrue(a.isFinishing());
        return toast();
    }
}
