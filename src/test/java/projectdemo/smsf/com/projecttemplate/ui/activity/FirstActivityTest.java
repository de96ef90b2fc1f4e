/*
 * Drives the first screen through Robolectric against LoveServer. It covers launching from the
 * launcher, skipping to the main screen, saving a profile with a partner's code, refusing an
 * unknown code, the invite sheet's copy and WeChat share, and forwarding a user who is already
 * paired. The static helpers at the bottom find the latest dialog through ShadowDialog, collect
 * typed views from a tree and wait for the hand-off to MainActivity. Results are checked both on
 * screen and in the server's stored user records.
 */
package projectdemo.smsf.com.projecttemplate.ui.activity;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.blankj.utilcode.util.SPStaticUtils;
import com.jalbedor.baselibrary.utils.CommonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import projectdemo.smsf.com.projecttemplate.AppTest;
import projectdemo.smsf.com.projecttemplate.MainActivity;
import projectdemo.smsf.com.projecttemplate.R;
import standin.LoveServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FirstActivityTest extends AppTest {
    @Test
    public void launcherOpensFirstActivityWhichAsksTheServer() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(FirstActivity.class.getName(), launch.getComponent().getClassName());
        // The device id is written before app.onCreate runs, because the next assertion expects
        // onCreate to have copied it into SPStaticUtils under the androidId key.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
        app.onCreate();
        assertEquals("dev-1", SPStaticUtils.getString("androidId"));
        Robolectric.buildActivity(FirstActivity.class, launch).setup();
        // Only checks that the server received at least one request after setup; the label names
        // the call that is expected.
        waitFor("GetMyPageInfo", () -> LoveServer.requestCount() > 0);
    }

    @Test
    public void skipOpensMainActivity() {
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        activity.findViewById(R.id.skip_btn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Building MainActivity from the captured intent checks that it starts and ends up holding
        // two fragments.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor("both tabs", () -> main.getSupportFragmentManager().getFragments().size() == 2);
    }

    @Test
    public void profileAndLoveCodeAreSavedThenMainOpens() {
        String code = (String) LoveServer.user("partner").get("LoverCode");
        FirstActivity a = Robolectric.buildActivity(FirstActivity.class).setup().get();
        a.findViewById(R.id.gir_meu).performClick();
        a.findViewById(R.id.bir_editext).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Wheels come back in view-tree order, so indexes 0, 1 and 2 are used as year, month and
        // day.
        List<NumberPicker> wheels = views(picker.getWindow().getDecorView(), NumberPicker.class);
        int[] date = {1995, 5, 15};
        for (int i = 0; i < 3; i++) {
            NumberPicker w = wheels.get(i);
            int old = w.getValue();
            // NumberPicker.setValue does not notify the OnValueChangeListener, so the listener is
            // called by hand with the old and new value to let the dialog see each change.
            w.setValue(date[i]);
            shadowOf(w).getOnValueChangeListener().onValueChange(w, old, date[i]);
        }
        click(picker.getWindow().getDecorView(), "确定");
        // The month wheel is zero-based: year 1995, month value 5 and day 15 are shown as
        // 1995-06-15.
        assertEquals("1995-06-15", text(a, R.id.bir_editext));
        ((EditText) a.findViewById(R.id.user_nickname)).setText("小美");
        ((EditText) a.findViewById(R.id.lovecode_text)).setText(code);
        a.findViewById(R.id.btn_showhome).performClick();
        waitForMain(a);
        Map<String, Object> me = LoveServer.user(CommonUtils.getAndroidID());
        assertEquals("小美", me.get("NickName"));
        // The server stores the picked birthday with a midnight time appended.
        assertEquals("1995-06-15 00:00:00", me.get("BirthDay"));
        assertEquals(true, me.get("Gender"));
        assertNotEquals("", me.get("LoverInfoId"));
        // Binding with the partner's code gives both users the same non-empty LoverInfoId.
        assertEquals(me.get("LoverInfoId"), LoveServer.user("partner").get("LoverInfoId"));
    }

    @Test
    public void refusedLoveCodeToastsTheServersMsgAndStays() {
        FirstActivity a = Robolectric.buildActivity(FirstActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.lovecode_text)).setText("ZZZZZZ");
        a.findViewById(R.id.btn_showhome).performClick();
        waitForToast("恋爱码不存在");
        // peek does not consume the intent; null means the refused code started nothing.
        assertNull(shadowOf(a).peekNextStartedActivity());
        assertFalse(a.isFinishing());
        assertEquals("", LoveServer.user(CommonUtils.getAndroidID()).get("LoverInfoId"));
    }

    @Test
    public void inviteCopiesMyCodeOnceTheInfoCameAndSharesItToWeChat() throws Exception {
        // With the server stopped the copy fails and shows the failure toast. The finally block
        // restarts the server even if the wait fails, so the rest of the test and later tests
        // still have a backend.
        LoveServer.stop();
        try {
            invite(Robolectric.buildActivity(FirstActivity.class).setup().get()).findViewById(R.id.share_copy_btn).performClick();
            waitForToast("复制失败，请重试");
        } finally {
            LoveServer.start();
        }
        // Installed before the activity is built, so the share intent can resolve to WeChat's
        // package.
        installWeChat();
        FirstActivity a = Robolectric.buildActivity(FirstActivity.class).setup().get();
        View copy = invite(a).findViewById(R.id.share_copy_btn);
        // The click sits inside the condition, so each check by waitFor clicks again. The wait
        // ends on the first click whose toast reports success, once the activity holds the user's
        // code.
        waitFor("my code copied", () -> {
            copy.performClick();
            return toast().equals("复制成功");
        });
        String code = (String) LoveServer.user(CommonUtils.getAndroidID()).get("LoverCode");
        assertEquals(code, ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        // A successful copy closes the sheet and starts no activity.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(a).peekNextStartedActivity());
        invite(a).findViewById(R.id.share_btn_wx).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The share intent is read from the application's shadow rather than the activity's.
        Intent wx = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", wx.getComponent().getPackageName());
        assertTrue(wx.getStringExtra("_wxobject_description").contains("恋爱码：" + code));
        // -1 is only the fallback if the scene extra is missing; the share must request scene 0.
        assertEquals(0, wx.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
    }

    @Test
    public void userWithALoverIsSentOnToMain() {
        String mine = (String) LoveServer.user(CommonUtils.getAndroidID()).get("LoverCode");
        // The partner is bound to this device's code on the server before the activity is built,
        // so the first screen finds a lover and hands off to MainActivity.
        LoveServer.call("LoverInfo/BindLover", "DeviceId", "partner", "LoverCode", mine);
        waitForMain(Robolectric.buildActivity(FirstActivity.class).setup().get());
    }

    /** A WeChat package with the signature the SDK checks, so that a share reaches WeChat's entry activity. */
    public static void installWeChat() throws Exception {
        // The SDK's expected signature is read from its static field by reflection; get(null)
        // works because the field is static.
        Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        f.setAccessible(true);
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[]{new Signature((String) f.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
    }

    /**
     * Opens the invite sheet, asserts that it is showing and returns its decor view, so callers
     * can look up the sheet's buttons by id.
     */
    private static View invite(FirstActivity a) {
        a.findViewById(R.id.btn_invite).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        return sheet.getWindow().getDecorView();
    }

    private static void waitForMain(FirstActivity a) {
        // peek only waits for the intent; getNextStartedActivity then consumes it for the class
        // check.
        waitFor("MainActivity", () -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    private static String text(FirstActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(View root, String label) {
        // Clicks every TextView, Buttons included, whose text equals the label exactly; several
        // matches mean several clicks.
        for (TextView v : views(root, TextView.class)) if (v.getText().toString().equals(label)) v.performClick();
    }

    /**
     * Depth-first pre-order walk: the root is tested before its children, and children are visited
     * in index order.
     */
    private static <T extends View> List<T> views(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(views(((ViewGroup) v).getChildAt(i), type));
        return out;
    }
}
