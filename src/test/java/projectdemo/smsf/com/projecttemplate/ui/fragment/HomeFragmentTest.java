/*
 * Exercises the home tab of MainActivity through the LoveScreens helpers: the count-up of time
 * together, the love-state sheet, the login streak, wallpaper choice through SelectPhotoActivity,
 * and entry buttons that need a bound couple. Tests change data on LoveServer, then make the page
 * reload by pull to refresh, by posting a sticky UpdateInfo event or by starting a new activity,
 * and wait for the text to follow. The four state arrays are indexed together, so entry i of KEYS,
 * TEXTS, ICONS and MENUS describes one state.
 */
package projectdemo.smsf.com.projecttemplate.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.blankj.utilcode.util.SPStaticUtils;
import com.jalbedor.login.ui.imagePicker.ImagePickerActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import projectdemo.smsf.com.projecttemplate.MainActivity;
import projectdemo.smsf.com.projecttemplate.R;
import projectdemo.smsf.com.projecttemplate.bean.Theme;
import projectdemo.smsf.com.projecttemplate.receiver.MessageEvent;
import projectdemo.smsf.com.projecttemplate.ui.LoveScreens;
import projectdemo.smsf.com.projecttemplate.ui.activity.DiaryListActivity;
import projectdemo.smsf.com.projecttemplate.ui.activity.MemorialDayActivity;
import projectdemo.smsf.com.projecttemplate.ui.activity.SelectPhotoActivity;
import projectdemo.smsf.com.projecttemplate.ui.activity.TrifleActivity;
import standin.LoveServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeFragmentTest extends LoveScreens {
    /**
     * Server values of the nine love states; TEXTS, ICONS and MENUS hold the label, heart icon and
     * sheet item for the same index, so all four must keep the same order and length.
     */
    static final String[] KEYS = {"loving", "diffplace", "armylove", "coldwar", "hiddenlove", "breakup", "living", "forwedding", "forpregnant"};
    static final String[] TEXTS = {"热恋ing", "异地中", "军恋", "冷战中", "暗恋中", "已分手", "同居中", "备婚中", "备孕中"};
    static final int[] ICONS = {R.mipmap.rl_icon, R.mipmap.yd_icon, R.mipmap.jl_icon, R.mipmap.lz_icon, R.mipmap.al_icon,
            R.mipmap.yfs_icon, R.mipmap.tj_cion, R.mipmap.bh_icon, R.mipmap.by_icon};
    static final int[] MENUS = {R.id.status_love_menu1, R.id.status_love_menu2, R.id.status_love_menu3, R.id.status_love_menu4,
            R.id.status_love_menu5, R.id.status_love_menu6, R.id.status_love_menu7, R.id.status_love_menu8, R.id.status_love_menu9};
    static final String ONLY_COUPLES = "该功能只对绑定的情侣开放哦，快去绑定您的另一半吧~";

    /**
     * Returns the home tab view once the count-up text is non-empty, the sign that the home info
     * has arrived.
     */
    private View loadedHome(MainActivity main) {
        View home = tab(main, 0);
        waitFor("home info", () -> !text(home, R.id.cv_CountupView).isEmpty());
        return home;
    }

    /**
     * Asserts that both the state label and the left heart's drawable match index i of the
     * parallel arrays.
     */
    private static void state(View home, int i) {
        assertEquals(TEXTS[i], text(home, R.id.love_status_text));
        assertEquals(ICONS[i], resOf(((ImageView) home.findViewById(R.id.left_heart_img)).getDrawable()));
    }

    @Test
    public void homeCountsUpTheTimeTogetherAndShowsTheLoveState() throws Exception {
        // Binds a couple and puts the partner in coldwar, index 3 of the arrays.
        couple("2020-01-01 00:00:00");
        LoveServer.call("LoverInfo/UpdateLoverInfo", "DeviceId", "partner", "LoverState", "coldwar");
        View home = loadedHome(main());
        assertEquals("我们已经相恋", text(home, R.id.text_title_line));
        // Whole days from local midnight of the start date to now, by integer division of
        // milliseconds by 86,400,000; 1000.6 days of millis gives 1000, and the counter must start
        // with that number and the day unit.
        long days = (System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd").parse("2020-01-01").getTime()) / 86_400_000L;
        String counted = text(home, R.id.cv_CountupView);
        assertTrue(counted, counted.startsWith(days + "天"));
        state(home, 3);
        // Advancing the looper three seconds must change the text, so the counter ticks without a
        // reload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue("the counter runs", !counted.equals(text(home, R.id.cv_CountupView)));
    }

    @Test
    public void homeReloadsOnPullToRefreshAndOnTheStickyUpdateInfoEvent() {
        MainActivity main = main();
        View home = loadedHome(main);
        // Unbound, the title reads the met line; after couple() and a pull to refresh it must read
        // the in-love line.
        assertEquals("我们已经相遇", text(home, R.id.text_title_line));
        couple("2021-05-20 13:14:00");
        ((SmartRefreshLayout) home.findViewById(R.id.refreshLayout)).autoRefresh();
        // autoRefresh does not fire at once, so the looper is advanced a second before waiting for
        // the new title.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("pulled", () -> text(home, R.id.text_title_line).equals("我们已经相恋"));
        // Unbinds on the server and posts a sticky UpdateInfo while the activity is stopped, so
        // the title can return to the unbound text only if the event reaches the page after
        // restart.
        LoveServer.call("LoverInfo/UnbundleLover", "DeviceId", "partner");
        controller(main).pause().stop();
        EventBus.getDefault().postSticky(new MessageEvent("UpdateInfo"));
        controller(main).restart().start().resume();
        waitFor("updated", () -> text(home, R.id.text_title_line).equals("我们已经相遇"));
    }

    @Test
    public void loveStateSheetSendsEachOfTheNineStates() {
        couple("2022-02-14 00:00:00");
        View home = loadedHome(main());
        // For each state, opens the sheet, picks menu i, checks the UI at once, then waits for the
        // server to store KEYS[i] and for the success toast; resetting toasts keeps the next pass
        // from matching the old one.
        for (int i = 0; i < KEYS.length; i++) {
            click(home, R.id.status_love_menu);
            click(dialogView(), MENUS[i]);
            state(home, i);
            String key = KEYS[i];
            waitFor("state " + key, () -> key.equals(home("LoverState")));
            waitForToast("更新成功");
            ShadowToast.reset();
        }
    }


    @Test
    public void eachServerLoveStateShowsItsTextAndIcon() {
        couple("2022-02-14 00:00:00");
        View home = loadedHome(main());
        // Sets each key on the partner from the last down, then posts UpdateInfo so the page
        // re-reads it and shows the matching label and icon.
        for (int i = KEYS.length - 1; i >= 0; i--) {
            LoveServer.call("LoverInfo/UpdateLoverInfo", "DeviceId", "partner", "LoverState", KEYS[i]);
            EventBus.getDefault().postSticky(new MessageEvent("UpdateInfo"));
            String t = TEXTS[i];
            waitFor(t, () -> text(home, R.id.love_status_text).equals(t));
            state(home, i);
        }
    }

    @Test
    public void loginStreakCountsWholeDaysSinceTheFirstStart() {
        // The first start stores start_app_time no earlier than the time taken before main() and
        // shows day 1.
        long before = System.currentTimeMillis();
        assertEquals("已连续登录1天", text(tab(main(), 0), R.id.user_lx_apptime));
        assertTrue(SPStaticUtils.getLong("start_app_time") >= before);
        long hour = 3_600_000L;
        // Each offset back-dates the stored start: 23 hours shows 1 day, 36 hours 2, and ten days
        // plus an hour 11, so the streak is whole elapsed days plus one.
        long[] ago = {23 * hour, 36 * hour, 10 * 24 * hour + hour};
        String[] shown = {"已连续登录1天", "已连续登录2天", "已连续登录11天"};
        for (int i = 0; i < ago.length; i++) {
            SPStaticUtils.put("start_app_time", System.currentTimeMillis() - ago[i]);
            assertEquals(shown[i], text(tab(main(), 0), R.id.user_lx_apptime));
        }
    }

    @Test
    public void builtInWallpaperShowsAndSurvivesARestart() {
        MainActivity main = main();
        View home = tab(main, 0);
        // Keeps the intent MainActivity started so the picker's result can be routed back to it,
        // then starts that activity.
        click(home, R.id.select_img_menu);
        Intent sent = shadowOf(main).peekNextStartedActivity();
        SelectPhotoActivity photos = startNext(main, SelectPhotoActivity.class);
        assertEquals("壁纸", text(photos.getWindow().getDecorView(), R.id.toolbar_title));
        GridView grid = photos.findViewById(R.id.gv_change_theme);
        // Five grid cells; cell 3 is a built-in theme whose resource name starts with home_bg_.
        assertEquals(5, grid.getAdapter().getCount());
        Theme chosen = (Theme) grid.getAdapter().getItem(3);
        assertTrue(chosen.getResName().startsWith("home_bg_"));
        grid.performItemClick(null, 3, 3);
        // A volume key press must not finish the picker; only the back icon does, after the item
        // click.
        photos.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue("a volume key keeps the screen", !photos.isFinishing());
        click(photos.findViewById(R.id.iv_back));
        assertTrue(photos.isFinishing());
        // Feeds the picker's result code and intent back to MainActivity, after which the home
        // background must be the chosen resource, also in a new MainActivity.
        shadowOf(main).receiveResult(sent, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
        assertEquals(chosen.getResId(), resOf(home.findViewById(R.id.home_menu).getBackground()));
        assertEquals(chosen.getResId(), resOf(tab(main(), 0).findViewById(R.id.home_menu).getBackground()));
        // A new picker screen marks cell 3 as selected, so the choice was stored.
        View again = start(SelectPhotoActivity.class, new Intent()).findViewById(R.id.gv_change_theme);
        View cell = ((GridView) again).getAdapter().getView(3, null, (GridView) again);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.tv_theme_selected).getVisibility());
    }

    @Test
    public void albumWallpaperComesFromThePickerAndLastsWhileItsFileDoes() throws Exception {
        MainActivity main = main();
        View home = tab(main, 0);
        click(home, R.id.select_img_menu);
        Intent sent = shadowOf(main).peekNextStartedActivity();
        SelectPhotoActivity photos = startNext(main, SelectPhotoActivity.class);
        ((GridView) photos.findViewById(R.id.gv_change_theme)).performItemClick(null, 0, 0);
        Intent picker = shadowOf(photos).peekNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(photos).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertTrue("a cancelled pick keeps the screen", !photos.isFinishing());
        String path = picture(photos);
        shadowOf(photos).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectItems", new ArrayList<>(Arrays.asList(path))));
        assertTrue(photos.isFinishing());
        shadowOf(main).receiveResult(sent, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
        // The background is a bitmap read from the picked file, checked in the current and a new
        // MainActivity.
        assertEquals(7, ((BitmapDrawable) home.findViewById(R.id.home_menu).getBackground()).getBitmap().getWidth());
        assertEquals(7, ((BitmapDrawable) tab(main(), 0).findViewById(R.id.home_menu).getBackground()).getBitmap().getWidth());
        // Once the file is deleted, a new home tab falls back to home_bg_1 and picker cell 1 is
        // not marked selected.
        assertTrue(new java.io.File(path).delete());
        assertEquals(R.mipmap.home_bg_1, resOf(tab(main(), 0).findViewById(R.id.home_menu).getBackground()));
        GridView grid = start(SelectPhotoActivity.class, new Intent()).findViewById(R.id.gv_change_theme);
        assertEquals(View.GONE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.tv_theme_selected).getVisibility());
        // Clicking cell 2 marks it selected in the next picker screen.
        grid.performItemClick(null, 2, 2);
        grid = start(SelectPhotoActivity.class, new Intent()).findViewById(R.id.gv_change_theme);
        assertEquals(View.VISIBLE, grid.getAdapter().getView(2, null, grid).findViewById(R.id.tv_theme_selected).getVisibility());
    }

    @Test
    public void entriesOpenTheDiaryAndLetOnlyCouplesIn() {
        MainActivity main = main();
        View home = loadedHome(main);
        // The diary entry opens DiaryListActivity even unbound; the time and memorial entries only
        // toast the couples-only message and start nothing.
        click(home, R.id.love_diary_menu);
        assertEquals(DiaryListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        for (int id : new int[]{R.id.time_img_menu, R.id.memorial_day}) {
            ShadowToast.reset();
            click(home, id);
            assertEquals(ONLY_COUPLES, toast());
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        // The icon entry only toasts a not-ready message.
        click(home, R.id.icon_img_menu);
        assertEquals("功能正在开发中，敬请期待", toast());
        // After a couple is bound and UpdateInfo posted, the same two entries open TrifleActivity
        // and MemorialDayActivity.
        couple("2023-01-01 00:00:00");
        EventBus.getDefault().postSticky(new MessageEvent("UpdateInfo"));
        waitFor("bound", () -> text(home, R.id.text_title_line).equals("我们已经相恋"));
        click(home, R.id.time_img_menu);
        assertEquals(TrifleActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(home, R.id.memorial_day);
        assertEquals(MemorialDayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
