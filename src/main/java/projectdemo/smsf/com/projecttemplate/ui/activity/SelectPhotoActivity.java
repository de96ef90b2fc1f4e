/*
 * Lets the user choose a home wallpaper from a grid whose first cell opens an image picker and
 * whose other cells are the built-in home_bg_ mipmap images found by reflection. A built-in choice
 * is saved under wallpaper_name, with null written under wallpaper_path, and the screen stays
 * open. A picked photo is saved under wallpaper_path and returned at once with saveType 0. Leaving
 * through the back icon or back key returns RESULT_OK with saveType 1 and the id of the last
 * built-in wallpaper tapped.
 */
package projectdemo.smsf.com.projecttemplate.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbedor.baselibrary.utils.ApiUtils;
import com.jalbedor.login.ui.imagePicker.ImagePicker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import projectdemo.smsf.com.projecttemplate.R;
import projectdemo.smsf.com.projecttemplate.adapter.ThemeAdapter;
import projectdemo.smsf.com.projecttemplate.base.BaseActivity;
import projectdemo.smsf.com.projecttemplate.bean.Theme;
import projectdemo.smsf.com.projecttemplate.utils.StatusBarUtil;
import projectdemo.smsf.com.projecttemplate.utils.SystemUtil;
import projectdemo.smsf.com.projecttemplate.view.GlideLoader;

public class SelectPhotoActivity extends BaseActivity implements View.OnClickListener{

    private GridView gridView;
    private ImageView iv_back;
    private TextView toolbar_title;

    private ThemeAdapter mAdapter;
    private List<Theme> mList;
    private String mCurrentWallpaper;
    private String mWallpaperName;

    /**
     * Resource id of the last built-in wallpaper tapped on this screen; it stays 0 if none was
     * tapped, and is sent back under selectCuId.
     */
    private int selectCuId;
    /**
     * Request code passed to ImagePicker and checked in onActivityResult to recognise its result.
     */
    public static final int REQ_CODE = 3;
    @Override
    public int getLayoutId() {
        StatusBarUtil.transparencyBar(this);

        StatusBarUtil.StatusBarLightMode(this);
        return R.layout.activity_select_photo;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        gridView = (GridView) findViewById(R.id.gv_change_theme);
    }

    @Override
    protected void initData() {
        ApiUtils.report("WALLPAPER_CLICK");
        // Must run before the next line, because initAdapter fills mWallpaperName from
        // preferences.
        initAdapter();
        mCurrentWallpaper = mWallpaperName;
        iv_back.setVisibility(View.VISIBLE);
        toolbar_title.setText("壁纸");
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 第一项为从相册选择
                if(position==0){
                    callUpSelecter();
                    ApiUtils.report("UPLOAD_WALLPAPER_CLICK");
                }else {
                    Theme theme = mList.get(position);
                    String wallpaperName = theme.getResName();
                    // selectCuId is set before the sameness check, so tapping the current
                    // wallpaper again still sets the id that back returns.
                    selectCuId = theme.getResId();
                    // Tapping the wallpaper already marked as current saves nothing; when a custom
                    // photo is stored the current name is empty, so any built-in tap counts as a
                    // change.
                    if (mCurrentWallpaper.equals(wallpaperName)) {
                        return;
                    } else {
                        mCurrentWallpaper = wallpaperName;
                    }
                    mAdapter.updateSelection(wallpaperName);
                    mAdapter.notifyDataSetChanged();
                    SystemUtil.saveWallpaper(SelectPhotoActivity.this, "wallpaper_name", wallpaperName);
                    // Writes null under wallpaper_path because initAdapter treats any non-null
                    // path as a custom photo that takes priority over wallpaper_name.
                    SystemUtil.saveWallpaper(SelectPhotoActivity.this, "wallpaper_path", null);
                    ApiUtils.report("SWITCH_WALLPAPER_CLICK");
                }
            }
        });

    }
    private void callUpSelecter() {
        ImagePicker.getInstance()
                .setTitle("选择图片")//设置标题
                .showCamera(false)//设置是否显示拍照按钮
                .showImage(true)//设置是否展示图片
                .showVideo(false)//设置是否展示视频
                .setSingleType(true)//设置图片视频不能同时选择
                .setMaxCount(1)//设置最大选择图片数目
                .setImageLoader(new GlideLoader())//设置自定义图片加载器
                .start(this, REQ_CODE);
    }
    @Override
    protected void initListener() {
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                Intent mIntent = new Intent();
                mIntent.putExtra("selectCuId",selectCuId);
                mIntent.putExtra("saveType",1);
                mIntent.putExtra("imgPath", "");
                //设置返回数据
                SelectPhotoActivity.this.setResult(RESULT_OK, mIntent);
                //关闭Activity
                finish();
                break;
        }
    }

    //这里设置关闭返回参数
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is intercepted; it sets the same result as the back icon before the
        // default key handling runs.
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
        Intent mIntent = new Intent();
        mIntent.putExtra("selectCuId",selectCuId);
        mIntent.putExtra("saveType",1);
        mIntent.putExtra("imgPath", "");
        //设置返回数据
        SelectPhotoActivity.this.setResult(RESULT_OK, mIntent);
        //关闭Activity
        finish();
        return super.onKeyDown(keyCode, event);
    }
    //图片选择结果
    public void getVideoResult(Intent data) {
        if (data == null)
            return;
        // Only the first path is used, which fits the picker's limit of one; a null intent or an
        // empty list sets no result and keeps the screen open.
        ArrayList<String>  mImagePaths = data.getStringArrayListExtra("selectItems");
        if (mImagePaths!=null&&mImagePaths.size()>0){
            SystemUtil.saveWallpaper(this, "wallpaper_path", mImagePaths.get(0));
            Intent mIntent = new Intent();
            mIntent.putExtra("imgPath",mImagePaths.get(0));
            mIntent.putExtra("saveType",0);
            //设置返回数据
            SelectPhotoActivity.this.setResult(RESULT_OK, mIntent);
            //关闭Activity
            finish();
        }

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE && resultCode == RESULT_OK) {
            getVideoResult(data);
        }
    }
    private void initAdapter() {
        SharedPreferences sp = getSharedPreferences("extra_sm_preferences_file", MODE_PRIVATE);
        // A stored custom path takes priority: the current name becomes empty so no built-in cell
        // starts selected; otherwise the saved name is used, with home_bg_1 as the default.
        if(sp.getString("wallpaper_path",null)!=null){
            mWallpaperName = "";
        }else {
            mWallpaperName = sp.getString("wallpaper_name", "home_bg_1");
        }


        mList = new ArrayList<Theme>();
        // Entry for grid position 0, the album-pick cell; it has no resource id, and the click
        // handler never reads it.
        Theme theme = new Theme();
        theme.setResName("camer_bg");
        mList.add(theme);
        // getDeclaredFields returns fields in no particular order, so the built-in wallpapers need
        // not appear in name order.
        Field[] fields = R.mipmap.class.getDeclaredFields();

        for (Field field : fields) {
            String resName = field.getName();
            // 以home_bg_开始的壁纸
            if (resName.startsWith("home_bg_")) {
                try {
                    Theme t = new Theme();
                    t.setResName(resName);
                    // The field is static, so the object argument is ignored and the value read is
                    // the resource id; a field that cannot be read is logged and left out of the
                    // grid.
                    int resId = field.getInt(R.mipmap.class);
                    t.setResId(resId);
                    mList.add(t);
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    Log.e("mrs", "initAdapter(): " + e.toString());
                }
            }
        }
        mAdapter = new ThemeAdapter(this, mList, mWallpaperName);
    }

}
