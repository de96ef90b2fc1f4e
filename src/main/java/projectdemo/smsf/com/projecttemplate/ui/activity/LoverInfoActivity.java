/*
 * Shows and edits the profile of the signed-in user and their partner. On start it fetches page
 * info from the server and fills nickname, birthday, manifesto, love date and avatars. The bind
 * button becomes either a love-code dialog or a separation dialog, depending on whether a partner
 * exists. Edits flow from clicks through a text dialog, the shared date picker or the image picker
 * into POST requests; each success re-runs GetMyPageInfo and posts a sticky "UpdateInfo" event so
 * other screens refresh. isMyGender and isHasLover stay false until the first successful page-info
 * response sets them.
 */
package projectdemo.smsf.com.projecttemplate.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.jalbedor.baselibrary.utils.ApiUtils;
import com.jalbedor.login.ui.imagePicker.ImagePicker;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.greenrobot.eventbus.EventBus;

import permison.PermissonUtil;
import permison.listener.PermissionListener;

import projectdemo.smsf.com.projecttemplate.R;
import projectdemo.smsf.com.projecttemplate.base.BaseActivity;
import projectdemo.smsf.com.projecttemplate.bean.love.AddLoveThingBean;
import projectdemo.smsf.com.projecttemplate.bean.love.LoveUserInfoBean;
import projectdemo.smsf.com.projecttemplate.bean.love.MessageBean;
import projectdemo.smsf.com.projecttemplate.bean.love.UploadImageBean;
import projectdemo.smsf.com.projecttemplate.dialog.LoveCodeDialog;
import projectdemo.smsf.com.projecttemplate.dialog.SeparateDialog;
import projectdemo.smsf.com.projecttemplate.receiver.MessageEvent;
import projectdemo.smsf.com.projecttemplate.utils.AppUtils;
import projectdemo.smsf.com.projecttemplate.utils.BitmapUtil;
import projectdemo.smsf.com.projecttemplate.utils.DateFormatUtils;
import projectdemo.smsf.com.projecttemplate.utils.StatusBarUtil;
import projectdemo.smsf.com.projecttemplate.view.CustomDatePicker;
import projectdemo.smsf.com.projecttemplate.view.GlideLoader;

public class LoverInfoActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Request code passed to the image picker and matched again in onActivityResult to route the
     * picked image to the upload path.
     */
    public static final int REQ_CODE = 10030; //单图
    /**
     * The activity itself, used as the Context for toasts, Glide, dialogs, AppUtils and the layout
     * inflater.
     */
    private Context mContext=this;
    private ImageView iv_back;
    private ImageView iv_head,iv_he_head;
    /**
     * tv_band gets no listener in initViews; its click action is installed by each GetMyPageInfo
     * response, so it does nothing until the first response arrives.
     */
    private TextView tv_love_time,tv_nickname,tv_birthday,tv_he_nickname,tv_hr_birthday,tv_manifesto,tv_band;
    private CustomDatePicker mDatePicker;

    /**
     * Tells the shared date picker callback which field a chosen date belongs to: 1 is the user's
     * birthday, 2 is the love date, any other value is the partner's birthday. It must be set
     * before mDatePicker.show is called.
     */
    private int indexSelectBir;
    /**
     * Last avatar URL returned by the upload endpoint; UploadFile forwards it as AvatarUrl in
     * UpdateMyPageInfo.
     */
    private String uploadImagePath;
    /**
     * Both flags are copied from the page-info response: isMyGender is sent back as "Gender" on
     * every profile update, and isHasLover decides whether partner-field taps show the "single"
     * toast.
     */
    private boolean isMyGender,isHasLover;

    /**
     * Builds the one picker shared by all date fields. Its range runs from a fixed start date to
     * the current time when this method runs, so dates later than the activity's creation cannot
     * be chosen.
     */
    private void initDatePicker() {
        long beginTimeStamp = DateFormatUtils.str2Long("1990-05-01", false);
        long endTimeStamp = System.currentTimeMillis();

        // 通过时间戳初始化日期，毫秒级别
        mDatePicker = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // Routes the picked timestamp by indexSelectBir. For example, tapping the love
                // date sets 2, so a picked day is shown in tv_love_time and sent as LoverDT with
                // an empty LoverState.
                if(indexSelectBir==1){
                    tv_birthday.setText(DateFormatUtils.long2Str(timestamp, false));
                    // Only BirthDay carries a value; the other four arguments are empty strings,
                    // and UpdateMyPageInfo still sends all five keys.
                    UpdateMyPageInfo("",DateFormatUtils.long2Str(timestamp, false),"","","");
                }else if(indexSelectBir==2){
                    tv_love_time.setText(DateFormatUtils.long2Str(timestamp, false));
                    EditeLoverInfo("",DateFormatUtils.long2Str(timestamp, false));
                }else{
                    // For the partner's birthday only the label changes; no request is sent.
                    tv_hr_birthday.setText(DateFormatUtils.long2Str(timestamp, false));
                }
            }
        }, beginTimeStamp, endTimeStamp);
        // The picker shows the date without a time part and does not wrap around when scrolled
        // past its ends.
        mDatePicker.setCancelable(false);
        mDatePicker.setCanShowPreciseTime(false);
        mDatePicker.setScrollLoop(false);
        mDatePicker.setCanShowAnim(true);
    }

    @Override
    public int getLayoutId() {
        // The status bar is made transparent with dark icons before the layout id is returned.
        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.StatusBarLightMode(this);
        return R.layout.activity_lover_info;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        iv_back = (ImageView)findViewById(R.id.iv_back);
        iv_head = (ImageView)findViewById(R.id.iv_head);
        iv_he_head = (ImageView)findViewById(R.id.iv_he_head);
        tv_love_time = (TextView)findViewById(R.id.tv_love_time);
        tv_nickname = (TextView)findViewById(R.id.tv_nickname);
        tv_birthday = (TextView)findViewById(R.id.tv_birthday);
        tv_he_nickname = (TextView)findViewById(R.id.tv_he_nickname);
        tv_hr_birthday = (TextView)findViewById(R.id.tv_hr_birthday);
        tv_manifesto = (TextView)findViewById(R.id.tv_manifesto);
        tv_band = (TextView)findViewById(R.id.tv_band);

        // The "guid_page" flag is written inside initPermisson before the request, so the
        // permission prompt appears only on the first opening, even if it is denied.
        if(!SPStaticUtils.getBoolean("guid_page")){
            initPermisson();
        }

        // The picker must exist before any date field is tapped, because those clicks call
        // mDatePicker.show directly.
        initDatePicker();

        // iv_he_head is registered here, but onClick has no case for it, so taps fall to default
        // and do nothing.
        iv_back.setOnClickListener(this);
        iv_head.setOnClickListener(this);
        iv_he_head.setOnClickListener(this);
        tv_love_time.setOnClickListener(this);
        tv_nickname.setOnClickListener(this);
        tv_birthday.setOnClickListener(this);
        tv_he_nickname.setOnClickListener(this);
        tv_hr_birthday.setOnClickListener(this);
        tv_manifesto.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Reports the view event, then starts the asynchronous page-info load that fills every
        // field.
        ApiUtils.report("CHECK_LOVER_INFO");
        GetMyPageInfo();
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_head:
                callUpSelecter();
                ApiUtils.report("UPDATE_AVATAR");
                break;
            // With a partner, tapping the partner's nickname does nothing; when single, it only
            // shows a toast.
            case R.id.tv_he_nickname:
                if(!isHasLover){
                    Toast.makeText(mContext,"目前单身中，快邀请伴侣加入吧",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_nickname:
                // Index 0 makes the dialog edit the nickname, 1 edits the manifesto, and 2 would
                // turn it into the love-code binding prompt.
                showAlertDialog(tv_nickname,0);
                ApiUtils.report("UPDATE_NICKNAME");
                break;
            case R.id.tv_manifesto:
                showAlertDialog(tv_manifesto,1);
                ApiUtils.report("UPDATE_LOVE_SIGN");
                break;
            case R.id.tv_birthday:
                indexSelectBir=1;
                // The picker opens at the date currently shown in the label.
                mDatePicker.show(tv_birthday.getText().toString());
                ApiUtils.report("UPDATE_BIRTHDAY");
                break;
            case R.id.tv_love_time:
                indexSelectBir=2;
                mDatePicker.show(tv_love_time.getText().toString());
                ApiUtils.report("UPDATE_LOVE_TIME");
                break;
            case R.id.tv_hr_birthday:
                // Sets the index for the partner's birthday but does not open the picker; it only
                // shows a toast when single.
                indexSelectBir=3;
                if(!isHasLover){
                    Toast.makeText(mContext,"目前单身中，快邀请伴侣加入吧",Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends a GET with the device id and user id read from SPStaticUtils, plus the package name,
     * version code and a fixed origin tag. A code-200 response with data sets the two flags and
     * rebuilds the whole screen. Errors are only logged, so the labels keep whatever they showed
     * before.
     */
    public void GetMyPageInfo(){
        Map<String, String> params = new HashMap<>();
        params.put("DeviceId", SPStaticUtils.getString("androidId"));
        params.put("UserId", SPStaticUtils.getString("UserId"));
        params.put("PkgName", AppUtils.getPackageName(mContext));
        params.put("AppVersion", AppUtils.getVersionCode(mContext)+"");
        params.put("WhereFrom","APK");
        OkHttpUtils.get()
                .url("https://api.lovers.example/api/LoverInfo/GetMyPageInfo")
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Log.d("mrs","============onError===========");
                    }
                    @Override
                    public void onResponse(String response, int i) {
                        Log.d("mrs","============onResponse==========="+response);
                        if(!TextUtils.isEmpty(response)) {
                            LoveUserInfoBean  userInfoBean = GsonUtils.fromJson(response, LoveUserInfoBean.class);
                            // An empty body, a non-200 code or a null data object leaves both the
                            // fields and the UI untouched.
                            if (userInfoBean != null && userInfoBean.getCode() == 200) {
                                if (userInfoBean.getData() != null) {
                                    try {
                                        // The flags are assigned before the UI update is posted,
                                        // so any click handled after this callback already sees
                                        // the new values.
                                        isMyGender=userInfoBean.getData().isMyGender();
                                        isHasLover = userInfoBean.getData().isHasLover();
                                        Handler mHandler = new Handler();
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Single state: the love date is hidden and tv_band
                                                // becomes a white-on-colored "bind" button.
                                                if (!userInfoBean.getData().isHasLover()) {
                                                    tv_love_time.setVisibility(View.GONE);
                                                    tv_band.setBackgroundResource(R.drawable.lover_button_bg);
                                                    tv_band.setText("绑定关系");
                                                    tv_band.setTextColor(getResources().getColor(R.color.white));
                                                    if(TextUtils.isEmpty(userInfoBean.getData().getMyNickName())){
                                                        tv_nickname.setText("未知用户");
                                                    }else{
                                                        tv_nickname.setText(userInfoBean.getData().getMyNickName());
                                                    }
                                                    if(!TextUtils.isEmpty(userInfoBean.getData().getMyBirthDay())) {
                                                        // split(" ")[0] keeps only the text before the first
                                                        // space. A value shaped like "<day> <time>" is shown
                                                        // as "<day>", and a value without a space is shown
                                                        // whole.
                                                        tv_birthday.setText(userInfoBean.getData().getMyBirthDay().split(" ")[0]);
                                                    }
                                                    if(!TextUtils.isEmpty(userInfoBean.getData().getManifesto())) {
                                                        tv_manifesto.setText(userInfoBean.getData().getManifesto());
                                                    }
                                                    tv_he_nickname.setText("单身中");
                                                    tv_hr_birthday.setText("单身中");
                                                    if(!TextUtils.isEmpty(userInfoBean.getData().getMyAvatarUrl())) {
                                                        // URLs containing the static host are loaded by
                                                        // Glide directly as a circle. Any other URL goes
                                                        // through getBitmapUser, which downloads the file
                                                        // and removes the marker header before loading it.
                                                        if (userInfoBean.getData().getMyAvatarUrl().contains("static.lovers.example")) {
                                                            Glide.with(mContext)
                                                                    .load(userInfoBean.getData().getMyAvatarUrl())
                                                                    .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(iv_head);
                                                        } else {
                                                            getBitmapUser(userInfoBean.getData().getMyAvatarUrl());
                                                        }
                                                    }
                                                    // setOnClickListener replaces the previous listener,
                                                    // so each refresh leaves exactly one action on
                                                    // tv_band, matching the state last received. Here it
                                                    // opens LoveCodeDialog with the user's own love
                                                    // code.
                                                    tv_band.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            new LoveCodeDialog(mContext,userInfoBean.getData().getMyLoverCode(),1, null).show();
                                                        }
                                                    });
                                                }else{
                                                    // Partner state: the love date is shown and tv_band
                                                    // becomes an orange-text "unbind" button.
                                                    tv_love_time.setVisibility(View.VISIBLE);
                                                    tv_band.setBackgroundResource(R.drawable.lover_white_bg);
                                                    tv_band.setText("解除关系");
                                                    tv_band.setTextColor(getResources().getColor(R.color.orange));
                                                    if(!TextUtils.isEmpty(userInfoBean.getData().getLoverDT())){
                                                        tv_love_time.setText(userInfoBean.getData().getLoverDT().split(" ")[0]);
                                                    }
                                                    // Unlike the single branch, the nickname is set
                                                    // without a placeholder fallback when it is empty.
                                                    tv_nickname.setText(userInfoBean.getData().getMyNickName());
                                                    if(!TextUtils.isEmpty(userInfoBean.getData().getMyBirthDay())) {
                                                        tv_birthday.setText(userInfoBean.getData().getMyBirthDay().split(" ")[0]);
                                                    }
                                                    tv_he_nickname.setText(userInfoBean.getData().getLoverNickName());
                                                    if(!TextUtils.isEmpty(userInfoBean.getData().getLoverBirthDay())) {
                                                        tv_hr_birthday.setText(userInfoBean.getData().getLoverBirthDay().split(" ")[0]);
                                                    }
                                                    if(!TextUtils.isEmpty(userInfoBean.getData().getManifesto())) {
                                                        tv_manifesto.setText(userInfoBean.getData().getManifesto());
                                                    }

                                                    if(!TextUtils.isEmpty(userInfoBean.getData().getMyAvatarUrl())) {
                                                        if (userInfoBean.getData().getMyAvatarUrl().contains("static.lovers.example")) {
                                                            Glide.with(mContext)
                                                                    .load(userInfoBean.getData().getMyAvatarUrl())
                                                                    .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(iv_head);
                                                        } else {
                                                            getBitmapUser(userInfoBean.getData().getMyAvatarUrl());
                                                        }
                                                    }
                                                    // The partner's avatar follows the same host test,
                                                    // but it falls back to getBitmap, which fills
                                                    // iv_he_head instead of iv_head.
                                                    if(!TextUtils.isEmpty(userInfoBean.getData().getLoverAvatarUrl())) {
                                                        if (userInfoBean.getData().getLoverAvatarUrl().contains("static.lovers.example")) {
                                                            Glide.with(mContext)
                                                                    .load(userInfoBean.getData().getLoverAvatarUrl())
                                                                    .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(iv_he_head);
                                                        } else {
                                                            getBitmap(userInfoBean.getData().getLoverAvatarUrl());
                                                        }
                                                    }
                                                    tv_band.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            // The separation dialog receives both avatar URLs,
                                                            // the server time and the love date taken from this
                                                            // response.
                                                            new SeparateDialog(mContext,userInfoBean.getData().getMyAvatarUrl(),userInfoBean.getData().getLoverAvatarUrl(),
                                                                    userInfoBean.getData().getServerDT(),userInfoBean.getData().getLoverDT()).show();
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Downloads an avatar from a host other than the static one into the external cache, removes a
     * 26-byte marker prefix if the file starts with it, and then loads the result into iv_head as
     * a circle.
     */
    public void getBitmapUser(String headUrl){
        // ".nomedia" is used here as a directory name under the external cache dir; FileCallBack
        // writes the downloaded file inside it.
        String downloadDir =getExternalCacheDir() + "/.nomedia";
        try {
            // The 10 ms pause ensures that two back-to-back calls get different millisecond
            // timestamps in their file names. The partner branch of GetMyPageInfo makes such
            // calls, through getBitmapUser and then getBitmap.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        OkHttpUtils.get().url(headUrl)
                .build()
                .execute(new FileCallBack(downloadDir,System.currentTimeMillis()+"ByLoveThing.png_") {
                             @Override
                             public void onError(Call call, Exception e, int id) {
                                 Log.e("mrs", "onError :" + e.getMessage());
                             }
                             @Override
                             public void onResponse(File response, int id) {
                                 Log.e("mrs", "onResponse :" + response.getAbsolutePath());
                                 if (response != null && !TextUtils.isEmpty(response.getAbsolutePath())) {
                                     try {
                                         FileOutputStream fout = null;
                                         // The whole downloaded file is read into memory first,
                                         // because the same file is reopened for writing just
                                         // below.
                                         byte[] bt = BitmapUtil.InputStream2ByteArray(response.getAbsolutePath());
                                         if (bt != null && bt.length > 0) {
                                             // Opening a FileOutputStream on the same file
                                             // truncates it. This is why the bytes were read into
                                             // bt beforehand.
                                             fout = new FileOutputStream(response);
                                             // 去掉附件头部的标记后再写回文件
                                             byte[] slice = new byte[26];
                                             // Copies at most 26 leading bytes. For a file shorter
                                             // than 26 bytes the rest of slice stays zero, the
                                             // comparison fails, and the file is written back
                                             // unchanged.
                                             for (int i = 0; i < 26 && i < bt.length; i++) {
                                                 slice[i] = bt[i];
                                             }
                                             // On a match, only the bytes after the 26-byte prefix
                                             // are written back. For example, a 1026-byte download
                                             // becomes a 1000-byte image file.
                                             if ("snmi.attachment.end.append".equals(new String(slice))) {
                                                 fout.write(bt, 26, bt.length - 26);
                                             } else {
                                                 fout.write(bt);
                                             }
                                             fout.flush();
                                             fout.close();
                                             Handler mHandler = new Handler();
                                             mHandler.post(new Runnable() {
                                                 @Override
                                                 public void run() {
                                                     // Skips the load if the activity was destroyed
                                                     // before the posted task ran, since Glide.with
                                                     // rejects a destroyed activity.
                                                     if (isDestroyed()) return;
                                                     Glide.with(mContext).load(response.getAbsolutePath()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(iv_head);
                                                 }
                                             });
                                         }
                                     } catch (IOException e) {
                                         e.printStackTrace();
                                     }
                                 }
                             }
                         }
                );
    }

    /**
     * Same download-and-strip steps as getBitmapUser, but the result goes into the partner's
     * avatar view iv_he_head.
     */
    public void getBitmap(String headUrl){
        String downloadDir =getExternalCacheDir() + "/.nomedia";
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        OkHttpUtils.get().url(headUrl)
                .build()
                .execute(new FileCallBack(downloadDir,System.currentTimeMillis()+"ByLoveThing.png_") {
                             @Override
                             public void onError(Call call, Exception e, int id) {
                                 Log.e("mrs", "onError :" + e.getMessage());
                             }
                             @Override
                             public void onResponse(File response, int id) {
                                 Log.e("mrs", "onResponse :" + response.getAbsolutePath());
                                 if (response != null && !TextUtils.isEmpty(response.getAbsolutePath())) {
                                     try {
                                         FileOutputStream fout = null;
                                         byte[] bt = BitmapUtil.InputStream2ByteArray(response.getAbsolutePath());
                                         if (bt != null && bt.length > 0) {
                                             fout = new FileOutputStream(response);
                                             // 去掉附件头部的标记后再写回文件
                                             byte[] slice = new byte[26];
                                             for (int i = 0; i < 26 && i < bt.length; i++) {
                                                 slice[i] = bt[i];
                                             }
                                             // The header test works as in getBitmapUser: a file
                                             // shorter than 26 bytes never matches and is
                                             // rewritten as is.
                                             if ("snmi.attachment.end.append".equals(new String(slice))) {
                                                 fout.write(bt, 26, bt.length - 26);
                                             } else {
                                                 fout.write(bt);
                                             }
                                             fout.flush();
                                             fout.close();
                                             Handler mHandler = new Handler();
                                             mHandler.post(new Runnable() {
                                                 @Override
                                                 public void run() {
                                                     // Guards against loading into a view whose activity
                                                     // has already been destroyed.
                                                     if (isDestroyed()) return;
                                                     Glide.with(mContext).load(response.getAbsolutePath()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(iv_he_head);
                                                 }
                                             });
                                         }
                                     } catch (IOException e) {
                                         e.printStackTrace();
                                     }
                                 }
                             }
                         }
                );
    }

    /**
     * Opens a single-line edit dialog for a TextView. Index 0 saves the text as the nickname, 1
     * saves it as the manifesto, and any other index treats it as a love code and calls
     * BindUserLover.
     */
    public void showAlertDialog(TextView textView,int index) {
        //        LayoutInflater 这个类是用来获取各个组建View的。
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_alert_layout, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setView(dialogView);

        final EditText userInput = (EditText) dialogView.findViewById(R.id.et_content);

        // Pre-fills the input with the label's current text so the user edits rather than retypes;
        // the love-code case clears it again just below.
        userInput.setText(textView.getText().toString());

        TextView alertTitle_text = (TextView) dialogView.findViewById(R.id.alertTitle_text);

        if(index==2){
            alertTitle_text.setText("请输入要绑定的恋爱码");
            userInput.setText("");
        }

        Button btn_cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        Button btn_connect = (Button) dialogView.findViewById(R.id.btn_connect);

        // The listeners are attached after show(), which is fine because clicks can only arrive
        // later on the same UI thread.
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        //监听下方button点击事件
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        btn_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input changes nothing and just closes the dialog. Otherwise the label is
                // updated at once, before the server answers, and is corrected only when a later
                // GetMyPageInfo succeeds.
                if(!TextUtils.isEmpty(userInput.getText().toString())){
                    textView.setText(userInput.getText().toString());
                    if(index==0){
                        UpdateMyPageInfo(userInput.getText().toString(),"","","","");
                    }else if(index==1){
                        UpdateMyPageInfo("","","",userInput.getText().toString(),"");
                    }else{
                        // Any index other than 0 or 1 reaches here, so index 2 binds the entered
                        // love code instead of updating the profile.
                        BindUserLover(userInput.getText().toString());
                    }
                }
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Posts a profile update as JSON. Callers pass empty strings for every field they are not
     * changing, and Gender is always taken from isMyGender as last loaded. On a code-200 reply the
     * page is reloaded and the "UpdateInfo" event is posted.
     */
    public void UpdateMyPageInfo(String MyNickName, String MyBirthDay, String MyAvatarUrl,String Manifesto,String loverCode){

        Map<String, Object> params = new HashMap<>();
        params.put("DeviceId", SPStaticUtils.getString("androidId"));
        params.put("UserId", SPStaticUtils.getString("UserId"));
        params.put("PkgName", AppUtils.getPackageName(mContext));
        params.put("AppVersion", AppUtils.getVersionCode(mContext)+"");
        params.put("WhereFrom","APK");
        params.put("Gender",isMyGender);
        params.put("NickName",MyNickName);
        params.put("BirthDay",MyBirthDay);
        params.put("AvatarUrl",MyAvatarUrl);
        params.put("Manifesto",Manifesto);
        params.put("LoverCode",loverCode);
        // The map is serialized with fastjson and sent as the raw body with a JSON UTF-8 media
        // type, not as form parameters.
        OkHttpUtils.postString()
                .url("https://api.lovers.example/api/UserInfo/UpdateUserInfo")
                .content(JSONObject.toJSONString(params))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Log.d("mrs","============onError===========");
                    }
                    @Override
                    public void onResponse(String response, int i) {
                        Log.d("mrs","============onResponse==========="+response);
                        if(!TextUtils.isEmpty(response)) {
                            // Only the code field of the reply is used. A non-200 code gives no
                            // feedback to the user, and the label keeps the value set
                            // optimistically.
                            LoveUserInfoBean  userInfoBean = GsonUtils.fromJson(response, LoveUserInfoBean.class);
                            if (userInfoBean != null) {
                                if (userInfoBean.getCode() == 200) {
                                    GetMyPageInfo();
                                    // Posted as sticky, so subscribers that register after this
                                    // moment still receive the latest update notice.
                                    EventBus.getDefault().postSticky(new MessageEvent("UpdateInfo"));
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Binds the user to a partner through a love code. It reports a success or failure event, and
     * on success it reloads the page and posts the update event. The server message is shown as a
     * toast whether the bind succeeded or not.
     */
    public void BindUserLover(String loverCode){

        Map<String, Object> params = new HashMap<>();
        params.put("DeviceId", SPStaticUtils.getString("androidId"));
        params.put("UserId", SPStaticUtils.getString("UserId"));
        params.put("PkgName", AppUtils.getPackageName(mContext));
        params.put("AppVersion", AppUtils.getVersionCode(mContext)+"");
        params.put("WhereFrom","APK");
        params.put("LoverCode",loverCode);

        OkHttpUtils.postString()
                .url("https://api.lovers.example/api/LoverInfo/BindLover")
                .content(JSONObject.toJSONString(params))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Log.d("mrs","============onError===========");
                        // A network failure is reported as a failed bind but shows no toast,
                        // unlike a non-200 reply.
                        ApiUtils.report("BIND_LOVE_CODE_FAIL");
                    }
                    @Override
                    public void onResponse(String response, int i) {
                        Log.d("mrs","============onResponse==========="+response);
                        if(!TextUtils.isEmpty(response)) {
                            LoveUserInfoBean  userInfoBean = GsonUtils.fromJson(response, LoveUserInfoBean.class);
                            if (userInfoBean != null) {
                                if (userInfoBean.getCode() == 200) {
                                    ApiUtils.report("BIND_LOVE_CODE_SUCCESS");
                                    GetMyPageInfo();
                                    EventBus.getDefault().postSticky(new MessageEvent("UpdateInfo"));
                                }else {
                                    ApiUtils.report("BIND_LOVE_CODE_FAIL");
                                }
                                ToastUtils.showShort(userInfoBean.getMsg());
                            }
                        }
                    }
                });
    }

    /**
     * Posts an unbind request with only the device, user, package and version keys (no WhereFrom).
     * The reply is parsed as MessageBean; on code 200 the page is reloaded and the update event is
     * posted, and the server message is shown either way.
     */
    public void UnbundleLover(){

        Map<String, Object> params = new HashMap<>();
        params.put("DeviceId", SPStaticUtils.getString("androidId"));
        params.put("UserId", SPStaticUtils.getString("UserId"));
        params.put("PkgName", AppUtils.getPackageName(mContext));
        params.put("AppVersion", AppUtils.getVersionCode(mContext)+"");

        OkHttpUtils.postString()
                .url("https://api.lovers.example/api/LoverInfo/UnbundleLover")
                .content(JSONObject.toJSONString(params))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Log.d("mrs","============onError===========");
                    }
                    @Override
                    public void onResponse(String response, int i) {
                        Log.d("mrs","============onResponse==========="+response);
                        if(!TextUtils.isEmpty(response)) {
                            MessageBean  messageBean = GsonUtils.fromJson(response, MessageBean.class);
                            if (messageBean != null) {
                                if (messageBean.getCode() == 200) {
                                    GetMyPageInfo();
                                    EventBus.getDefault().postSticky(new MessageEvent("UpdateInfo"));
                                }
                                ToastUtils.showShort(messageBean.getMsg());
                            }
                        }
                    }
                });
    }

    /**
     * Updates the couple record. From the date picker, LoverState is empty and LoverDT is the
     * picked day without a time part. Only a code-200 reply shows the success toast and triggers a
     * reload.
     */
    public void EditeLoverInfo(String LoverState, String LoverDT){
        Map<String, Object> params = new HashMap<>();
        params.put("DeviceId", SPStaticUtils.getString("androidId"));
        params.put("UserId", SPStaticUtils.getString("UserId"));
        params.put("PkgName", AppUtils.getPackageName(mContext));
        params.put("AppVersion", AppUtils.getVersionCode(mContext)+"");
        params.put("WhereFrom","APK");
        params.put("LoverState",LoverState);
        params.put("LoverDT",LoverDT);
        OkHttpUtils.postString()
                .url("https://api.lovers.example/api/LoverInfo/UpdateLoverInfo")
                .content(JSONObject.toJSONString(params))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Log.d("mrs","============onError===========");
                    }
                    @Override
                    public void onResponse(String response, int i) {
                        Log.d("mrs","============onResponse==========="+response);
                        if(!TextUtils.isEmpty(response)) {
                            AddLoveThingBean bean = GsonUtils.fromJson(response, AddLoveThingBean.class);
                            if (bean != null && bean.getCode() == 200) {
                                ToastUtils.showShort("修改成功");
                                GetMyPageInfo();
                                EventBus.getDefault().postSticky(new MessageEvent("UpdateInfo"));
                            }
                        }
                    }
                });
    }

    /**
     * Compresses the picked image, then uploads it as multipart form data along with the usual
     * identity params and AttachmentType "avatar". The URL from the reply is passed on as the new
     * avatar. The full chain runs image picker, getVideoResult, UploadFile, UpdateMyPageInfo and
     * then GetMyPageInfo.
     */
    public void UploadFile(String path){
        Map<String, String> params = new HashMap<>();
        params.put("DeviceId", SPStaticUtils.getString("androidId"));
        params.put("UserId", SPStaticUtils.getString("UserId"));
        params.put("PkgName", AppUtils.getPackageName(mContext));
        params.put("AppVersion", AppUtils.getVersionCode(mContext)+"");
        params.put("WhereFrom","APK");
        params.put("AttachmentType","avatar");

        // The uploaded file is the one at the path returned by BitmapUtil.compressImage, not the
        // original picked file.
        File mfile = new File(BitmapUtil.compressImage(LoverInfoActivity.this,path));
        // The multipart part is named "AttachmentType", and its file name is the current
        // millisecond count plus a fixed suffix.
        OkHttpUtils.post().addFile("AttachmentType", System.currentTimeMillis() + "trifle.png", mfile)
                .url("https://api.lovers.example/api/Attachment/UploadFile")
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Log.d("mrs", "============UploadFile===========" + e.getMessage());
                    }
                    @Override
                    public void onResponse(String response, int i) {
                        Log.d("mrs", "============UploadFile===========" + response);
                        if (!TextUtils.isEmpty(response)) {
                            UploadImageBean imageBean = GsonUtils.fromJson(response, UploadImageBean.class);
                            if (imageBean != null && imageBean.getCode() == 200) {
                                if (imageBean.getData() != null) {
                                    // A reply with a non-200 code or without data leaves
                                    // uploadImagePath and the avatar unchanged; errors are only
                                    // logged.
                                    uploadImagePath = imageBean.getData().getUrl();
                                    UpdateMyPageInfo("", "", uploadImagePath,"","");
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Starts the image picker for exactly one image, without camera or video, using Glide for
     * thumbnails. The chosen path comes back through onActivityResult under REQ_CODE.
     */
    private void callUpSelecter() {

        ImagePicker.getInstance()
                .setTitle("选择图片")//设置标题
                .showCamera(false)//设置是否显示拍照按钮
                .showImage(true)//设置是否展示图片
                .showVideo(false)//设置是否展示视频
                .setSingleType(true) //设置图片视频不能同时选择
                .setMaxCount(1)//图片的最大选择数量
                .setImageLoader(new GlideLoader())//设置自定义图片加载器
                .start(this, REQ_CODE); // REQ_CODE为Intent调用的requestCode
    }

    /**
     * Asks for storage read and write permissions. The flag is saved before asking, so initViews
     * never triggers this again, whatever the user answers.
     */
    public void initPermisson() {
        //首次启动时申请存储权限
        SPStaticUtils.put("guid_page", true);
        PermissonUtil.checkPermission(this, new PermissionListener() {
            @Override
            public void havePermission() {
            }
            // A denial only shows a toast; features that need storage, such as avatar downloads to
            // the cache, are not blocked here.
            @Override
            public void requestPermissionFail() {
                Toast.makeText(mContext, "存储权限获取失败,可能会影响某些功能哦", Toast.LENGTH_SHORT).show();
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; a cancelled pick reaches getVideoResult, which returns early
        // on null data or an empty list.
        if (requestCode == REQ_CODE)
            getVideoResult(data);
    }
    public void getVideoResult(Intent data) {
        if (data == null) return;
        // The picker returns its selection under "selectItems"; only the first path is uploaded,
        // matching the picker's limit of one image.
        ArrayList<String> images = data.getStringArrayListExtra("selectItems");
        if (images == null || images.size() == 0) return;
        String imagePath = images.get(0);
        UploadFile(imagePath);
    }
}
