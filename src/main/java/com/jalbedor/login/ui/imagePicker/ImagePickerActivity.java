/*
 * Lists media file paths from MediaStore in a grid, lets the user pick up to the shared
 * ImagePicker's maxCount of them, and returns the picks in the order they were chosen. onCreate
 * wires the views and loads the list at once, and the permission result triggers a second load.
 * Every change to items or selected goes through refresh, so the grid and the confirm counter stay
 * in step.
 */
package com.jalbedor.login.ui.imagePicker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import projectdemo.smsf.com.projecttemplate.R;

// Gallery screen: the device's MediaStore images in a grid; confirm returns the chosen paths as "selectItems"
public class ImagePickerActivity extends Activity {
    /**
     * The settings come from the shared singleton, so they must be set before start is called.
     */
    private final ImagePicker picker = ImagePicker.getInstance();
    private final ArrayList<String> items = new ArrayList<>();
    /**
     * Holds the chosen paths in the order they were tapped; a cell's number is its index here plus
     * one.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    private GridView grid;
    private TextView confirm;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_image_picker);
        ((TextView) findViewById(R.id.tv_title)).setText(picker.title);
        confirm = findViewById(R.id.tv_confirm);
        grid = findViewById(R.id.gv_images);
        grid.setEmptyView(findViewById(R.id.tv_empty));
        findViewById(R.id.iv_back).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        confirm.setOnClickListener(v -> {
            if (selected.isEmpty()) {
                Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
                return;
            }
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("selectItems", selected));
            finish();
        });
        adapter = new Adapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> toggle(items.get(position)));
        // The list loads before permission is asked. Without access the query fails or returns
        // nothing, the catch swallows the failure, and the grid shows its empty view.
        load();
        // Android 13 and later need READ_MEDIA_IMAGES and older releases need
        // READ_EXTERNAL_STORAGE; the runtime request exists only from Android 6.
        String perm = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{perm}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Reloads whatever the outcome, so a granted permission fills the grid and a denied one
        // leaves it empty.
        load();
    }

    // Newest first; videos too only when showVideo is set
    private void load() {
        items.clear();
        ArrayList<Uri> uris = new ArrayList<>();
        if (picker.showImage) uris.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (picker.showVideo) uris.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        // Each source is queried on its own, so with both enabled all images come before all
        // videos.
        for (Uri uri : uris) {
            try (Cursor c = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null,
                    MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
                while (c != null && c.moveToNext()) {
                    String path = c.getString(0);
                    if (!TextUtils.isEmpty(path)) items.add(path);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        refresh();
    }

    private void toggle(String path) {
        // Tapping a chosen path removes it from the picks. A new path is added only while the
        // picks are under maxCount; with maxCount 1, a second pick only shows the limit toast
        // until the first is removed.
        if (selected.contains(path)) selected.remove(path);
        else if (selected.size() >= picker.maxCount)
            Toast.makeText(this, "最多选择" + picker.maxCount + "张", Toast.LENGTH_SHORT).show();
        else selected.add(path);
        refresh();
    }

    private void refresh() {
        confirm.setText("确定(" + selected.size() + "/" + picker.maxCount + ")");
        // Redraws every cell so the order numbers of the remaining picks are recomputed.
        adapter.notifyDataSetChanged();
    }

    private class Adapter extends BaseAdapter {
        @Override
        public int getCount() { return items.size(); }

        @Override
        public Object getItem(int position) { return items.get(position); }

        @Override
        public long getItemId(int position) { return position; }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) view = getLayoutInflater().inflate(R.layout.item_image_picker, parent, false);
            // Makes each cell square by using the column width as its height; before layout the
            // width is 0, so the inflated height is kept.
            if (grid.getColumnWidth() > 0) view.getLayoutParams().height = grid.getColumnWidth();
            String path = items.get(position);
            ImageView image = view.findViewById(R.id.iv_image);
            // Uses the caller's loader when one is set; otherwise it decodes the file straight
            // into the view.
            if (picker.imageLoader != null) picker.imageLoader.displayImage(ImagePickerActivity.this, path, image);
            else image.setImageURI(Uri.fromFile(new java.io.File(path)));
            int index = selected.indexOf(path);
            TextView check = view.findViewById(R.id.tv_check);
            // An unselected cell shows no number over a translucent dark background; a selected
            // cell shows its 1-based pick order over an opaque color.
            check.setText(index < 0 ? "" : String.valueOf(index + 1));
            check.setBackgroundColor(index < 0 ? 0x66000000 : 0xFFFF6B81);
            return view;
        }
    }
}
