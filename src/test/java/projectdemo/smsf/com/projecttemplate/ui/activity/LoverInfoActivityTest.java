/*
 * Exercises the lover profile screen against LoveServer. It covers showing both partners' fields,
 * editing nickname, manifesto, birthday, love date and avatar, the single-user state, the storage
 * permission request, binding and unbinding, and the separation dialog's count-up and avatar
 * caching. Tests open the screen through info or start and keep the activity in the field a for
 * later shadow checks. edit and pickDate drive the input dialogs through the latest dialog's view,
 * and changes are confirmed by polling server records through me and home.
 */
package projectdemo.smsf.com.projecttemplate.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.SPStaticUtils;
import com.jalbedor.baselibrary.utils.CommonUtils;
import com.jalbedor.login.ui.imagePicker.ImagePickerActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import projectdemo.smsf.com.projecttemplate.R;
import projectdemo.smsf.com.projecttemplate.adapter.AttachmentMarkerTest;
import projectdemo.smsf.com.projecttemplate.dialog.SeparateDialog;
import projectdemo.smsf.com.projecttemplate.receiver.MessageEvent;
import projectdemo.smsf.com.projecttemplate.ui.LoveScreens;
import standin.LoveServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoverInfoActivityTest extends LoveScreens {
    /**
     * Toast expected when a single user taps a partner field.
     */
    static final String SINGLE = "目前单身中，快邀请伴侣加入吧";

    /**
     * Set by info and by tests that call start directly; the shadowOf checks on started activities
     * and permission requests read it.
     */
    private LoverInfoActivity a;

    private View info(String nickname) {
        a = start(LoverInfoActivity.class, new Intent());
        View v = a.getWindow().getDecorView();
        // The nickname text is the signal that the profile has loaded, and every field assertion
        // after info relies on this wait.
        waitFor("lover info", () -> text(v, R.id.tv_nickname).equals(nickname));
        return v;
    }

    /**
     * Opens the field's edit dialog, types into et_content and confirms with btn_connect.
     */
    private void edit(View screen, int id, String value) {
        click(screen, id);
        View d = dialogView();
        type(d, R.id.et_content, value);
        click(d, R.id.btn_connect);
    }

    /**
     * wheel is the picker index. The tests use 2 for the day and 0 for the year, so wheel 2 set to
     * 20 turns 1995-06-15 into 1995-06-20.
     */
    private void pickDate(View screen, int id, int wheel, int value) {
        click(screen, id);
        turn(dialogView(), wheel, value);
        clickText(dialogView(), "确定");
    }

    @Test
    public void showsBothProfilesAndEditsNicknameAndManifesto() {
        SPStaticUtils.put("guid_page", true);
        couple("2020-01-01 10:00:00");
        LoveServer.call("UserInfo/UpdateUserInfo", "DeviceId", CommonUtils.getAndroidID(), "BirthDay", "1995-06-15", "Manifesto", "一生一世");
        LoveServer.call("UserInfo/UpdateUserInfo", "DeviceId", "partner", "AvatarUrl", "http://api.example/files/thing.png");
        View v = info("小明");
        // Expected texts pair with ids by index; the love time shows only the date part of
        // 2020-01-01 10:00:00.
        String[] shown = {"1995-06-15", "一生一世", "小红", "1996-02-03", "2020-01-01", "解除关系"};
        int[] ids = {R.id.tv_birthday, R.id.tv_manifesto, R.id.tv_he_nickname, R.id.tv_hr_birthday, R.id.tv_love_time, R.id.tv_band};
        for (int i = 0; i < ids.length; i++) assertEquals(shown[i], text(v, ids[i]));
        waitFor("lover's avatar", () -> ((ImageView) v.findViewById(R.id.iv_he_head)).getDrawable() != null);
        edit(v, R.id.tv_nickname, "大明");
        waitFor("nickname saved", () -> "大明".equals(me().get("NickName")));
        edit(v, R.id.tv_manifesto, "白头偕老");
        waitFor("manifesto saved", () -> "白头偕老".equals(me().get("Manifesto")));
        // A sticky MessageEvent shows that the screen informed the home screen of the manifesto
        // change.
        waitFor("home told", () -> EventBus.getDefault().getStickyEvent(MessageEvent.class) != null);
        assertEquals("白头偕老", text(v, R.id.tv_manifesto));
    }

    @Test
    public void editsBirthdayLoveDateAndAvatar() throws Exception {
        SPStaticUtils.put("guid_page", true);
        couple("2020-01-01 10:00:00");
        LoveServer.call("UserInfo/UpdateUserInfo", "DeviceId", CommonUtils.getAndroidID(), "BirthDay", "1995-06-15");
        View v = info("小明");
        pickDate(v, R.id.tv_birthday, 2, 20);
        assertEquals("1995-06-20", text(v, R.id.tv_birthday));
        waitFor("birthday saved", () -> String.valueOf(me().get("BirthDay")).startsWith("1995-06-20"));
        // Setting the year wheel to 2021 moves the love date from 2020-01-01 to 2021-01-01, and
        // home reads it back as LoverDT.
        pickDate(v, R.id.tv_love_time, 0, 2021);
        waitFor("love date saved", () -> home("LoverDT").startsWith("2021-01-01"));
        waitForToast("修改成功");
        click(v, R.id.iv_head);
        Intent picker = shadowOf(a).peekNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), picker.getComponent().getClassName());
        // Hands the picker result straight back to the activity with one picture path under
        // selectItems.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selectItems", new ArrayList<>(Arrays.asList(picture(a)))));
        waitFor("avatar uploaded", () -> String.valueOf(me().get("AvatarUrl")).startsWith("http://api.example/files/"));
        waitFor("avatar shown", () -> ((ImageView) v.findViewById(R.id.iv_head)).getDrawable() != null);
    }

    @Test
    public void aSingleUserGetsToastsForThePartnerFields() {
        SPStaticUtils.put("guid_page", true);
        View v = info("未知用户");
        assertEquals("单身中", text(v, R.id.tv_he_nickname));
        assertEquals("单身中", text(v, R.id.tv_hr_birthday));
        assertEquals("绑定关系", text(v, R.id.tv_band));
        assertEquals(View.GONE, v.findViewById(R.id.tv_love_time).getVisibility());
        // Toasts and dialogs are reset for each field, so each tap is judged alone: a toast
        // appears and no dialog opens.
        for (int id : new int[]{R.id.tv_he_nickname, R.id.tv_hr_birthday}) {
            ShadowToast.reset();
            ShadowDialog.reset();
            click(v, id);
            assertEquals(SINGLE, toast());
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    /**
     * Unlike the other tests, this one does not set guid_page, and it is the one that expects a
     * storage permission request when the screen opens.
     */
    @Test
    public void asksForStorageOnceThenBindsAndUnbinds() {
        LoveServer.call("UserInfo/UpdateUserInfo", "DeviceId", "partner", "NickName", "小红");
        View v = info("未知用户");
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // Both permissions are denied, which gives the failure toast. A fresh instance then
        // requests nothing, so the screen asks only once.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("存储权限获取失败,可能会影响某些功能哦", toast());
        assertNull(shadowOf(start(LoverInfoActivity.class, new Intent())).getLastRequestedPermission());
        click(v, R.id.tv_band);
        View d = dialogView();
        // The bind dialog shows this user's own code, and the partner's code is typed into
        // et_code.
        assertEquals(me().get("LoverCode"), text(d, R.id.tv_love_code));
        type(d, R.id.et_code, (String) LoveServer.user("partner").get("LoverCode"));
        click(d, R.id.tv_band);
        waitForToast("绑定成功");
        waitFor("bound", () -> text(v, R.id.tv_band).equals("解除关系"));
        assertEquals("小红", text(v, R.id.tv_he_nickname));
        click(v, R.id.tv_band);
        View sep = dialogView();
        // The couple was bound just now, so the count-up starts at zero days and zero hours.
        assertTrue(text(sep, R.id.cv_CountupView).startsWith("0天00时"));
        click(sep, R.id.tv_un_band);
        waitForToast("解除成功");
        assertEquals("", me().get("LoverInfoId"));
        waitFor("single again", () -> text(v, R.id.tv_band).equals("绑定关系"));
    }

    @Test
    public void separateDialogCountsUpFromTheLoveDate() {
        SPStaticUtils.put("guid_page", true);
        a = start(LoverInfoActivity.class, new Intent());
        // Each case is first date, second date and expected count-up. 12:00:00 minus 06:30:15
        // three days earlier gives 3 days 05:29:45. The year from 2023-03-01 spans 2024-02-29, so
        // it counts 366 days. A second date after the first shows all zeros, and a first date
        // without a time leaves the text empty.
        String[][] cases = {{"2024-03-10 12:00:00", "2024-03-07 06:30:15", "3天05时29分45秒"},
                {"2024-03-01 00:00:00", "2023-03-01 00:00:00", "366天00时00分00秒"},
                {"2024-03-07 06:30:15", "2024-03-10 12:00:00", "0天00时00分00秒"},
                {"2024-03-10", "2024-03-07 06:30:15", ""}};
        for (String[] c : cases) {
            new SeparateDialog(a, "", "", c[0], c[1]).show();
            assertEquals(c[0] + " - " + c[1], c[2], text(dialogView(), R.id.cv_CountupView));
            // Dismissed before the next case opens its own dialog.
            dialog().dismiss();
        }
    }

    @Test
    public void separateDialogKeepsTinyAvatarsWhole() throws Exception {
        SPStaticUtils.put("guid_page", true);
        a = start(LoverInfoActivity.class, new Intent());
        byte[] tiny = AttachmentMarkerTest.bytes("tiny");
        String url = AttachmentMarkerTest.upload(tiny);
        // The directory listing is taken after settle, so the snapshot reflects the cache once
        // pending work has run.
        settle();
        File dir = new File(a.getExternalCacheDir(), ".nomedia");
        List<String> before = AttachmentMarkerTest.names(dir);
        // The same tiny image URL is passed for both avatars, so two whole copies are expected in
        // the cache directory.
        new SeparateDialog(a, url, url, "2024-03-10 12:00:00", "2024-03-07 06:30:15").show();
        waitFor("both avatars kept whole", () -> AttachmentMarkerTest.copies(dir, before, tiny) == 2);
    }
}
