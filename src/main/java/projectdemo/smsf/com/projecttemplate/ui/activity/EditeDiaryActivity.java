/*
 * Reuses AddDiaryActivity's screen to edit one diary record passed in as "diaryBean". initData
 * prefills the text, the tag icon and the record's photo URLs, and initListener then seeds a
 * nine-photo grid with those URLs; BaseActivity's call order makes sure that step comes second.
 * Photos picked later are appended, counted in newPhotos and uploaded through the inherited
 * UploadFile. Saving posts the kept old URLs, followed by the new ones, as an update of the
 * record.
 */
package projectdemo.smsf.com.projecttemplate.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.jalbedor.login.ui.imagePicker.ImagePicker;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import projectdemo.smsf.com.projecttemplate.R;
import projectdemo.smsf.com.projecttemplate.adapter.GridViewAdapter;
import projectdemo.smsf.com.projecttemplate.adapter.NinePicturesAdapter;
import projectdemo.smsf.com.projecttemplate.bean.love.AddLoveThingBean;
import projectdemo.smsf.com.projecttemplate.bean.love.LoveRecordModeBean;
import projectdemo.smsf.com.projecttemplate.utils.AppUtils;
import projectdemo.smsf.com.projecttemplate.view.GlideLoader;

//修改日记：沿用添加日记的页面，预填内容、标签和照片，保存时提交修改
public class EditeDiaryActivity extends AddDiaryActivity {
    private LoveRecordModeBean.LoveRecord diaryBean;
    /**
     * The record's own photo URLs that are still kept, in grid order; they fill the grid's first
     * cells.
     */
    private final List<String> oldPhotos = new ArrayList<>();
    /**
     * How many picked photos follow the old ones in the grid.
     */
    private int newPhotos;
    private NinePicturesAdapter adapter;

    @Override
    protected void initData() {
        super.initData();
        diaryBean = (LoveRecordModeBean.LoveRecord) getIntent().getSerializableExtra("diaryBean");
        // finish does not stop onCreate, so initListener still runs and builds an empty grid.
        if (diaryBean == null) {
            finish();
            return;
        }
        EditText et_content = findViewById(R.id.et_content);
        if (diaryBean.getContent() != null) {
            et_content.setText(diaryBean.getContent());
            et_content.setSelection(et_content.length());
        }
        tagsName = diaryBean.getTags();
        // A null or unknown tag leaves the tag icon as the layout set it.
        int tag = GridViewAdapter.TAGS.indexOf(tagsName);
        if (tag >= 0) {
            Glide.with(this).load(GridViewAdapter.TAG_ICONS[tag]).into((ImageView) findViewById(R.id.select_tags));
        }
        if (!TextUtils.isEmpty(diaryBean.getPhotoUrlArray())) {
            for (String url : diaryBean.getPhotoUrlArray().split(",")) {
                if (!TextUtils.isEmpty(url.trim())) {
                    oldPhotos.add(url.trim());
                }
            }
        }
    }

    @Override
    protected void initListener() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.save_btn).setOnClickListener(this);
        findViewById(R.id.add_tags_menu).setOnClickListener(this);
        // Sets the flag that NinePicturesAdapter reads when a photo is tapped.
        SPStaticUtils.put("isAddOrEdite", true);
        adapter = new NinePicturesAdapter(this, 9, new NinePicturesAdapter.OnClickAddListener() {
            @Override
            public void onClickAdd(int position) {
                pickPhotos();
            }

            // The position indexes the grid as it was before the removal. With two old and two new
            // photos, deleting the fourth gives 3, so newPhotos drops to 1 and uploadSuccess_list
            // loses index 1.
            @Override
            public void onDelectById(int position) {
                // the diary's own photos come first in the grid
                if (position < oldPhotos.size()) {
                    oldPhotos.remove(position);
                } else if (newPhotos > 0) {
                    newPhotos--;
                    uploadSuccess_list.remove(position - oldPhotos.size());
                }
            }
        }, true);
        ((GridView) findViewById(R.id.gridview)).setAdapter(adapter);
        if (!oldPhotos.isEmpty()) {
            adapter.addAll(new ArrayList<>(oldPhotos));
        }
    }

    private void pickPhotos() {
        // Asks only for the free slots, with a floor of 1: four old and three new photos leave 9 -
        // 4 - 3 = 2.
        ImagePicker.getInstance()
                .setTitle("选择图片")
                .showCamera(false)
                .showImage(true)
                .showVideo(false)
                .setSingleType(true)
                .setMaxCount(Math.max(1, 9 - oldPhotos.size() - newPhotos))
                .setImageLoader(new GlideLoader())
                .start(this, REQ_CODE);
    }

    @Override
    public void getVideoResult(Intent data) {
        // A null intent or an empty pick list changes nothing.
        if (data == null) return;
        List<String> images = data.getStringArrayListExtra("selectItems");
        if (images != null && images.size() > 0) {
            adapter.addAll(images);
            newPhotos += images.size();
            for (String s : images) {
                // Each picked path is uploaded on its own through the inherited UploadFile.
                UploadFile(s);
            }
        }
    }

    //保存：PhotoUrlArray 为保留的原照片加上新上传的照片
    @Override
    public void AddLoveRecord(String Content, String Tags, String PhotoUrlArray) {
        // Each old URL gets a trailing comma and then PhotoUrlArray is appended, so old [a, b]
        // with "c" gives "a,b,c". With an empty PhotoUrlArray the result ends in a comma, which
        // the list's split drops as a blank.
        StringBuilder photos = new StringBuilder();
        for (String url : oldPhotos) {
            photos.append(url).append(",");
        }
        Map<String, String> params = new HashMap<>();
        // The device ID stored by App at start-up and the saved user ID identify the caller, and
        // LoverRecordId picks the record to update.
        params.put("DeviceId", SPStaticUtils.getString("androidId"));
        params.put("UserId", SPStaticUtils.getString("UserId"));
        params.put("PkgName", AppUtils.getPackageName(this));
        params.put("AppVersion", AppUtils.getVersionCode(this) + "");
        params.put("WhereFrom", "APK");
        params.put("LoverRecordId", diaryBean.getLoverRecordId());
        params.put("Content", Content);
        params.put("Tags", Tags);
        params.put("PhotoUrlArray", photos.append(PhotoUrlArray).toString());
        // The map is sent as a JSON body, not as form fields.
        OkHttpUtils
                .postString()
                .url("https://api.diary.example/api/LoverRecord/UpdateLoverRecord")
                .content(JSONObject.toJSONString(params))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure is only logged; the screen stays open and shows no
                        // message.
                        Log.d("mrs", "============onError===========" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("mrs", "============onResponse===========" + response);
                        if (!TextUtils.isEmpty(response)) {
                            AddLoveThingBean bean = GsonUtils.fromJson(response, AddLoveThingBean.class);
                            if (bean != null) {
                                // Only code 200 closes the screen with RESULT_OK. Any other code
                                // shows the server's message if there is one, and an empty or
                                // unparsed reply does nothing.
                                if (bean.getCode() == 200) {
                                    ToastUtils.showShort("修改成功");
                                    setResult(RESULT_OK, new Intent());
                                    finish();
                                } else if (!TextUtils.isEmpty(bean.getMsg())) {
                                    ToastUtils.showShort(bean.getMsg());
                                }
                            }
                        }
                    }
                });
    }
}
