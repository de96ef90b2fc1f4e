/*
 * Lets the user write a diary entry with a running character count, attach up to nine photos and
 * pick one of six mood tags, then posts it to the diary API. Chosen photos go to the grid adapter
 * and are uploaded at once, each reserving a slot in uploadSuccess_list that its callback later
 * fills. The tag dialog writes tagsName through its tile listeners. Saving refuses while any slot
 * is still null, joins the non-empty URLs, and sends content, tag and URLs in one JSON request. A
 * 200 reply sets RESULT_OK and closes the screen.
 */
package projectdemo.smsf.com.projecttemplate.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.capton.bd.BottomDialog;
import com.jalbedor.baselibrary.utils.ApiUtils;
import com.jalbedor.login.ui.imagePicker.ImagePicker;
import com.yuyh.library.imgsel.ImageLoader;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.MediaType;

import projectdemo.smsf.com.projecttemplate.R;
import projectdemo.smsf.com.projecttemplate.adapter.NinePicturesAdapter;
import projectdemo.smsf.com.projecttemplate.base.BaseActivity;
import projectdemo.smsf.com.projecttemplate.bean.love.AddLoveThingBean;
import projectdemo.smsf.com.projecttemplate.bean.love.UploadImageBean;
import projectdemo.smsf.com.projecttemplate.utils.AppUtils;
import projectdemo.smsf.com.projecttemplate.utils.BitmapUtil;
import projectdemo.smsf.com.projecttemplate.utils.ImageLoaderUtils;
import projectdemo.smsf.com.projecttemplate.utils.StatusBarUtil;
import projectdemo.smsf.com.projecttemplate.view.GlideLoader;

/**
 * The base class calls getLayoutId, initViews, initData and initListener; the click handlers here
 * rely on the fields that initViews binds.
 */
public class AddDiaryActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView toolbar_title;
    private RelativeLayout save_btn;
    private RelativeLayout add_tags_menu;

    private NinePicturesAdapter ninePicturesAdapter;
    private GridView NoScrollGridView;
    /**
     * Request code passed to the image picker in callUpSelecter; onActivityResult only handles
     * results that carry this same code.
     */
    public static final int REQ_CODE = 13;
    private ImageView select_tags;
    // one entry per photo of the grid, in its order: its uploaded URL; null while uploading; "" if the upload failed
    protected List<String[]> uploadSuccess_list = new ArrayList<>();
    /**
     * Reused across saves to join the photo URLs; onClick clears it first so an earlier attempt's
     * URLs are not sent twice.
     */
    private StringBuilder sb = new StringBuilder();


    private EditText et_content;
    private TextView edite_number;
    /**
     * Character limit used both in the counter text and as the toast threshold; the watcher only
     * warns and does not cut the text.
     */
    private int num = 1000;
    /**
     * Holds the tag name chosen in the dialog; it stays null when no tile is tapped and is sent
     * as-is in the Tags field.
     */
    String tagsName;

    /**
     * Picker image loader that delegates display to ImageLoaderUtils.
     */
    private ImageLoader loader = new ImageLoader() {
        @Override
        public void displayImage(Context context, String path, ImageView imageView) {
            ImageLoaderUtils.display(context, imageView, path);
        }
    };

    @Override
    public int getLayoutId() {
        // The status bar is made transparent with light-mode icons before the layout id is handed
        // back, so the style is in place when the content view is set.
        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.StatusBarLightMode(this);
        return R.layout.activity_adddiary;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        iv_back = findViewById(R.id.iv_back);
        toolbar_title = findViewById(R.id.toolbar_title);
        save_btn = findViewById(R.id.save_btn);
        add_tags_menu = findViewById(R.id.add_tags_menu);
        NoScrollGridView = findViewById(R.id.gridview);
        select_tags = findViewById(R.id.select_tags);
        et_content = findViewById(R.id.et_content);
        edite_number = findViewById(R.id.edite_number);

    }

    @Override
    protected void initData() {
        // The toolbar shows today's date and weekday as built by StringData, for example
        // "3月5日/星期四".
        toolbar_title.setText(StringData());
        //添加监听
        et_content.addTextChangedListener(new TextWatcher() {
            // Last text seen by onTextChanged; Android calls onTextChanged before
            // afterTextChanged, so this is set by the time the length check reads it.
            private CharSequence wordNum;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                wordNum = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                //统计字数用
                int number = s.length();
                // Counter reads current length over the limit, e.g. 12 characters gives "12/1000".
                edite_number.setText(number + "/" + num);
                //超过了规定的字数限制
                if (wordNum.length() >= num) {
                    // Fires on every edit once the length reaches 1000, so typing past the limit
                    // repeats the toast each time.
                    Toast.makeText(AddDiaryActivity.this, "最多输入1000字哦", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    @Override
    protected void initListener() {
        iv_back.setOnClickListener(this);
        save_btn.setOnClickListener(this);
        add_tags_menu.setOnClickListener(this);

        // Stores a true flag in shared preferences under "isAddOrEdite" each time listeners are
        // set up.
        SPStaticUtils.put("isAddOrEdite", true);
        // Grid capped at nine pictures; tapping the add cell opens the picker, and a delete
        // removes the matching upload slot.
        ninePicturesAdapter = new NinePicturesAdapter(this, 9, new NinePicturesAdapter.OnClickAddListener() {
            @Override
            public void onClickAdd(int position) {
                callUpSelecter();
            }

            @Override
            public void onDelectById(int position) {
                // Removal by position assumes uploadSuccess_list follows the adapter's order;
                // getVideoResult keeps that by adding images and starting uploads in the same
                // order.
                uploadSuccess_list.remove(position);
            }
        }, true);
        NoScrollGridView.setAdapter(ninePicturesAdapter);
    }

    private void callUpSelecter() {
        // The picker's limit is nine minus the slots already reserved, so with 4 photos attached
        // at most 5 more can be picked.
        ImagePicker.getInstance()
                .setTitle("选择图片")
                .showCamera(false)
                .showImage(true)
                .showVideo(false)
                .setSingleType(true)
                .setMaxCount(9 - uploadSuccess_list.size())
                .setImageLoader(new GlideLoader())
                .start(this, REQ_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results for other request codes are ignored.
        if (requestCode == REQ_CODE && resultCode == RESULT_OK) {
            getVideoResult(data);
        }
    }

    public void getVideoResult(Intent data) {
        if (data == null) return;
        // The picker returns the chosen file paths under the "selectItems" extra; a missing or
        // empty list changes nothing.
        List<String> images = data.getStringArrayListExtra("selectItems");
        if (images != null && images.size() > 0) {
            if (null != ninePicturesAdapter) {
                // Images are shown in the grid first and then uploaded one by one, each upload
                // appending its slot in the same order.
                ninePicturesAdapter.addAll(images);
                for (String s : images) {
                    UploadFile(s);
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.add_tags_menu:
                showTagsType();
                break;
            case R.id.save_btn:
                String content = et_content.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showShort("日记内容不能为空");
                    return;
                } else {
                    // The text is the only required field; photos and tag may be absent.
                    sb.setLength(0);
                    for (String[] url : uploadSuccess_list) {
                        // A null slot means that upload has not answered yet, so saving stops with
                        // a toast instead of sending a partial list.
                        if (url[0] == null) {
                            ToastUtils.showShort("图片正在上传,请稍后再试");
                            return;
                        }
                        // Failed uploads leave "" and are skipped; each kept URL gets a trailing
                        // comma, so URLs a, b and one failure give "a,b,".
                        if (!url[0].isEmpty()) sb.append(url[0]).append(",");
                    }
                    Log.d("mrs","===========sb==========:"+sb.toString());
                    // With no photos the URL string is empty, and Tags is null if no tile was
                    // chosen.
                    AddLoveRecord(content, tagsName, sb.toString());
                }
                break;
        }
    }


    /**
     * =====================添加标签=================
     */
    int indextagsNumber = -1;

    /**
     * indextagsNumber is -1 while nothing is picked in the open dialog; a tile click sets 1 to 6,
     * and confirming resets it so the next dialog starts unpicked.
     */
    public void showTagsType() {
        BottomDialog.Builder builder = new BottomDialog.Builder(this);
        builder.setContentView(R.layout.layout_pop_tagsstatus);
        final BottomDialog bottomDialog = builder.create();
        bottomDialog.show();
        View contentView = bottomDialog.getContentView();
        Button btn_sumbit = contentView.findViewById(R.id.btn_tags);
        btn_sumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming without tapping a tile only shows a toast and keeps the dialog open.
                if (indextagsNumber == -1) {
                    ToastUtils.showShort("请先选择");
                    return;
                }
                if (indextagsNumber == 1) {
                    // Each index loads its own mood icon into select_tags, so the main screen
                    // shows the chosen tag.
                    Glide.with(AddDiaryActivity.this).load(R.mipmap.tags_hx_icon).into(select_tags);
                } else if (indextagsNumber == 2) {
                    Glide.with(AddDiaryActivity.this).load(R.mipmap.tags_xd_icon).into(select_tags);
                } else if (indextagsNumber == 3) {
                    Glide.with(AddDiaryActivity.this).load(R.mipmap.tags_sq_icon).into(select_tags);
                } else if (indextagsNumber == 4) {
                    Glide.with(AddDiaryActivity.this).load(R.mipmap.tags_dk_icon).into(select_tags);
                } else if (indextagsNumber == 5) {
                    Glide.with(AddDiaryActivity.this).load(R.mipmap.tags_wq_icon).into(select_tags);
                } else if (indextagsNumber == 6) {
                    Glide.with(AddDiaryActivity.this).load(R.mipmap.tags_dx_icon).into(select_tags);
                }
                // Only the icon and the index are cleared; tagsName keeps the last tapped tile's
                // name for the save request.
                indextagsNumber = -1;
                bottomDialog.dismiss();
            }
        });

        LinearLayout tags1 = contentView.findViewById(R.id.status_tags_menu1);
        LinearLayout tags2 = contentView.findViewById(R.id.status_tags_menu2);
        LinearLayout tags3 = contentView.findViewById(R.id.status_tags_menu3);
        LinearLayout tags4 = contentView.findViewById(R.id.status_tags_menu4);
        LinearLayout tags5 = contentView.findViewById(R.id.status_tags_menu5);
        LinearLayout tags6 = contentView.findViewById(R.id.status_tags_menu6);
        LinearLayout no_tags_menu = contentView.findViewById(R.id.no_tags_menu);

        tags1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                indextagsNumber = 1;
                // Each tile stores its tag name and highlights itself in red while setting the
                // other five to the plain background, so exactly one tile looks selected.
                tagsName = "shy";
                tags1.setBackground(getResources().getDrawable(R.drawable.home_title_left_bg_red));
                tags2.setBackground(getResources().getDrawable(R.drawable.home_title_left_bg_blick));
                tags3.setBackground(getResources().getDrawable(R.drawable.home_title_left_bg_blick));
                tags4.setBackground(getResources().getDrawable(R.drawable.home_title_left_bg_blick));
                tags5.setBackground(getResources().getDrawable(R.drawable.home_title_left_bg_blick));
                tags6.setBackground(getResources().getDrawable(R.drawable.home_title_left_bg_blick));
            }
        });
        tags2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                indextagsNumber = 2;
                tagsName = "heartbeat";
                tags1.setBackground(getResources().getDrawable(R.drawable.home_title_left_bg_blick));
                tags2.setBackground(getResources().getDrawable(R.drawable.home_title_left_bg_red));
                tags3.setBackground(getResources().getDrawable(R.drawable.home_title_left_bg_blick));
                tags4.setBackground(getResources().getDrawable(R.drawable.home_title_left_bg_blick));
                tags5.setBackground(getResources().getDrawable(R.drawable.home_title_left_bg_blick));
                tags6.setBackground(getResources().getDrawable(R.drawable.home_title_left_bg_blick));
            }
        });
        tags3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                indextagsNumber = 3;
                tagsName = "angry";
                tags1.setBackground(getResources().getDrawable(R.drawable.home_title_left_bg_blick));
                tags2.setBackground(getResources().getDrawable(R.drawable.home_title_left_bg_blick));
                tags3.setBackground(getResources().getDrawable(R.drawable.home_title_left_bg_red));
                tags4.setBackground(getResources().getDrawable(R.drawable.home_title_left_bg_blick));
                tags5.setBackground(getResources().getDrawable(R.drawable.home_title_left_bg_blick));
                tags6.setBackground(getResources().getDrawable(R.drawable.home_title_left_bg_blick));
            }
        });
        tags4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                indextagsNumber = 4;
                tagsName = "cry";
                tags1.setBackground(getResources().getDrawable(R.drawable.home_title_left_bg_blick));
                tags2.setBackground(getResources().getDrawable(R.drawable.home_title_left_bg_blick));
                tags3.setBackground(getResources().getDrawable(R.drawable.home_title_left_bg_blick));
                tags4.setBackground(getResources().getDrawable(R.drawable.home_title_left_bg_red));
                tags5.setBackground(getResources().getDrawable(R.drawable.home_title_left_bg_blick));
                tags6.setBackground(getResources().getDrawable(R.drawable.home_title_left_bg_blick));
            }
        });
        tags5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                indextagsNumber = 5;
                tagsName = "grievance";
                tags1.setBackground(getResources().getDrawable(R.drawable.home_title_left_bg_blick));
                tags2.setBackground(getResources().getDrawable(R.drawable.home_title_left_bg_blick));
                tags3.setBackground(getResources().getDrawable(R.drawable.home_title_left_bg_blick));
                tags4.setBackground(getResources().getDrawable(R.drawable.home_title_left_bg_blick));
                tags5.setBackground(getResources().getDrawable(R.drawable.home_title_left_bg_red));
                tags6.setBackground(getResources().getDrawable(R.drawable.home_title_left_bg_blick));
            }
        });
        tags6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                indextagsNumber = 6;
                tagsName = "laugh";
                tags1.setBackground(getResources().getDrawable(R.drawable.home_title_left_bg_blick));
                tags2.setBackground(getResources().getDrawable(R.drawable.home_title_left_bg_blick));
                tags3.setBackground(getResources().getDrawable(R.drawable.home_title_left_bg_blick));
                tags4.setBackground(getResources().getDrawable(R.drawable.home_title_left_bg_blick));
                tags5.setBackground(getResources().getDrawable(R.drawable.home_title_left_bg_blick));
                tags6.setBackground(getResources().getDrawable(R.drawable.home_title_left_bg_red));
            }
        });
        no_tags_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing here leaves tagsName as it was, so a tile tapped earlier is still sent
                // even though its icon was never shown.
                bottomDialog.dismiss();
            }
        });

    }

    /*
     * =================================添加爱情记录===============================
     * **/
    public void AddLoveRecord(String Content, String Tags, String PhotoUrlArray) {
        // The device id and user id are read from shared preferences under "androidId" and
        // "UserId"; both become JSON string fields beside package name and version code.
        Map<String, String> params = new HashMap<>();
        params.put("DeviceId", SPStaticUtils.getString("androidId"));
        params.put("UserId", SPStaticUtils.getString("UserId"));
        params.put("PkgName", AppUtils.getPackageName(this));
        params.put("AppVersion", AppUtils.getVersionCode(this) + "");
        params.put("WhereFrom", "APK");
        params.put("Content", Content);
        params.put("Tags", Tags);
        params.put("PhotoUrlArray", PhotoUrlArray);
        // The whole map is serialized by fastjson into a single JSON body, so null values such as
        // an unset tag are handled by that serializer.
        OkHttpUtils
                .postString()
                .url("https://api.diary.example/api/LoverRecord/AddLoverRecord")
                .content(JSONObject.toJSONString(params))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("mrs", "============onError===========" + e.getMessage());
                        // Network errors only log and report the failure; the screen stays open,
                        // so the user can tap save again.
                        ApiUtils.report("ISSUE_DIARY_FAIL");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("mrs", "============onResponse===========" + response);
                        if (!TextUtils.isEmpty(response)) {
                            AddLoveThingBean addLoveThingBean = GsonUtils.fromJson(response, AddLoveThingBean.class);
                            if (addLoveThingBean != null) {
                                // Only code 200 counts as success; other codes are reported as
                                // failures with no message to the user, and an empty or unparsable
                                // reply does nothing.
                                if (addLoveThingBean.getCode() == 200) {
                                    ApiUtils.report("ISSUE_DIARY_SUCCESS");
                                    ToastUtils.showShort("添加成功");
                                    Intent intent = new Intent();
                                    // RESULT_OK with an empty intent tells the calling screen an
                                    // entry was added before this one closes.
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    ApiUtils.report("ISSUE_DIARY_FAIL");
                                }
                            }
                        }

                    }
                });
    }


    /**
     * 上传图片
     */
    public void UploadFile(String imagePath) {
        // Same identity fields as the diary request, sent as form parameters with the file.
        Map<String, String> params = new HashMap<>();
        params.put("DeviceId", SPStaticUtils.getString("androidId"));
        params.put("UserId", SPStaticUtils.getString("UserId"));
        params.put("PkgName", AppUtils.getPackageName(this));
        params.put("AppVersion", AppUtils.getVersionCode(this) + "");
        params.put("WhereFrom", "APK");
        params.put("AttachmentType", "avatar");

        // A one-element array acts as a mutable slot the callback can fill later; it is added to
        // the list before the request so the list position matches the grid position.
        final String[] url = new String[1];
        uploadSuccess_list.add(url);
        // The image is compressed first and the compressed file's path is what gets uploaded.
        File file = new File(BitmapUtil.compressImage(this, imagePath));
        // The part name is "AttachmentType" and the file name is the current time in milliseconds
        // plus "trifle.png".
        OkHttpUtils.post()
                .addFile("AttachmentType", System.currentTimeMillis() + "trifle.png", file)
                .url("https://api.diary.example/api/Attachment/UploadFile")
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("mrs", "============UploadFile===========" + e.getMessage());
                        // "" marks the slot as finished but failed, so onClick stops waiting for
                        // it and leaves it out of the URL list.
                        url[0] = "";
                        ToastUtils.showShort("图片上传失败,请删除后重新添加");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("mrs", "============UploadFile上传图片成功===========" + response);
                        if (!TextUtils.isEmpty(response)) {
                            UploadImageBean uploadImageBean = GsonUtils.fromJson(response, UploadImageBean.class);
                            if (uploadImageBean != null) {
                                if (uploadImageBean.getCode() == 200) {
                                    if (uploadImageBean.getData() != null) {

                                        // The slot gets the URL from the reply's data; a non-200
                                        // code or missing data leaves it null for the check below.
                                        url[0] = uploadImageBean.getData().getUrl();
                                    }
                                }
                            }
                        }
                        // Any reply without a URL is routed through onError, which turns the null
                        // slot into "" and shows the failure toast.
                        if (TextUtils.isEmpty(url[0])) {
                            onError(null, new Exception(response), id); // no URL came back: the upload failed
                        }

                    }
                });
    }
    /**
     * Builds the month/day/weekday text in China Standard Time regardless of the device zone.
     */
    public static String StringData() {
        Calendar mCalendar= Calendar.getInstance();
        // Fixing the zone to GMT+8 means that close to midnight the date shown can differ from the
        // device's local date.
        mCalendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String year = String.valueOf(mCalendar.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, so March (2) becomes "3".
        String month = String.valueOf(mCalendar.get(Calendar.MONTH) + 1);
        String day = String.valueOf(mCalendar.get(Calendar.DAY_OF_MONTH));
        String weekDay = String.valueOf(mCalendar.get(Calendar.DAY_OF_WEEK));
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; Sunday maps to "天" and 2 to 7 map
        // to 一 through 六.
        if ("1".equals(weekDay)){
            weekDay="天";
        }else if ("2".equals(weekDay)){
            weekDay="一";
        }else if ("3".equals(weekDay)){
            weekDay="二";
        }else if ("4".equals(weekDay)){
            weekDay="三";
        }else if ("5".equals(weekDay)){
            weekDay="四";
        }else if ("6".equals(weekDay)){
            weekDay="五";
        }else if ("7".equals(weekDay)){
            weekDay="六";
        }

        // Assembled as month, "月", day, "日", "/", "星期", weekday; a Thursday 5 March gives
        // "3月5日/星期四".
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(month);
        stringBuilder.append("月");
        stringBuilder.append(day);
        stringBuilder.append("日").append("/").append("星期").append(weekDay);
        return stringBuilder.toString();
    }

}
