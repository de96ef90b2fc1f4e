/*
 * Drives TrifleActivity under Robolectric against the LoverThing endpoints reached through call().
 * Helpers seed a finished thing with done() and read rows back with thing(). They open the screen
 * and wait until its done-count label and first list row appear, then tap rows, open the filter
 * popup and feed a picked photo back as an activity result. Each test runs from server to list to
 * bottom sheet dialog and back to the server, checking both the UI text and what the endpoints
 * return. The counts assume fourteen things in all.
 */
package projectdemo.smsf.com.projecttemplate.ui.activity;

import android.app.Activity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import projectdemo.smsf.com.projecttemplate.AppTest;
import projectdemo.smsf.com.projecttemplate.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static projectdemo.smsf.com.projecttemplate.ui.activity.DiaryTest.*;

public class TrifleActivityTest extends AppTest {
    /**
     * Records the system thing with this id as done for the current device, with the shared PNG as
     * its photo, so a test starts with a finished row without going through the UI.
     */
    static void done(String id, String place) {
        call("LoverThing/AddLoverThing", "DeviceId", me(), "SystemThingId", id, "PhotoUrl", PNG, "Place", place);
    }

    /**
     * Returns row i of the device's thing list in server order; tests pair thing(i) with the UI
     * row at position i under the all filter, reading LoverThingId and HasLoverThing from it.
     */
    static JSONObject thing(int i) {
        return call("LoverThing/GetLoverThingViewModelList", "DeviceId", me()).getJSONObject("Data").getJSONArray("rows").getJSONObject(i);
    }

    /**
     * Builds and starts the activity, then blocks until the done-count label reads the expected
     * text and the list has laid out at least one child, so rows are never read before the adapter
     * filled the ListView.
     */
    static TrifleActivity open(String count) {
        TrifleActivity a = Robolectric.buildActivity(TrifleActivity.class).setup().get();
        waitFor(count, () -> text(a, R.id.user_loverthing_numtext).equals(count) && ((ListView) a.findViewById(R.id.gv_change)).getChildCount() > 0);
        return a;
    }

    static ListView things(Activity a) { return a.findViewById(R.id.gv_change); }

    /**
     * Idles the main looper so pending layout runs, then turns an adapter position into a child
     * index by subtracting the first visible position, because ListView holds views only for
     * visible rows; position 5 with first visible 3 is child 2.
     */
    static View rowAt(Activity a, int pos) {
        shadowOf(Looper.getMainLooper()).idle();
        return things(a).getChildAt(pos - things(a).getFirstVisiblePosition());
    }

    static String nameAt(Activity a, int pos) { return ((TextView) rowAt(a, pos).findViewById(R.id.title_name)).getText().toString(); }

    /**
     * Clicks through the ListView item click path, passing pos as both position and id, and
     * returns the view of the dialog the click shows.
     */
    static View tap(Activity a, int pos) {
        things(a).performItemClick(rowAt(a, pos), pos, pos);
        return dialogView();
    }

    static String name(View pop) { return ((TextView) pop.findViewById(R.id.title_name_text)).getText().toString(); }

    /**
     * Opens the filter popup from the select button and clicks the given item inside the latest
     * popup window Robolectric recorded, so this must be the most recent popup.
     */
    static void filter(Activity a, int item) {
        a.findViewById(R.id.select_btn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    /**
     * Clicks add-image, answers the started picker with RESULT_OK and a selectItems list holding
     * one picture, then waits until the no-selection hint is gone, taken as the photo having been
     * uploaded.
     */
    static void pickPhoto(Activity a, View pop) throws Exception {
        pop.findViewById(R.id.add_img).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectItems", photos(a, "t.png")));
        waitFor("photo uploaded", () -> pop.findViewById(R.id.noselect_text).getVisibility() == View.GONE);
    }

    @Test
    public void listShowsThingsWithTheDoneCount() {
        // Thing id 2 is the second row in the all view, so one done thing of fourteen gives the
        // 1/14 label while every thing is still listed.
        done("2", "Paris");
        TrifleActivity a = open("已完成  (1/14)");
        assertEquals("100件小事", text(a, R.id.toolbar_title));
        assertEquals(14, things(a).getAdapter().getCount());
        assertEquals("一起看一次日出", nameAt(a, 0));
        assertEquals("一起看一场电影", nameAt(a, 1));
    }

    @Test
    public void filterShowsDoneOrNotDoneAndRowsOpenTheirOwnThing() {
        done("2", "Paris");
        TrifleActivity a = open("已完成  (1/14)");
        // text_line1 selects the done-only view: one row, whose sheet has a share button because
        // the thing is finished.
        filter(a, R.id.text_line1);
        assertEquals("仅看完成", text(a, R.id.select_text));
        assertEquals(1, things(a).getAdapter().getCount());
        assertEquals("一起看一场电影", nameAt(a, 0));
        View pop = tap(a, 0);
        assertEquals("一起看一场电影", name(pop));
        assertTrue(pop.findViewById(R.id.btn_share) != null);
        // text_line2 selects the not-done view with thirteen rows; position 1 there is the third
        // thing because the done one is skipped, and its sheet's action button reads as the
        // complete action.
        filter(a, R.id.text_line2);
        assertEquals("仅看未完成", text(a, R.id.select_text));
        assertEquals(13, things(a).getAdapter().getCount());
        assertEquals("一起做一顿饭", nameAt(a, 1));
        pop = tap(a, 1);
        assertEquals("一起做一顿饭", name(pop));
        assertEquals("完成", ((TextView) pop.findViewById(R.id.btn_addtrifle)).getText().toString());
        // Back to all, position 1 again opens the done thing, so a tap maps to the current
        // filtered list rather than an older one.
        filter(a, R.id.all_text);
        assertEquals("全部小事", text(a, R.id.select_text));
        assertEquals(14, things(a).getAdapter().getCount());
        assertEquals("一起看一场电影", name(tap(a, 1)));
    }

    @Test
    public void aFilterPickedBeforeTheListCameIsNoCrash() {
        // With LoveServer stopped the list never loads, so the filter is applied to an empty list
        // and the test passes if nothing throws; the finally block restarts the server for later
        // tests.
        standin.LoveServer.stop();
        try {
            filter(Robolectric.buildActivity(TrifleActivity.class).setup().get(), R.id.text_line1);
        } finally {
            standin.LoveServer.start();
        }
    }

    @Test
    public void addADoneThingWithPhotoPlaceAndDescription() throws Exception {
        // Nothing is done yet, so row 0 opens the add sheet for the first thing.
        TrifleActivity a = open("已完成  (0/14)");
        View pop = tap(a, 0);
        assertEquals("一起看一次日出", name(pop));
        pickPhoto(a, pop);
        ((TextView) pop.findViewById(R.id.add_location_edit)).setText("beach");
        ((TextView) pop.findViewById(R.id.add_miaoshu_edit)).setText("cold");
        pop.findViewById(R.id.btn_addtrifle).performClick();
        waitForToast("添加成功");
        waitFor("count", () -> text(a, R.id.user_loverthing_numtext).equals("已完成  (1/14)"));
        // Reads the new record back by the LoverThingId from the list; its photo URL must point
        // into the server's files path and differ from the shared PNG that done() uses.
        JSONObject t = call("LoverThing/GetLoverThing", "DeviceId", me(), "LoverThingId", thing(0).getString("LoverThingId")).getJSONObject("Data");
        assertEquals("beach", t.getString("Place"));
        assertEquals("cold", t.getString("Description"));
        assertTrue(t.getString("PhotoUrl").startsWith("http://api.example/files/"));
        assertNotEquals(PNG, t.getString("PhotoUrl"));
    }

    @Test
    public void aThingIsSavedOnlyWithItsOwnPhoto() throws Exception {
        // Thing 3 is done, so rows 0 and 1 are not; row 0 is saved first without a photo to get
        // the error toast, then with one.
        done("3", "Paris");
        TrifleActivity a = open("已完成  (1/14)");
        View pop = tap(a, 0);
        pop.findViewById(R.id.btn_addtrifle).performClick();
        assertEquals("添加时出现错误,请上传记录图片", toast());
        pickPhoto(a, pop);
        pop.findViewById(R.id.btn_addtrifle).performClick();
        waitFor("first thing done", () -> text(a, R.id.user_loverthing_numtext).equals("已完成  (2/14)"));
        // Row 1 had no photo picked in its own sheet, so saving must fail even though row 0 just
        // uploaded one, and HasLoverThing stays false on the server.
        tap(a, 1).findViewById(R.id.btn_addtrifle).performClick();
        assertEquals("添加时出现错误,请上传记录图片", toast());
        assertFalse(thing(1).getBooleanValue("HasLoverThing"));
        // Row 2 is the seeded thing; saving its edit sheet without picking must keep the photo it
        // already had.
        View shown = tap(a, 2);
        shown.findViewById(R.id.eidite_btn).performClick();
        // The edit sheet is a new dialog, so the wait ends once dialogView no longer returns the
        // view sheet.
        waitFor("edit sheet", () -> dialogView() != shown);
        dialogView().findViewById(R.id.btn_addtrifle).performClick();
        waitForToast("修改成功");
        assertEquals(PNG, call("LoverThing/GetLoverThing", "DeviceId", me(), "LoverThingId", thing(2).getString("LoverThingId")).getJSONObject("Data").getString("PhotoUrl"));
    }

    @Test
    public void viewEditThenDeleteADoneThing() {
        // Seeds the first thing, edits its place while checking the photo is unchanged, then
        // deletes it from the done-only filter.
        done("1", "Paris");
        TrifleActivity a = open("已完成  (1/14)");
        View pop = tap(a, 0);
        assertEquals("一起看一次日出", name(pop));
        pop.findViewById(R.id.eidite_btn).performClick();
        waitFor("edit sheet", () -> dialogView() != pop);
        View edit = dialogView();
        assertEquals("确认修改", ((TextView) edit.findViewById(R.id.btn_addtrifle)).getText().toString());
        TextView place = edit.findViewById(R.id.add_location_edit);
        assertEquals("Paris", place.getText().toString());
        place.setText("Rome");
        edit.findViewById(R.id.btn_addtrifle).performClick();
        waitForToast("修改成功");
        JSONObject t = call("LoverThing/GetLoverThing", "DeviceId", me(), "LoverThingId", thing(0).getString("LoverThingId")).getJSONObject("Data");
        assertEquals("Rome", t.getString("Place"));
        assertEquals(PNG, t.getString("PhotoUrl"));
        filter(a, R.id.text_line1);
        tap(a, 0).findViewById(R.id.delect_trifle_btn).performClick();
        // Delete is confirmed with the alert's positive button; afterwards the record loses
        // HasLoverThing, the label drops to 0/14 and the filter resets to all things.
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForToast("删除成功");
        assertFalse(thing(0).getBooleanValue("HasLoverThing"));
        waitFor("count", () -> text(a, R.id.user_loverthing_numtext).equals("已完成  (0/14)"));
        assertEquals("全部小事", text(a, R.id.select_text));
        assertEquals("一起看一场电影", name(tap(a, 1)));
    }

    @Test
    public void shareADoneThingToWeChatOrTheGallery() throws Exception {
        done("1", "Paris");
        TrifleActivity a = open("已完成  (1/14)");
        List<SendMessageToWX.Req> sent = new ArrayList<>();
        // Replaces the private wxAPI field with a dynamic proxy that records each sendReq request
        // and returns true for boolean methods and null for the rest.
        java.lang.reflect.Field f = TrifleActivity.class.getDeclaredField("wxAPI");
        f.setAccessible(true);
        f.set(a, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (o, m, args) -> {
            if (m.getName().equals("sendReq")) sent.add((SendMessageToWX.Req) args[0]);
            return m.getReturnType() == boolean.class ? true : null;
        }));
        // Registers an output stream for the images URI with id 1, where the test expects the
        // gallery save to write, so the saved byte count can be checked.
        ShadowContentResolver gallery = shadowOf(a.getContentResolver());
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        gallery.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved);
        int[] scenes = {SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline};
        // Pass 0 also saves to the gallery and shares to a chat session, pass 1 shares to the
        // timeline; sent.get(i) relies on exactly one request per pass, in order.
        for (int i = 0; i < 2; i++) {
            tap(a, 0).findViewById(R.id.btn_share).performClick();
            View share = dialogView();
            if (i == 0) {
                share.findViewById(R.id.upload_share_img).performClick();
                assertEquals("保存成功", toast());
                // The inserted row's display name must start with photocase and the stream must
                // have received bytes.
                assertTrue(gallery.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME).startsWith("photocase"));
                assertTrue(saved.size() > 0);
            }
            share.findViewById(i == 0 ? R.id.share_btn_wx : R.id.share_pyq_btn).performClick();
            // Sharing closes the dialog, and the request must carry an image object with a
            // non-empty thumbnail.
            assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
            SendMessageToWX.Req req = sent.get(i);
            assertEquals(scenes[i], req.scene);
            WXMediaMessage msg = req.message;
            assertTrue(msg.mediaObject instanceof WXImageObject);
            assertTrue(msg.thumbData.length > 0);
        }
    }
}
