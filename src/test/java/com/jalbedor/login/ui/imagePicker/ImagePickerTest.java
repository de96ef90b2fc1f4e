/*
 * Tests ImagePickerActivity against a MediaStore provider registered under the authority media
 * that holds three images, a, b and c. open() configures the ImagePicker singleton and has it
 * start the picker from a host activity. It then builds the picker from the intent that was
 * actually started, and checks the title. tap() and confirm() drive the grid and the confirm
 * button. The tests check the counter text on the button, the max-count limit, the refusal of an
 * empty selection, and the paths returned under selectItems.
 */
package com.jalbedor.login.ui.imagePicker;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import projectdemo.smsf.com.projecttemplate.AppTest;
import projectdemo.smsf.com.projecttemplate.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ImagePickerTest extends AppTest {
    /** The device's MediaStore: rows as inserted, newest first. */
    public static class Media extends ContentProvider {
        /**
         * Each insert goes to index 0, so a query lists the last inserted image first.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override public Uri insert(Uri uri, ContentValues v) {
            rows.add(0, v);
            // The id is the row count after the insert: the first insert gets 1 and the third gets
            // 3.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        /**
         * Selection, arguments and sort order are ignored, so every row comes back with just the
         * asked columns; a column a row lacks yields null.
         */
        @Override public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(cols);
            for (ContentValues v : rows) {
                Object[] row = new Object[cols.length];
                for (int i = 0; i < cols.length; i++) row[i] = v.get(cols[i]);
                c.addRow(row);
            }
            return c;
        }

        @Override public String getType(Uri uri) { return null; }

        @Override public int delete(Uri uri, String s, String[] a) { return 0; }

        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void gallery() {
        // Registering under the authority media makes the MediaStore image URI resolve to this
        // provider.
        Robolectric.buildContentProvider(Media.class).create("media");
        // Inserted in the order a, b, c, so the grid shows c, b, a at positions 0, 1 and 2.
        for (String name : new String[]{"a", "b", "c"}) {
            ContentValues v = new ContentValues();
            v.put(MediaStore.MediaColumns.DATA, "/sdcard/DCIM/" + name + ".jpg");
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        }
    }

    @Test
    public void chosenImagesComeBackAsSelectItems() {
        ImagePickerActivity p = open(2);
        GridView grid = p.findViewById(R.id.gv_images);
        assertEquals(3, grid.getAdapter().getCount());
        // Taps a, then c, yet the result lists a before c, so the returned order is not the tap
        // order.
        tap(grid, 2);
        tap(grid, 0);
        assertEquals("确定(2/2)", confirm(p).getText().toString());
        confirm(p).performClick();
        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        assertEquals(List.of("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/c.jpg"), shadowOf(p).getResultIntent().getStringArrayListExtra("selectItems"));
    }

    @Test
    public void selectionStopsAtMaxCountAndAnEmptyOneIsRefused() {
        ImagePickerActivity p = open(1);
        GridView grid = p.findViewById(R.id.gv_images);
        confirm(p).performClick();
        assertEquals("请选择图片", toast());
        assertFalse(p.isFinishing());
        // With a maximum of 1, tapping b after c is refused with a toast. Tapping c again below
        // deselects it, so b can then be chosen.
        tap(grid, 0);
        tap(grid, 1);
        assertEquals("最多选择1张", toast());
        assertEquals("确定(1/1)", confirm(p).getText().toString());
        tap(grid, 0);
        tap(grid, 1);
        confirm(p).performClick();
        assertEquals(List.of("/sdcard/DCIM/b.jpg"), shadowOf(p).getResultIntent().getStringArrayListExtra("selectItems"));
    }

    private static ImagePickerActivity open(int max) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The request code 7 is only passed through; the tests read the started intent, not the
        // code.
        ImagePicker.getInstance().setTitle("选择图片").showImage(true).showVideo(false).setImageLoader(null).setMaxCount(max).start(host, 7);
        // Built from the intent the host really started, so the extras set by ImagePicker.start
        // reach the picker.
        ImagePickerActivity p = Robolectric.buildActivity(ImagePickerActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("选择图片", ((TextView) p.findViewById(R.id.tv_title)).getText().toString());
        return p;
    }

    private static TextView confirm(Activity p) {
        return p.findViewById(R.id.tv_confirm);
    }

    private static void tap(GridView grid, int position) {
        // The position also serves as the item id.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }
}
