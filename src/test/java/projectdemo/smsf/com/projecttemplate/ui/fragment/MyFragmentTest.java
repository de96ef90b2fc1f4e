/*
 * Exercises the My tab of MainActivity: names, avatars, love codes and days together from the
 * my-page request, binding with a love code and the server's refusal reasons, sharing the code by
 * clipboard or WeChat, the together card, settings, the VIP path through sign-in and membership,
 * and polling while the tab is visible. The main field is set by my() or by the test and read by
 * the helpers that click tabs. WeChat sends are taken from wxRequests after recordWeChat, one per
 * check, so sends and checks must happen in the same order.
 */
package projectdemo.smsf.com.projecttemplate.ui.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.ixlarel.unisdk.loverecord.wxapi.WXEntryActivity;
import com.jalbedor.baselibrary.utils.CommonUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import projectdemo.smsf.com.projecttemplate.MainActivity;
import projectdemo.smsf.com.projecttemplate.R;
import projectdemo.smsf.com.projecttemplate.adapter.AttachmentMarkerTest;
import projectdemo.smsf.com.projecttemplate.ui.LoveScreens;
import projectdemo.smsf.com.projecttemplate.ui.activity.LoverInfoActivity;
import projectdemo.smsf.com.projecttemplate.ui.activity.MemberVipActivity;
import projectdemo.smsf.com.projecttemplate.ui.activity.SettingActivity;
import projectdemo.smsf.com.projecttemplate.ui.activity.UserLoginActivity;
import standin.LoveServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyFragmentTest extends LoveScreens {
    /**
     * Activity of the current test; set by my() or by the test before other helpers use it.
     */
    private MainActivity main;

    /**
     * Starts a new MainActivity, switches to the My tab and waits until the page shows this
     * device's love code, then settles pending work so later assertions see a quiet page.
     */
    private View my() {
        main = main();
        click(main.findViewById(R.id.tab_my));
        View my = tab(main, 1);
        String code = (String) me().get("LoverCode");
        waitFor("my page", () -> text(my, R.id.my_userlove_number).equals(code));
        settle();
        return my;
    }

    /**
     * Reads the LoverCode LoveServer holds for the device.
     */
    private static String code(String device) {
        return (String) LoveServer.user(device).get("LoverCode");
    }

    /**
     * Removes the oldest recorded WeChat request and checks its scene and that its description
     * contains this device's love code.
     */
    private void sent(int scene) {
        SendMessageToWX.Req req = (SendMessageToWX.Req) wxRequests.remove(0);
        assertEquals(scene, req.scene);
        assertTrue(req.message.description.contains(code(CommonUtils.getAndroidID())));
    }

    /**
     * Opens the bind dialog, types the code and presses bind; the caller waits for the resulting
     * toast.
     */
    private void bind(View my, String code) {
        click(my, R.id.bingding_lvoe_text);
        View d = dialogView();
        type(d, R.id.et_code, code);
        click(d, R.id.tv_band);
    }

    @Test
    public void myPageShowsNamesAvatarsCodesAndDaysTogetherAndPullsFresh() throws Exception {
        // Both devices get an avatar URL, so both image views must end up with a drawable.
        couple("2020-01-01 08:00:00");
        for (String d : new String[]{CommonUtils.getAndroidID(), "partner"})
            LoveServer.call("UserInfo/UpdateUserInfo", "DeviceId", d, "AvatarUrl", "http://api.example/files/thing.png");
        View my = my();
        waitFor("names", () -> text(my, R.id.user_name).equals("小明 ♥ 小红"));
        assertEquals(code("partner"), text(my, R.id.bingding_lvoe_text));
        // Days count from the exact start time in whole 86,400,000 ms days; 10.9 days of millis
        // shows 10.
        long days = (System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2020-01-01 08:00:00").getTime()) / 86_400_000L;
        assertEquals("在一起" + days + "天", text(my, R.id.tv_together_day));
        assertEquals(View.VISIBLE, my.findViewById(R.id.rl_userlyb_img).getVisibility());
        for (int id : new int[]{R.id.user_img, R.id.userlyb_img})
            waitFor("avatar", () -> ((ImageView) my.findViewById(id)).getDrawable() != null);
        // The partner's new name only appears after pull to refresh, which is advanced a second
        // before waiting.
        LoveServer.call("UserInfo/UpdateUserInfo", "DeviceId", "partner", "NickName", "红红");
        ((SmartRefreshLayout) my.findViewById(R.id.refreshLayout)).autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("pulled", () -> text(my, R.id.user_name).equals("小明 ♥ 红红"));
    }

    @Test
    public void bindsWithALoveCodeThenSaysAlreadyBound() {
        LoveServer.user("partner");
        View my = my();
        // Unbound, the page shows the unknown-user and single labels; the bind dialog shows this
        // device's own code, and bind with an empty field toasts a prompt and leaves the dialog
        // open.
        assertEquals("未知用户", text(my, R.id.user_name));
        assertEquals("单身中", text(my, R.id.tv_together_day));
        click(my, R.id.bingding_lvoe_text);
        View d = dialogView();
        assertEquals(code(CommonUtils.getAndroidID()), text(d, R.id.tv_love_code));
        click(d, R.id.tv_band);
        assertEquals("请输入恋爱码", toast());
        assertTrue(dialog().isShowing());
        type(d, R.id.et_code, code("partner"));
        click(d, R.id.tv_band);
        waitForToast("绑定成功");
        // Binding stores a LoverInfoId for this device and the home tab title follows; pressing
        // the bind text again only toasts that a bond exists.
        assertFalse(((String) me().get("LoverInfoId")).isEmpty());
        waitFor("bound page", () -> text(my, R.id.bingding_lvoe_text).equals(code("partner")));
        waitFor("home told", () -> text(tab(main, 0), R.id.text_title_line).equals("我们已经相恋"));
        click(my, R.id.bingding_lvoe_text);
        assertEquals("已经绑定恋爱关系了", toast());
    }

    @Test
    public void refusedLoveCodesToastTheServersReason() {
        LoveServer.user("partner");
        LoveServer.user("third");
        View my = my();
        String expired = code("partner");
        // CodeUntil of 0 expires partner's saved code, and binding third to other leaves other
        // already taken.
        LoveServer.user("partner").put("CodeUntil", 0L);
        LoveServer.call("LoverInfo/BindLover", "DeviceId", "third", "LoverCode", code("other"));
        // Each pair is a code and the server's toast for it: a code no user has, this device's own
        // code, the expired code and the taken code.
        String[][] cases = {{"ZZZZZZ", "恋爱码不存在"}, {code(CommonUtils.getAndroidID()), "不能绑定自己的恋爱码"},
                {expired, "恋爱码已过期"}, {code("other"), "对方已经绑定了恋爱关系"}};
        for (String[] c : cases) {
            ShadowToast.reset();
            bind(my, c[0]);
            waitForToast(c[1]);
        }
        // After every refusal this device is still unbound.
        assertTrue(((String) me().get("LoverInfoId")).isEmpty());
        assertEquals("单身中", text(my, R.id.tv_together_day));
        // Once fourth binds to this device's code, binding from this page toasts that this device
        // is already bound.
        LoveServer.call("LoverInfo/BindLover", "DeviceId", "fourth", "LoverCode", code(CommonUtils.getAndroidID()));
        bind(my, code("partner"));
        waitForToast("你已经绑定了恋爱关系");
    }

    @Test
    public void sharesMyLoveCodeByCopyAndWeChat() throws Exception {
        View my = my();
        // Records WeChat sends made by the My fragment into wxRequests.
        recordWeChat(fragment(main, 1));
        click(my, R.id.ll_share);
        click(dialogView(), R.id.share_copy_btn);
        // Copy puts exactly this device's love code on the clipboard; the WeChat button then sends
        // a session request and closes the share dialog.
        assertEquals("复制成功", toast());
        ClipboardManager cm = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code(CommonUtils.getAndroidID()), cm.getText().toString());
        click(my, R.id.ll_share);
        click(dialogView(), R.id.share_btn_wx);
        sent(SendMessageToWX.Req.WXSceneSession);
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void togetherCardShowsOurDaysAndSharesToWeChat() throws Exception {
        View my = my();
        click(my, R.id.ll_together_day);
        // While single the card only toasts; after couple() the tabs are switched away and back so
        // the page reloads and the name line gains the heart.
        assertEquals("目前单身中，快去寻找另一半吧", toast());
        couple("2024-02-14 09:30:00");
        click(main.findViewById(R.id.tab_home));
        click(main.findViewById(R.id.tab_my));
        waitFor("bound", () -> text(my, R.id.user_name).contains("♥"));
        recordWeChat(fragment(main, 1));
        click(my, R.id.ll_together_day);
        View d = dialogView();
        // The card shows both nicknames, the start date and whole days since the start time, and
        // its two buttons send a session and then a timeline request.
        assertEquals("小明&小红", text(d, R.id.tv_nickname));
        assertEquals("2024-02-14 正式成为了幸福的情侣", text(d, R.id.tv_love_time));
        long days = (System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-02-14 09:30:00").getTime()) / 86_400_000L;
        assertEquals(String.valueOf(days), text(d, R.id.tv_love_day));
        click(d, R.id.ll_wechat);
        sent(SendMessageToWX.Req.WXSceneSession);
        click(d, R.id.ll_moments);
        sent(SendMessageToWX.Req.WXSceneTimeline);
    }

    @Test
    public void opensSettingsWithTheVersionAndTheLoverInfoScreen() {
        View my = my();
        click(my, R.id.ll_setting_menu);
        SettingActivity settings = startNext(main, SettingActivity.class);
        // Settings shows the version name with a v prefix and its back icon finishes it; the lover
        // info text starts LoverInfoActivity.
        assertEquals("v" + AppUtils.getAppVersionName(), text(settings.getWindow().getDecorView(), R.id.tv_version));
        assertFalse(AppUtils.getAppVersionName().isEmpty());
        click(settings.findViewById(R.id.iv_back));
        assertTrue(settings.isFinishing());
        click(my, R.id.tv_lover_info);
        assertEquals(LoverInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void vipIconAsksTheVendorThenSignsInAndShowsTheUnpaidMembership() {
        // With is_open_ad true the VIP entry is visible and labelled VIP.
        SPStaticUtils.put("is_open_ad", true);
        View my = my();
        View vip = (View) my.findViewById(R.id.iv_vip).getParent();
        assertEquals(View.VISIBLE, vip.getVisibility());
        assertEquals("VIP", ((TextView) ((ViewGroup) vip).getChildAt(0)).getText().toString());
        // Clicks the icon inside the wait until a started intent targets UserLoginActivity.
        waitFor("sign-in asked", () -> {
            click(vip.findViewById(R.id.iv_vip));
            return shadowOf(main).getNextStartedActivity().getComponent().getClassName().equals(UserLoginActivity.class.getName());
        });
        UserLoginActivity login = start(UserLoginActivity.class, null);
        // The WeChat login button starts the WeChat package with the userinfo scope.
        click(login.findViewById(R.id.btn_wx_login));
        android.content.Intent wx = shadowOf(login).getNextStartedActivity();
        assertEquals("com.tencent.mm", wx.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", wx.getStringExtra("_wxapi_sendauth_req_scope"));
        SendAuth.Resp ok = new SendAuth.Resp();
        // Sets a response on WXEntryActivity.resp and turns is_open_ad off before resuming the
        // login screen, which must then finish; after it is destroyed the old page's VIP entry is
        // hidden.
        WXEntryActivity.resp = ok;
        SPStaticUtils.put("is_open_ad", false);
        controller(login).pause().resume();
        assertTrue(login.isFinishing());
        controller(login).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, vip.getVisibility());
        SPStaticUtils.put("is_open_ad", true);
        // With the flag on again, a fresh page leads the VIP icon to MemberVipActivity, which
        // reports no membership; buy changes the state text and toasts that payment did not
        // complete.
        View again = my();
        waitFor("member screen", () -> {
            click(again.findViewById(R.id.iv_vip));
            return shadowOf(main).getNextStartedActivity().getComponent().getClassName().equals(MemberVipActivity.class.getName());
        });
        MemberVipActivity vipScreen = start(MemberVipActivity.class, null);
        View screen = vipScreen.getWindow().getDecorView();
        assertEquals("当前未开通会员", text(screen, R.id.tv_vip_state));
        click(screen, R.id.btn_buy);
        assertEquals("购买未成功，会员未开通", text(screen, R.id.tv_vip_state));
        assertEquals("支付未完成，购买未成功", toast());
    }

    @Test
    public void showingTheMyTabReloadsThePageAndPollsWhenAsked() {
        // Without switching to the tab, the page keeps the unknown-user text even six seconds
        // after the couple is made; only showing the tab reloads it.
        main = main();
        View my = tab(main, 1);
        assertEquals("未知用户", text(my, R.id.user_name));
        couple("2023-03-03 00:00:00");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("未知用户", text(my, R.id.user_name));
        click(main.findViewById(R.id.tab_my));
        waitFor("shown", () -> text(my, R.id.user_name).equals("小明 ♥ 小红"));
        // With isOpenGetHttp true and the tab shown again, a server rename appears within five
        // seconds while the tab is visible, not while home is shown, and again after the tab
        // returns.
        SPStaticUtils.put("isOpenGetHttp", true);
        click(main.findViewById(R.id.tab_home));
        click(main.findViewById(R.id.tab_my));
        settle();
        LoveServer.call("UserInfo/UpdateUserInfo", "DeviceId", "partner", "NickName", "红红");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor("polled", () -> text(my, R.id.user_name).equals("小明 ♥ 红红"));
        click(main.findViewById(R.id.tab_home));
        settle();
        LoveServer.call("UserInfo/UpdateUserInfo", "DeviceId", "partner", "NickName", "小红");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        settle();
        assertEquals("no polling while hidden", "小明 ♥ 红红", text(my, R.id.user_name));
        click(main.findViewById(R.id.tab_my));
        settle();
        LoveServer.call("UserInfo/UpdateUserInfo", "DeviceId", "partner", "NickName", "红红");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor("polls again", () -> text(my, R.id.user_name).equals("小明 ♥ 红红"));
        // Runs six more seconds after destroy so any pending poll fires; the test passes only if
        // that throws nothing.
        controller(main).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    @Test
    public void aFailedReloadKeepsTheTogetherCardAndTinyAvatarsStayWhole() throws Exception {
        // Uploads a small payload through AttachmentMarkerTest and uses its URL as both avatars.
        byte[] tiny = AttachmentMarkerTest.bytes("tiny");
        String url = AttachmentMarkerTest.upload(tiny);
        couple("2024-02-14 09:30:00");
        for (String d : new String[]{CommonUtils.getAndroidID(), "partner"})
            LoveServer.call("UserInfo/UpdateUserInfo", "DeviceId", d, "AvatarUrl", url);
        View my = my();
        File dir = new File(main.getExternalCacheDir(), ".nomedia");
        // Names already in the .nomedia cache folder are taken before the refresh and passed to
        // copies() with the payload.
        List<String> before = AttachmentMarkerTest.names(dir);
        // Rebuilds the shared OkHttp client with an interceptor that answers each GetMyPageInfo
        // request with HTTP 200 and a JSON body whose Code is 500, while other paths go to the
        // network as usual.
        OkHttpUtils.initClient(OkHttpUtils.getInstance().getOkHttpClient().newBuilder().addInterceptor(ch ->
                !ch.request().url().encodedPath().endsWith("GetMyPageInfo") ? ch.proceed(ch.request()) : new Response.Builder()
                        .request(ch.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                        .body(ResponseBody.create(MediaType.parse("application/json"), "{\"Code\":500,\"Msg\":\"服务器繁忙\"}")).build()).build());
        ((SmartRefreshLayout) my.findViewById(R.id.refreshLayout)).autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        click(my, R.id.ll_together_day);
        // The failed refresh must leave the together card showing both nicknames.
        assertEquals("小明&小红", text(dialogView(), R.id.tv_nickname));
        // Waits until copies reports at least two cached files matching the payload, one per
        // avatar.
        waitFor("both avatars kept whole", () -> AttachmentMarkerTest.copies(dir, before, tiny) >= 2);
    }
}
