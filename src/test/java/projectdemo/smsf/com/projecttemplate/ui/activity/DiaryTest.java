/*
 * Drives the diary screens end to end against LoveServer: the list with its couple header, adding
 * and editing diaries with tags and photos, deleting after a confirm dialog, the full-screen photo
 * pager and the rules on content length. call() posts key and value pairs to a server path and
 * parses the JSON answer; diary() and diaries() read back the first row and the row count.
 * Activities are built with Robolectric from the intents the screens start. Results are handed
 * back with receiveResult so the list refreshes. photos() writes downloaded PNG bytes into the
 * cache as picked gallery files.
 */
package projectdemo.smsf.com.projecttemplate.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.capton.bd.BottomDialog;
import com.jalbedor.baselibrary.utils.CommonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import projectdemo.smsf.com.projecttemplate.AppTest;
import projectdemo.smsf.com.projecttemplate.R;
import standin.LoveServer;
import uk.co.senab.photoview.PhotoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DiaryTest extends AppTest {
    /**
     * A picture address that fetch() downloads. It serves as an avatar, as a diary photo, and as
     * the bytes of picked photos.
     */
    public static final String PNG = "http://api.example/files/thing.png";

    public static String me() { return CommonUtils.getAndroidID(); }

    public static JSONObject call(String path, String... kv) { return JSON.parseObject(LoveServer.call(path, kv)); }

    /**
     * Reads rows[0] of the list answer, which throws on an empty list, so call it only after a
     * diary exists.
     */
    static JSONObject diary() { return call("LoverRecord/GetLoverRecordList", "DeviceId", me()).getJSONObject("Data").getJSONArray("rows").getJSONObject(0); }

    static int diaries() { return call("LoverRecord/GetLoverRecordList", "DeviceId", me()).getJSONObject("Data").getIntValue("records"); }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /**
     * The tag picker is a BottomDialog, so its own content view is searched.
     */
    static View dialogView() { return ((BottomDialog) ShadowDialog.getLatestDialog()).getContentView(); }

    static void answer(int button) {
        shadowOf(Looper.getMainLooper()).idle();
        // Idles first so that an alert dialog posted by the click is shown before its button is
        // pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    static void settle() throws InterruptedException {
        // A fixed half second, used where the test expects nothing to change and so has no
        // condition to poll.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static byte[] fetch(String url) throws Exception {
        try (okhttp3.Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return r.body().bytes();
        }
    }

    /** Writes a real picture into the app's cache, as the gallery picker would return it. */
    static ArrayList<String> photos(Context c, String... names) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (String n : names) {
            File f = new File(c.getCacheDir(), n);
            // Every name gets the same PNG bytes, so the files differ only in path.
            Files.write(f.toPath(), fetch(PNG));
            paths.add(f.getPath());
        }
        return paths;
    }

    static DiaryListActivity list() {
        DiaryListActivity a = Robolectric.buildActivity(DiaryListActivity.class).setup().get();
        ListView l = a.findViewById(R.id.pull_list);
        // Child 0 is not counted as a diary row: more than one child means at least one row, and
        // row() reads child 1 for the same reason.
        waitFor("diary rows", () -> l.getVisibility() == View.VISIBLE && l.getChildCount() > 1);
        return a;
    }

    static View row(Activity a) { return ((ListView) a.findViewById(R.id.pull_list)).getChildAt(1); }

    @Test
    public void listShowsCoupleHeaderAndDiaries() {
        call("UserInfo/UpdateUserInfo", "DeviceId", me(), "NickName", "Ann");
        call("UserInfo/UpdateUserInfo", "DeviceId", "partner", "NickName", "Bob", "AvatarUrl", PNG);
        call("LoverInfo/BindLover", "DeviceId", "partner", "LoverCode", (String) LoveServer.user(me()).get("LoverCode"));
        // Ten days and two hours back (10 × 86,400,000 ms plus 7,200,000 ms), so the counter must
        // show 10天, with the extra hours dropped.
        String since = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 10 * 86_400_000L - 7_200_000));
        call("LoverInfo/UpdateLoverInfo", "DeviceId", me(), "LoverDT", since);
        call("LoverRecord/AddLoverRecord", "DeviceId", "partner", "Content", "first kiss", "Tags", "shy");
        DiaryListActivity a = list();
        assertEquals("Ann ♥ Bob", text(a, R.id.user_title_name));
        assertEquals("10天", text(a, R.id.userlove_time_text));
        // default_menu is the empty-list entry, hidden once a diary exists.
        assertEquals(View.GONE, a.findViewById(R.id.default_menu).getVisibility());
        assertTrue(texts(row(a)).contains("first kiss"));
        // The partner wrote the diary with the tag shy, yet it appears in my list with its tag
        // icon.
        assertEquals(View.VISIBLE, row(a).findViewById(R.id.iv_diary_tag).getVisibility());
        android.widget.ImageView lover = a.findViewById(R.id.userlyb_img);
        waitFor("lover's avatar", () -> lover.getVisibility() == View.VISIBLE && lover.getDrawable() != null);
    }

    @Test
    public void addDiaryWithTagAndPhotosFromEmptyList() throws Exception {
        DiaryListActivity list = Robolectric.buildActivity(DiaryListActivity.class).setup().get();
        waitFor("empty list", () -> list.findViewById(R.id.default_menu).getVisibility() == View.VISIBLE);
        list.findViewById(R.id.default_menu).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        AddDiaryActivity add = Robolectric.buildActivity(AddDiaryActivity.class, open).setup().get();
        ((TextView) add.findViewById(R.id.et_content)).setText("picnic");
        // The six characters of picnic out of 1000.
        assertEquals("6/1000", text(add, R.id.edite_number));
        add.findViewById(R.id.add_tags_menu).performClick();
        // The later check of Tags shows this button gives the value heartbeat.
        dialogView().findViewById(R.id.status_tags_menu2).performClick();
        dialogView().findViewById(R.id.btn_tags).performClick();
        GridView grid = add.findViewById(R.id.gridview);
        // Before any photo is added, this first cell starts the picker for a result.
        grid.getChildAt(0).performClick();
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectItems", photos(add, "a.png", "b.png", "c.png")));
        add.findViewById(R.id.save_btn).performClick();
        // Saving while uploads are still running is refused with a toast.
        assertEquals("图片正在上传,请稍后再试", toast());
        // Each entry's first slot becomes non-null once that photo's upload has finished.
        waitFor("three photos uploaded", () -> add.uploadSuccess_list.stream().allMatch(u -> u[0] != null));
        // Three photos plus the add cell give four cells; deleting one leaves three, and two photo
        // URLs are saved.
        assertEquals(4, grid.getChildCount());
        grid.getChildAt(1).findViewById(R.id.tv_nine_delete).performClick();
        waitFor("photo removed", () -> grid.getChildCount() == 3);
        add.findViewById(R.id.save_btn).performClick();
        waitForToast("添加成功");
        assertTrue(add.isFinishing());
        JSONObject d = diary();
        assertEquals("picnic", d.getString("Content"));
        assertEquals("heartbeat", d.getString("Tags"));
        assertEquals(2, d.getString("PhotoUrlArray").split(",").length);
        // The list refreshes only when handed the add screen's result, which is passed by hand
        // here.
        shadowOf(list).receiveResult(open, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        ListView rows = list.findViewById(R.id.pull_list);
        waitFor("new row", () -> rows.getVisibility() == View.VISIBLE && rows.getChildCount() > 1);
        assertTrue(texts(row(list)).contains("picnic"));
    }

    @Test
    public void aFailedPhotoUploadIsTold() throws Exception {
        AddDiaryActivity add = Robolectric.buildActivity(AddDiaryActivity.class).setup().get();
        ArrayList<String> picked = photos(add, "a.png");
        LoveServer.stop();
        try {
            // The picker's result is fed in directly while the server is down, so the upload
            // fails.
            add.getVideoResult(new Intent().putStringArrayListExtra("selectItems", picked));
            waitForToast("图片上传失败,请删除后重新添加");
        } finally {
            // Restarted in finally, so a failed wait does not leave later tests without a server.
            LoveServer.start();
        }
    }

    @Test
    public void editDiaryKeepsItsPhotos() throws Exception {
        // The trailing comma still splits into one URL, so the diary starts with one old photo.
        call("LoverRecord/AddLoverRecord", "DeviceId", me(), "Content", "old", "Tags", "cry", "PhotoUrlArray", PNG + ",");
        DiaryListActivity list = list();
        row(list).findViewById(R.id.tv_diary_edit).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        EditeDiaryActivity e = Robolectric.buildActivity(EditeDiaryActivity.class, edit).setup().get();
        assertEquals("old", text(e, R.id.et_content));
        ((TextView) e.findViewById(R.id.et_content)).setText("new");
        e.getVideoResult(new Intent().putStringArrayListExtra("selectItems", photos(e, "a.png", "b.png")));
        waitFor("two photos uploaded", () -> e.uploadSuccess_list.stream().allMatch(u -> u[0] != null));
        GridView grid = e.findViewById(R.id.gridview);
        // Deletes a new photo, not the old one: the saved list must still start with PNG and hold
        // two URLs.
        grid.getChildAt(1).findViewById(R.id.tv_nine_delete).performClick();
        waitFor("new photo removed", () -> grid.getChildCount() == 3);
        e.findViewById(R.id.save_btn).performClick();
        waitForToast("修改成功");
        assertEquals("new", diary().getString("Content"));
        assertEquals("cry", diary().getString("Tags"));
        assertTrue(diary().getString("PhotoUrlArray").startsWith(PNG));
        assertEquals(2, diary().getString("PhotoUrlArray").split(",").length);
        shadowOf(list).receiveResult(edit, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
        waitFor("edited row", () -> texts(row(list)).contains("new"));
    }

    @Test
    public void deleteDiaryOnlyAfterConfirm() throws Exception {
        call("LoverRecord/AddLoverRecord", "DeviceId", me(), "Content", "bye");
        DiaryListActivity list = list();
        row(list).findViewById(R.id.tv_diary_delete).performClick();
        assertEquals("是否删除该条日记", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Cancel must leave the diary on the server; settle() gives a wrong delete time to happen,
        // as there is nothing to poll for.
        answer(DialogInterface.BUTTON_NEGATIVE);
        settle();
        assertEquals(1, diaries());
        row(list).findViewById(R.id.tv_diary_delete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForToast("删除成功");
        assertEquals(0, diaries());
        waitFor("empty list", () -> list.findViewById(R.id.default_menu).getVisibility() == View.VISIBLE);
        assertEquals("[]", LoveServer.cleartext().toString());
    }

    @Test
    public void diaryPhotosOpenFullScreen() {
        call("LoverRecord/AddLoverRecord", "DeviceId", me(), "Content", "sea", "PhotoUrlArray", PNG + "," + PNG);
        DiaryListActivity list = list();
        GridView photos = row(list).findViewById(R.id.gv_diary_photos);
        waitFor("photo cells", () -> photos.getChildCount() == 2);
        // Opening the second photo must start the pager at index 1, with the second dot selected.
        photos.getChildAt(1).findViewById(R.id.img_photo).performClick();
        Intent big = shadowOf(list).getNextStartedActivity();
        BigImagePagerActivity b = Robolectric.buildActivity(BigImagePagerActivity.class, big).setup().get();
        ViewGroup dots = b.findViewById(R.id.guideGroup);
        assertEquals(2, dots.getChildCount());
        assertTrue(dots.getChildAt(1).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());
        ViewPager pager = b.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertTrue(dots.getChildAt(0).isSelected());
        PhotoView photo = ((ViewGroup) pager.getChildAt(0)).findViewById(R.id.image_pthoto);
        waitFor("full picture", () -> photo.getDrawable() != null);
        // A down and an up at the centre, 50 ms apart, make a single tap. After a second of idle
        // the pager screen must be finishing.
        float x = photo.getWidth() / 2f, y = photo.getHeight() / 2f;
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(b.isFinishing());
    }

    @Test
    public void pagerDownloadsEndTheirSpinnersAndSpareAClosedPager() throws Exception {
        DiaryListActivity list = Robolectric.buildActivity(DiaryListActivity.class).setup().get();
        java.util.List<String> urls = java.util.Arrays.asList(PNG, "http://api.example/files/none.png");
        // The lock is held on the LoveServer class as loaded by the system class loader, not on
        // the copy that the test's own loader may hold.
        synchronized (Class.forName(LoveServer.class.getName(), true, ClassLoader.getSystemClassLoader())) {
            // the stand-in server answers once this lock is let go: after the first pager is closed
            BigImagePagerActivity.startImagePagerActivity(list, urls, 0, false);
            // The first pager is destroyed while its downloads are still held back, so their late
            // answers arrive at a closed screen.
            Robolectric.buildActivity(BigImagePagerActivity.class, shadowOf(list).getNextStartedActivity()).setup().pause().stop().destroy();
        }
        BigImagePagerActivity.startImagePagerActivity(list, urls, 0, false);
        ViewGroup pager = Robolectric.buildActivity(BigImagePagerActivity.class, shadowOf(list).getNextStartedActivity()).setup().get().findViewById(R.id.pager);
        // One page per URL. The last child of each page is taken as its spinner, and both spinners
        // must become GONE.
        assertEquals(2, pager.getChildCount());
        for (int i = 0; i < 2; i++) {
            ViewGroup page = (ViewGroup) pager.getChildAt(i);
            waitFor("spinner gone", () -> page.getChildAt(page.getChildCount() - 1).getVisibility() == View.GONE);
        }
        // Lets the late answers for the destroyed first pager arrive before the test ends.
        settle();
    }

    @Test
    public void diaryContentIsRequiredAndAtMost1000Chars() {
        AddDiaryActivity add = Robolectric.buildActivity(AddDiaryActivity.class).setup().get();
        add.findViewById(R.id.save_btn).performClick();
        assertEquals("日记内容不能为空", toast());
        TextView content = add.findViewById(R.id.et_content);
        // At 999 characters the counter reads 999/1000, and the earlier empty-content toast is
        // still the latest.
        content.setText(new String(new char[999]).replace('\0', 'x'));
        assertEquals("999/1000", text(add, R.id.edite_number));
        assertEquals("日记内容不能为空", toast());
        // 1001 characters are cut to 1000, and the limit toast shows.
        content.setText(new String(new char[1001]).replace('\0', 'x'));
        assertEquals(1000, content.length());
        assertEquals("1000/1000", text(add, R.id.edite_number));
        assertEquals("最多输入1000字哦", toast());
        // None of these steps saved a diary.
        assertEquals(0, diaries());
    }
}
