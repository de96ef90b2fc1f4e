/*
 * Collects a first-run profile (gender, nickname, birthday and partner code) and posts it to a
 * user-info endpoint, moving on to MainActivity when the server answers with code 200. On start,
 * initData marks the app as opened, builds the date picker, fetches the current user's page info
 * and registers with the WeChat SDK. If that fetch reports an existing partner, the screen jumps
 * straight to MainActivity. The fetched userInfoBean is shared state: the copy and share actions
 * read the user's own partner code from it and fall back when it has not arrived. Skip leaves for
 * MainActivity without sending anything.
 */
package projectdemo.smsf.com.projecttemplate.ui.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.capton.bd.BottomDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import projectdemo.smsf.com.projecttemplate.MainActivity;
import projectdemo.smsf.com.projecttemplate.R;
import projectdemo.smsf.com.projecttemplate.base.BaseActivity;
import projectdemo.smsf.com.projecttemplate.bean.love.LoveUserInfoBean;
import projectdemo.smsf.com.projecttemplate.utils.AppUtils;
import projectdemo.smsf.com.projecttemplate.utils.DateFormatUtils;
import projectdemo.smsf.com.projecttemplate.view.CustomDatePicker;

/**
 * Acts as the click listener for the six views wired in initListener, and onClick dispatches on
 * the view id.
 */
public class FirstActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout boy_meu;
    private RelativeLayout gir_meu;
    private Button skip_btn;
    private Button btn_showhome;
    private Button btn_invite;
    /**
     * False means the boy tile is chosen and true the girl tile; it starts false, so Gender is
     * sent as false when neither tile was tapped.
     */
    private boolean selectGender = false;
    private EditText bir_editext;
    private ImageView gir_text;
    private ImageView boy_text;
    private EditText user_nickname;
    private EditText lovecode_text;
    private CustomDatePicker mDatePicker;
    /**
     * Stays null until GetMyPageInfo gets a non-empty response; it is also set when the code is
     * not 200, so readers check getData as well.
     */
    private LoveUserInfoBean userInfoBean;
    private IWXAPI wxAPI;
    /**
     * Once set to true it is never cleared, so after the picker has opened, any birthday text is
     * sent.
     */
    private boolean isBirdayClick;//是否点击生日输入框

    /**
     * Target upper bound in bytes for the share thumbnail: 32 * 1024 = 32768.
     */
    public static final int IMAGE_SIZE = 32 * 1024;// 32K

    @Override
    protected void initViews(Bundle savedInstanceState) {
        boy_meu = (RelativeLayout) findViewById(R.id.boy_meu);
        gir_meu = (RelativeLayout) findViewById(R.id.gir_meu);
        skip_btn = (Button) findViewById(R.id.skip_btn);//跳过键
        gir_text = (ImageView) findViewById(R.id.gril_text);
        boy_text = (ImageView) findViewById(R.id.boy_text);
        bir_editext = (EditText) findViewById(R.id.bir_editext);
        btn_showhome = (Button) findViewById(R.id.btn_showhome);
        btn_invite = (Button) findViewById(R.id.btn_invite);
        user_nickname = (EditText) findViewById(R.id.user_nickname);
        lovecode_text = (EditText) findViewById(R.id.lovecode_text);
    }

    @Override
    protected void initData() {
        SPStaticUtils.put("isFristToActivity", true);//app 第一次打开主页 而不是 启动页面
        initDatePicker();//初始化日期选择器
        // The fetch is asynchronous, so userInfoBean can still be null when the user opens the
        // share dialog.
        GetMyPageInfo();

        //注册到微信SDK中
        wxAPI = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        // 将该app注册到微信
        wxAPI.registerApp("YOUR_WX_APP_ID");
    }

    @Override
    protected void initListener() {
        boy_meu.setOnClickListener(this);
        gir_meu.setOnClickListener(this);
        skip_btn.setOnClickListener(this);
        bir_editext.setOnClickListener(this);
        btn_showhome.setOnClickListener(this);
        btn_invite.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_first;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skip_btn:
                // finish removes this screen from the back stack, so Back from MainActivity does
                // not return here.
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            case R.id.boy_meu:
                selectGender = false;
                // Tapping a tile turns it yellow and the other white, and that background is the
                // only visible sign of selectGender.
                gir_meu.setBackground(getResources().getDrawable(R.drawable.shape_white_type));
                boy_meu.setBackground(getResources().getDrawable(R.drawable.shape_yellow_type));
                break;
            case R.id.gir_meu:
                selectGender = true;
                boy_meu.setBackground(getResources().getDrawable(R.drawable.shape_white_type));
                gir_meu.setBackground(getResources().getDrawable(R.drawable.shape_yellow_type));
                break;
            case R.id.bir_editext:
                //调用日期选择器
                isBirdayClick = true;
                // The current text is passed so the picker can open at the date chosen earlier.
                mDatePicker.show(bir_editext.getText().toString());
                break;
            case R.id.btn_invite:
                MyNumbershowShare();
                break;
            case R.id.btn_showhome:
                updateUser();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the three inputs, where empty text stays "". Example: nickname "A" typed and birthday
     * never tapped gives UpdateUser("A", "", ""), even if the birthday field holds text.
     */
    public void updateUser() {
        //收集数据
        String userName = "";
        if (!TextUtils.isEmpty(user_nickname.getText().toString())) {
            userName = user_nickname.getText().toString();
        }
        String birDay = "";
        if (isBirdayClick) {//点击了生日框才获取值，不点击就是空字符串
            if (!TextUtils.isEmpty(bir_editext.getText().toString())) {
                birDay = bir_editext.getText().toString();
            }
        }

        String loverCode = "";
        if (!TextUtils.isEmpty(lovecode_text.getText().toString())) {
            loverCode = lovecode_text.getText().toString();
        }
        UpdateUser(userName, birDay, loverCode);
    }

    /**
     * 初始化日期选择器
     */
    private void initDatePicker() {
        // The selectable range runs from this fixed date to the moment the picker is built, so
        // dates after that moment cannot be chosen while the screen lives.
        long beginTimestamp = DateFormatUtils.str2Long("1990-05-01", false);
        long endTimestamp = System.currentTimeMillis();

        //初始化年月日控件
        mDatePicker = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // Only the formatted text is kept, and updateUser later reads this text rather
                // than the timestamp.
                bir_editext.setText(DateFormatUtils.long2Str(timestamp, false));
            }
        }, beginTimestamp, endTimestamp);

        mDatePicker.setCancelable(false);//设置不能手动取消
        mDatePicker.setCanShowPreciseTime(false);//设置不显示“时分秒”
        mDatePicker.setScrollLoop(false);//设置不允许循环滚动
        mDatePicker.setCanShowAnim(false);//设置不显示动画
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Assumes initData already created mDatePicker.
        mDatePicker.onDestroy();
    }

    //点击恋爱码分享
    public void MyNumbershowShare() {
        //定义底部弹窗
        BottomDialog.Builder bd = new BottomDialog.Builder(this);
        // The layout must contain share_copy_btn and share_btn_wx, because a missing id makes
        // findViewById return null and setOnClickListener throw.
        bd.setContentView(R.layout.layout_pop_lovenumbershare);//设置底部弹窗布局
        //获取底部弹窗布局中的控件
        final BottomDialog bottomDialog = bd.create();
        bottomDialog.show();
        View contentView = bottomDialog.getContentView();
        LinearLayout share_copy_btn = (LinearLayout) contentView.findViewById(R.id.share_copy_btn);//复制按钮
        LinearLayout share_btn_wx = (LinearLayout) contentView.findViewById(R.id.share_btn_wx);//微信分享

        //复制功能
        share_copy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against the page-info fetch not having finished or having failed. On
                // failure the dialog stays open so the user can try again.
                if (userInfoBean != null && userInfoBean.getData() != null) {
                    String lovenusebr = userInfoBean.getData().getMyLoverCode();
                    //获取剪切板管理器
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    //设置内容到剪切板
                    cm.setText(lovenusebr);
                    ToastUtils.showShort("复制成功");
                    bottomDialog.dismiss();
                } else {
                    ToastUtils.showShort("复制失败，请重试");
                }
            }
        });


        //微信分享
        share_btn_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing false sends to a chat rather than the timeline. The dialog closes
                // whatever sendReq returns.
                WxShare(false);
                bottomDialog.dismiss();
            }
        });

    }

    //更新用户信息
    public void UpdateUser(String nickName, String birthDay, String loverCode) {
        // Values are Objects so Gender serializes as a JSON boolean instead of a string.
        Map<String, Object> params = new HashMap<>();
        params.put("DeviceId", SPStaticUtils.getString("androidId"));//设备唯一id
        params.put("UserId", SPStaticUtils.getString("UserId"));//用户id
        params.put("PkgName", AppUtils.getPackageName(this));//应用包名
        // The version code is joined with "" to send it as a string.
        params.put("AppVersion", AppUtils.getVersionCode(this) + "");//版本号
        params.put("WhereFrom", "APK");//哪里来源
        params.put("Gender", selectGender);//boolen值类型
        params.put("NickName", nickName);//用户昵称
        params.put("BirthDay", birthDay);//用户生日
        params.put("AvatarUrl", "");//用户头像
        params.put("LoverCode", loverCode);//恋爱码

        // The map is sent as a JSON request body, while GetMyPageInfo sends its fields as query
        // parameters.
        OkHttpUtils
                .postString()
                .url("https://api.example/api/UserInfo/UpdateUserInfo")
                .content(JSONObject.toJSONString(params))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("mrs", "============onError===========");
                        // Only a transport failure shows this toast. An empty or unparsable
                        // response does nothing visible.
                        ToastUtils.showShort("出了点状况,请重新再试");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("mrs", "============onResponse===========" + response);
                        if (!TextUtils.isEmpty(response)) {
                            LoveUserInfoBean love = GsonUtils.fromJson(response, LoveUserInfoBean.class);
                            if (love != null) {
                                // Only code 200 counts as success; any other code shows the
                                // server's message and keeps the user here.
                                if (love.getCode() == 200) {
                                    Intent intent = new Intent(FirstActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    ToastUtils.showShort(love.getMsg());
                                }
                            }
                        }
                    }
                });
    }

    //获取用户信息
    public void GetMyPageInfo() {

        Map<String, String> params = new HashMap<>();
        params.put("DeviceId", SPStaticUtils.getString("androidId"));//设备唯一id
        params.put("UserId", SPStaticUtils.getString("UserId"));//用户id
        params.put("PkgName", AppUtils.getPackageName(this));//应用包名
        params.put("AppVersion", AppUtils.getVersionCode(this) + "");//版本号
        params.put("WhereFrom", "APK");//哪里来源


        // The String map becomes query parameters on a GET request.
        OkHttpUtils.get().url("https://api.example/api/LoverInfo/GetMyPageInfo")
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Failure is only logged, so userInfoBean stays null: copy reports failure
                        // and the share text leaves out the code.
                        Log.d("mrs", "============onError===========");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("mrs", "============onResponse===========" + response);
                        if (!TextUtils.isEmpty(response)) {
                            // Assigned before the code check, so a non-200 response still replaces
                            // any earlier value.
                            userInfoBean = GsonUtils.fromJson(response, LoveUserInfoBean.class);
                            if (userInfoBean != null) {
                                if (userInfoBean.getCode() == 200) {
                                    // A user already bound to a partner skips the form. Otherwise
                                    // the screen stays for input.
                                    if (userInfoBean.getData() != null && userInfoBean.getData().isHasLover()) {
                                        Intent intent = new Intent(FirstActivity.this, MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }

                                }
                            }
                        }
                    }
                });

    }


    /**
     * 分享到微信
     *
     * @param flag true 分享到朋友圈，false 分享给好友
     */

    public void WxShare(boolean flag) {
        // Builds a webpage message whose description includes the user's own partner code when
        // userInfoBean has data.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://download.example/app/";

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "亲爱的，快下载“恋爱这件事";
        if (userInfoBean != null && userInfoBean.getData() != null) {
            msg.description = "超甜蜜的情侣专属App。注册账号后输入恋爱码：" + userInfoBean.getData().getMyLoverCode() + "（7天内有效）就能与我绑定了";

        } else {
            msg.description = "超甜蜜的情侣专属App。注册账号后输入恋爱码就能与我绑定了";
        }

        //主题缩略图
        msg.thumbData = getThumbData();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds, as a string, serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // A flag of true targets the timeline (WXSceneTimeline) and false a single chat
        // (WXSceneSession).
        req.scene = flag ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wxAPI.sendReq(req);
    }

    /**
     * 生成图片数据
     */
    private byte[] getThumbData() {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 2 decodes at half width and half height, which is a quarter of the
        // pixels.
        options.inSampleSize = 2; //图片压缩比例
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher, options);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        int quality = 100;
        // Each pass encodes at the current quality and then lowers it by 10. Example: 100, 90, ...
        // 20, after which quality is 10 and the loop stops. The lowest quality tried is 20, so the
        // result can still exceed IMAGE_SIZE.
        while (baos.toByteArray().length > IMAGE_SIZE && quality != 10) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 10;
        }
        // Recycled only after the last encoding; the result comes from the stream, not from the
        // bitmap.
        bitmap.recycle();
        byte[] result = baos.toByteArray();

        // Closing a ByteArrayOutputStream has no effect, and result was already copied out.
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}
