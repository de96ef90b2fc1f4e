/*
 * Checks the memorial day list against LoveServer. It covers days shown since or until each date,
 * adding and editing through the dialog, deleting with confirmation, pull-to-refresh, and
 * rejecting an empty name. Static helpers seed memorials on the server relative to today, open the
 * screen and wait for a row count, read rows from the RecyclerView, count server rows and simulate
 * a pull. The shared server and dialog helpers come from DiaryTest's static members.
 */
package projectdemo.smsf.com.projecttemplate.ui.activity;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import projectdemo.smsf.com.projecttemplate.AppTest;
import projectdemo.smsf.com.projecttemplate.R;
import standin.LoveServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static projectdemo.smsf.com.projecttemplate.ui.activity.DiaryTest.*;

public class MemorialDayActivityTest extends AppTest {
    /**
     * Shifts the current time by whole days and formats it in the default time zone. The long
     * literal keeps fromToday times a day's milliseconds from overflowing int, so -100 gives the
     * date 100 days ago.
     */
    static String day(int fromToday) { return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + fromToday * 86_400_000L)); }

    static void memorial(String name, int fromToday) {
        call("LoverCommemoration/AddLoverCommemoration", "DeviceId", me(), "CommemorationName", name, "CommemorationDT", day(fromToday));
    }

    static MemorialDayActivity open(int rows) {
        MemorialDayActivity a = Robolectric.buildActivity(MemorialDayActivity.class).setup().get();
        // getChildCount counts the row views laid out, so the wait ends once exactly that many
        // rows are on screen.
        waitFor(rows + " rows", () -> ((RecyclerView) a.findViewById(R.id.rv_memorial)).getChildCount() == rows);
        return a;
    }

    /**
     * ViewGroup.getChildAt returns null for an index past the last child, which the waits below
     * use to test whether a row exists.
     */
    static View row(MemorialDayActivity a, int i) { return ((RecyclerView) a.findViewById(R.id.rv_memorial)).getChildAt(i); }


    /**
     * Counts memorials from the server's list response, independent of what the screen shows.
     */
    static int memorials() { return call("LoverCommemoration/GetLoverCommemorationViewModelList", "DeviceId", me()).getJSONObject("Data").getJSONArray("rows").size(); }

    /**
     * Simulates a downward drag on the refresh layout: touch down at y 100, then twenty moves of
     * 20 px, 10 ms apart, reaching y 500, then release. Afterwards the main looper idles for two
     * seconds so the refresh can run.
     */
    static void pull(MemorialDayActivity a) {
        View r = a.findViewById(R.id.refreshLayout);
        long t = SystemClock.uptimeMillis();
        r.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 100, 0));
        for (int i = 1; i <= 20; i++) r.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 160, 100 + i * 20, 0));
        r.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 160, 500, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void listShowsDaysAddsAndPullsFresh() {
        memorial("met", -100);
        memorial("trip", 5);
        MemorialDayActivity a = open(2);
        // The past date shows 100 days elapsed, and the future one below shows 5 days remaining.
        assertEquals("met\n" + day(-100) + "\n已经100天\n删除\n", texts(row(a, 0)));
        assertEquals("还有5天", ((TextView) row(a, 1).findViewById(R.id.tv_memorial_days)).getText().toString());
        a.findViewById(R.id.iv_add_memorial).performClick();
        assertEquals("添加纪念日", ((TextView) dialogView().findViewById(R.id.tv_dialog_name)).getText().toString());
        // A new memorial defaults to today's date.
        assertEquals(day(0), ((TextView) dialogView().findViewById(R.id.tv_memorial_time)).getText().toString());
        ((TextView) dialogView().findViewById(R.id.et_memorial_name)).setText("today");
        dialogView().findViewById(R.id.tv_complete).performClick();
        waitForToast("添加成功");
        waitFor("3 rows", () -> row(a, 2) != null && texts(row(a, 2)).startsWith("today\n" + day(0)));
        // Added on the server only, so it appears on screen only after the pull refreshes the
        // list.
        memorial("partner's", -1);
        pull(a);
        waitFor("4 rows", () -> row(a, 3) != null);
    }

    @Test
    public void tapEditsARowAndDeleteAsksFirst() throws Exception {
        memorial("met", -100);
        MemorialDayActivity a = open(1);
        row(a, 0).performClick();
        assertEquals("编辑纪念日", ((TextView) dialogView().findViewById(R.id.tv_dialog_name)).getText().toString());
        TextView name = dialogView().findViewById(R.id.et_memorial_name);
        assertEquals("met", name.getText().toString());
        assertEquals(day(-100), ((TextView) dialogView().findViewById(R.id.tv_memorial_time)).getText().toString());
        name.setText("first met");
        dialogView().findViewById(R.id.tv_complete).performClick();
        waitForToast("修改成功");
        waitFor("renamed row", () -> texts(row(a, 0)).startsWith("first met\n" + day(-100)));
        row(a, 0).findViewById(R.id.tv_memorial_delete).performClick();
        assertEquals("是否删除纪念日first met", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Declining keeps the memorial; settle lets pending work run before the server count.
        answer(DialogInterface.BUTTON_NEGATIVE);
        settle();
        assertEquals(1, memorials());
        row(a, 0).findViewById(R.id.tv_memorial_delete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForToast("删除成功");
        waitFor("no rows", () -> row(a, 0) == null);
        assertEquals(0, memorials());
        // After the delete, LoveServer's cleartext record is expected to be empty.
        assertEquals("[]", LoveServer.cleartext().toString());
    }

    @Test
    public void aMemorialDayNeedsAName() throws Exception {
        memorial("met", -100);
        MemorialDayActivity a = open(1);
        a.findViewById(R.id.iv_add_memorial).performClick();
        dialogView().findViewById(R.id.tv_complete).performClick();
        // An empty name is rejected with a toast, both for a new memorial and for an edit.
        assertEquals("请输入纪念日名称", toast());
        row(a, 0).performClick();
        ((TextView) dialogView().findViewById(R.id.et_memorial_name)).setText("");
        dialogView().findViewById(R.id.tv_complete).performClick();
        assertEquals("请输入纪念日名称", toast());
        // The edit dialog stays open after the rejection, and the server keeps the original name.
        assertEquals(true, org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        settle();
        assertEquals(1, memorials());
        assertEquals("met", call("LoverCommemoration/GetLoverCommemorationViewModelList", "DeviceId", me()).getJSONObject("Data").getJSONArray("rows").getJSONObject(0).getString("CommemorationName"));
    }
}
