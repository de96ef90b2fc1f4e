/*
 * Base for screen tests that drive the app's activities as a user would and close them after each
 * test. start() builds activities through Robolectric and records their controllers. After
 * settle() has let pending answers arrive, closeScreens() pauses, stops and destroys each recorded
 * screen. startNext() follows the intent a screen started. Static helpers seed LoveServer with a
 * bound couple, read home-page data, click and read views, find dialogs, turn date-picker wheels
 * and write a small PNG. recordWeChat() swaps a screen's wxAPI field for a proxy that stores
 * sendReq arguments in wxRequests.
 */
package projectdemo.smsf.com.projecttemplate.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalbedor.baselibrary.utils.CommonUtils;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import projectdemo.smsf.com.projecttemplate.AppTest;
import projectdemo.smsf.com.projecttemplate.MainActivity;
import projectdemo.smsf.com.projecttemplate.ui.fragment.HomeFragment;
import projectdemo.smsf.com.projecttemplate.ui.fragment.MyFragment;
import standin.LoveServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screens of the app as a user drives them, closed after each test. */
public abstract class LoveScreens extends AppTest {
    /**
     * Controllers of the activities started through start(), in start order, used by the teardown
     * and by controller().
     */
    private final List<ActivityController<?>> open = new ArrayList<>();
    protected final List<Object> wxRequests = new ArrayList<>();

    /** Lets every answer in flight reach the screens: no request for 300 ms. */
    public static void settle() {
        // The 3 s cap ends the loop even if requests keep coming.
        long end = System.currentTimeMillis() + 3000;
        // n starts at -1, so at least one round of six 50 ms idles runs. A round ends the loop
        // only when the request count did not change during it.
        for (int n = -1; n != LoveServer.requestCount() && System.currentTimeMillis() < end; ) {
            n = LoveServer.requestCount();
            for (int i = 0; i < 6; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    @After
    public void closeScreens() {
        settle();
        for (ActivityController<?> c : open) {
            try {
                // Exceptions are ignored, so one screen failing to close does not stop the others
                // from closing.
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        open.add(c);
        return c.get();
    }

    protected <T extends Activity> T startNext(Activity from, Class<T> type) {
        // Fails unless the last started activity is of the expected class, then builds it with
        // that same intent so its extras arrive.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    protected ActivityController<?> controller(Activity a) {
        // Matches by identity, so an activity built outside start() is rejected.
        for (ActivityController<?> c : open) if (c.get() == a) return c;
        throw new AssertionError("not started here: " + a);
    }

    public static Map<String, Object> me() {
        return LoveServer.user(CommonUtils.getAndroidID());
    }

    /** Me "小明" and my partner "小红", bound, together since loverDT. */
    public static void couple(String loverDT) {
        LoveServer.call("UserInfo/UpdateUserInfo", "DeviceId", CommonUtils.getAndroidID(), "NickName", "小明");
        LoveServer.call("UserInfo/UpdateUserInfo", "DeviceId", "partner", "NickName", "小红", "BirthDay", "1996-02-03");
        // The partner binds with my LoverCode, so the couple exists without any step on my side;
        // the partner's side then sets the date.
        LoveServer.call("LoverInfo/BindLover", "DeviceId", "partner", "LoverCode", (String) me().get("LoverCode"));
        LoveServer.call("LoverInfo/UpdateLoverInfo", "DeviceId", "partner", "LoverDT", loverDT);
    }

    public static String home(String key) {
        // Asks LoveServer directly, not the screen, so tests can compare what is shown with what
        // the server holds.
        return com.alibaba.fastjson.JSON.parseObject(LoveServer.call("LoverInfo/GetHomePageInfo", "DeviceId", CommonUtils.getAndroidID()))
                .getJSONObject("Data").getString(key);
    }

    /** MainActivity with both tabs made and the home page answered. */
    protected MainActivity main() {
        MainActivity main = start(MainActivity.class, new Intent());
        // Both tab fragments must exist before settle(), because fragment() looks them up by
        // class.
        waitFor("both tabs", () -> main.getSupportFragmentManager().getFragments().size() >= 2);
        settle();
        return main;
    }

    protected static Fragment fragment(MainActivity main, int index) {
        // Index 0 maps to HomeFragment, and any other index maps to MyFragment.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f.getClass() == (index == 0 ? HomeFragment.class : MyFragment.class)) return f;
        throw new AssertionError("no tab " + index);
    }

    protected static View tab(MainActivity main, int index) {
        return fragment(main, index).getView();
    }

    public static void click(View v) {
        // performClick returns false when no click listener ran, which fails the assertion. The
        // looper is then idled so posted work runs.
        assertTrue("clickable " + v, v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(View root, int id) {
        click(root.findViewById(id));
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void type(View root, int id, String s) {
        ((EditText) root.findViewById(id)).setText(s);
    }

    public static Dialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails when no dialog was ever shown or the latest one is no longer showing.
        assertTrue("a dialog shows", d != null && d.isShowing());
        return d;
    }

    public static View dialogView() {
        return dialog().getWindow().getDecorView();
    }

    public static int resOf(Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    /** Turns a wheel of the date picker as a finger would. */
    public static void turn(View pickerRoot, int wheel, int value) {
        // wheel counts NumberPickers in depth-first order under pickerRoot.
        NumberPicker p = views(pickerRoot, NumberPicker.class).get(wheel);
        int old = p.getValue();
        p.setValue(value);
        // setValue does not notify the listener, so the change is reported by hand with the old
        // and new values.
        shadowOf(p).getOnValueChangeListener().onValueChange(p, old, value);
    }

    public static void clickText(View root, String text) {
        // Clicks the first TextView, in depth-first order, whose text matches exactly.
        for (TextView t : views(root, TextView.class)) if (t.getText().toString().equals(text)) { click(t); return; }
        throw new AssertionError("no " + text);
    }

    static <T> List<T> views(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        // Adds the view before its children, so results come in depth-first pre-order.
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) out.addAll(views(((android.view.ViewGroup) v).getChildAt(i), type));
        return out;
    }

    /** A small PNG on the device, as the gallery would give it. */
    public static String picture(Activity a) throws IOException {
        File f = new File(a.getCacheDir(), "picked.png");
        // A 7 by 5 ARGB bitmap written as PNG to the same file name each time, so repeated calls
        // overwrite it.
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(7, 5, android.graphics.Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    /** Puts a recorder in place of the WeChat API the screen holds: WeChat is absent, its requests are kept. */
    protected void recordWeChat(Object holder) throws ReflectiveOperationException {
        Field f = holder.getClass().getDeclaredField("wxAPI");
        f.setAccessible(true);
        // The proxy implements the field's declared type, which therefore has to be an interface.
        f.set(holder, Proxy.newProxyInstance(f.getType().getClassLoader(), new Class<?>[]{f.getType()}, (p, m, args) -> {
            if (m.getName().equals("sendReq")) wxRequests.add(args[0]);
            // Calls succeed quietly: boolean methods answer true, int methods 0, and the rest
            // null.
            return m.getReturnType() == boolean.class ? Boolean.TRUE : m.getReturnType() == int.class ? 0 : null;
        }));
    }
}
