/*
 * Fragment for the user's own profile page: nickname, avatar, love code, partner avatar and the
 * count of days together. GetMyPageInfo fills the page from the server. It runs on view creation,
 * on resume, on becoming visible, on pull-to-refresh and after each successful edit. While the
 * page is visible and the stored "isOpenGetHttp" flag is set, a Handler repeats the fetch every 5
 * seconds. Edits (nickname, manifesto, birthday, avatar, partner binding, together date) go out as
 * POST requests, and each successful reply triggers a new fetch. EventBus messages either request
 * a refresh or carry a local image path, which is uploaded and then saved as the avatar URL.
 */
package projectdemo.smsf.com.projecttemplate.ui.fragment;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.CloseUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.capton.bd.BottomDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.jalbedor.baselibrary.utils.ApiUtils;
import com.jalbedor.login.ui.bean.UserIsFreeBean;
import com.jalbedor.login.ui.imagePicker.ImagePicker;
import com.jalbedor.login.ui.utils.SharedPUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.AnalyticsConfig;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import projectdemo.smsf.com.projecttemplate.R;
import projectdemo.smsf.com.projecttemplate.bean.love.AddLoveThingBean;
import projectdemo.smsf.com.projecttemplate.bean.love.LoveUserInfoBean;
import projectdemo.smsf.com.projecttemplate.bean.love.UploadImageBean;
import projectdemo.smsf.com.projecttemplate.dialog.DisplayAffectionDialog;
import projectdemo.smsf.com.projecttemplate.dialog.LoveCodeDialog;
import projectdemo.smsf.com.projecttemplate.receiver.MessageEvent;
import projectdemo.smsf.com.projecttemplate.ui.activity.LoverInfoActivity;
import projectdemo.smsf.com.projecttemplate.ui.activity.MemberVipActivity;
import projectdemo.smsf.com.projecttemplate.ui.activity.SettingActivity;
import projectdemo.smsf.com.projecttemplate.ui.activity.UserLoginActivity;
import projectdemo.smsf.com.projecttemplate.utils.AppUtils;
import projectdemo.smsf.com.projecttemplate.utils.BitmapUtil;
import projectdemo.smsf.com.projecttemplate.utils.DateFormatUtils;
import projectdemo.smsf.com.projecttemplate.utils.StatusBarUtil;
import projectdemo.smsf.com.projecttemplate.view.CustomDatePicker;
import projectdemo.smsf.com.projecttemplate.view.GlideLoader;

/**
 * One onClick serves all the views wired in initListener by switching on the view id. The VIP icon
 * and the refresh layout have their own listeners instead.
 */
public class MyFragment extends Fragment implements View.OnClickListener {

    /**
     * Cached inflated layout. onCreateView reuses it when the view is recreated instead of
     * inflating again.
     */
    private View mRootView;
    private ImageView user_img;
    private TextView user_name, my_userlove_number, tv_together_day, tv_lover_info;
    private LinearLayout ll_setting_menu;
    private ImageView userlyb_img;
    private RelativeLayout rl_userlyb_img;
    private LinearLayout ll_share;
    private LinearLayout ll_together_day;


    /**
     * Both flags are copied from the latest successful page-info response and stay false until
     * then. isHasLover decides what the bind and together rows do. isMyGender is sent back as
     * Gender in every UpdateMyPageInfo call.
     */
    private boolean isMyGender, isHasLover;
    /**
     * The user's own love code from the last successful fetch, null before it. It feeds
     * LoveCodeDialog, the share description and DisplayAffectionDialog.
     */
    private String myLoveCode;
    private Context mContext;
    private TextView bingding_lvoe_text;

    /**
     * Request code handed to the image picker. onActivityResult filters on result code 889 only,
     * not on this value.
     */
    public static final int REQ_CODE = 10030;
    /**
     * Chooses what a date picked in mDatePicker updates: 1 sends it as the user's birthday, 2
     * sends it as the together date, and any other value makes the selection do nothing.
     */
    private int indexSelectBir;
    private CustomDatePicker mDatePicker;
    /**
     * Server URL of the last uploaded avatar, set in UploadFile's success branch just before it is
     * sent as AvatarUrl.
     */
    private String uploadImagePath;
    /**
     * Created and registered in initdate. It must exist before WxShare or the together dialog,
     * which both use it.
     */
    private IWXAPI wxAPI;
    /**
     * 32 × 1024 = 32768 bytes, the size getThumbData tries to get the share thumbnail under.
     */
    public static final int IMAGE_SIZE = 1024 * 32;
    private SmartRefreshLayout refreshLayout;

    private ImageView iv_vip;
    /**
     * Set only from the getUserIsFree reply and false until it arrives. isLogin decides whether
     * tapping the VIP icon first requires a logged-in user.
     */
    private boolean isLogin;
    private boolean isOpen;
    private boolean isShowicon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        //设置须知，精简好看的状态栏，尽量别在 Fragment 或者 Activity 的 layout 内写 fitsSystemWindows 相关属性。
        StatusBarUtil.transparencyBar(getActivity());

        //状态栏文字颜色
        StatusBarUtil.StatusBarLightMode(getActivity());

        // Inflate only on the first call; later calls return the same view tree with its fields
        // still bound.
        if (mRootView == null) {
            //缓存没有该 Fragment的视图实例的话，加载布局
            Log.e("666", "HomeFragment");
            mRootView = inflater.inflate(R.layout.my_fragment, container, false);
        }
        //视图已有父布局时先移除
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        // A reused view can still be attached to the old container. Adding a view that already has
        // a parent throws IllegalStateException, so it is detached first.
        if (parent != null) {
            parent.removeView(mRootView);
        }

        // mContext must be set before initListener and the dialogs, which all use it.
        mContext = getActivity();
        // initView must come first because initListener and the VIP visibility check below
        // dereference the views it looks up. initdate's fetch is asynchronous, so its callback
        // sees those views already set.
        initView(mRootView);
        initdate();
        initDatePicker();
        initListener();

        // The stored "is_open_ad" flag shows or hides the VIP icon's parent container, not the
        // icon alone. refreshLoginInfo can later hide it again.
        if (SPStaticUtils.getBoolean("is_open_ad")) {
            ((View) iv_vip.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) iv_vip.getParent()).setVisibility(View.GONE);
        }

        // Asynchronous. Until its reply arrives, isLogin is false and a VIP tap opens
        // MemberVipActivity directly.
        getUserIsFree();

        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart can run many times. EventBus throws if the same subscriber registers twice,
        // hence the guard. Sticky events already posted are delivered right on registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 如果示当前Frgament可见
        if (isVisibleToUser) {
            // Runs only while the stored "guid_page" flag is false or missing.
            if (!SPStaticUtils.getBoolean("guid_page")) {
                initPermisson();
            }

            // Both branches fetch once. Only with "isOpenGetHttp" set does a polling loop start as
            // well.
            if (SPStaticUtils.getBoolean("isOpenGetHttp")) {
                GetMyPageInfo();
                // 只保留一个轮询
                mHandler.removeCallbacks(refreshRunnable);
                mHandler.postDelayed(refreshRunnable, 5000);
            } else {
                GetMyPageInfo();
            }

        } else {
            // 不可见时停止轮询，再次可见时重新开始
            mHandler.removeCallbacks(refreshRunnable);
        }
    }

    public void initPermisson() {
    }


    /**
     * Created with no Looper argument, so it posts to the looper of the thread that built the
     * fragment. That thread is normally the main thread, where the polling runs.
     */
    final Handler mHandler = new Handler();

    /**
     * Fetches, then re-posts itself 5000 ms later, so it repeats until removed in
     * setUserVisibleHint(false) or onDestroy.
     */
    Runnable refreshRunnable = new Runnable() {
        public void run() {

            GetMyPageInfo();
            mHandler.postDelayed(this, 5000);

        }
    };


    /**
     * Starts the first fetch, then creates and registers the WeChat API object that the share
     * paths need.
     */
    public void initdate() {
        GetMyPageInfo();

        wxAPI = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true);
        wxAPI.registerApp("YOUR_WECHAT_APP_ID");

    }

    /**
     * Binds every view field from the my_fragment layout. An id missing from that layout leaves
     * its field null, and later calls on it fail.
     */
    public void initView(View v) {

        user_name = v.findViewById(R.id.user_name);
        user_img = v.findViewById(R.id.user_img);
        userlyb_img = v.findViewById(R.id.userlyb_img);
        my_userlove_number = v.findViewById(R.id.my_userlove_number);
        bingding_lvoe_text = v.findViewById(R.id.bingding_lvoe_text);
        ll_setting_menu = v.findViewById(R.id.ll_setting_menu);
        tv_lover_info = v.findViewById(R.id.tv_lover_info);
        rl_userlyb_img = v.findViewById(R.id.rl_userlyb_img);
        ll_share = v.findViewById(R.id.ll_share);
        ll_together_day = v.findViewById(R.id.ll_together_day);
        tv_together_day = v.findViewById(R.id.tv_together_day);
        refreshLayout = v.findViewById(R.id.refreshLayout);
        iv_vip = v.findViewById(R.id.iv_vip);
    }

    public void initListener() {

        my_userlove_number.setOnClickListener(this);
        bingding_lvoe_text.setOnClickListener(this);
        ll_setting_menu.setOnClickListener(this);
        tv_lover_info.setOnClickListener(this);
        ll_share.setOnClickListener(this);
        ll_together_day.setOnClickListener(this);
        // Pull-to-refresh runs the normal fetch. Its callbacks end the refresh animation with
        // success or failure.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                GetMyPageInfo();
            }

        });

        iv_vip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the server marked login as required, a user logged in locally
                // (SharedPUtils.getUserSuccess) goes to the VIP page and anyone else to the login
                // screen. Without that flag, the VIP page opens directly.
                if (isLogin) {
                    if (SharedPUtils.getUserSuccess(mContext)) {
                        Intent intent = new Intent(mContext, MemberVipActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, UserLoginActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(mContext, MemberVipActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bingding_lvoe_text:
                // Once bound, only a toast shows. Otherwise the love-code dialog opens with the
                // user's own code, mode 0, and this fragment as its click listener.
                if (isHasLover) {

                    Toast.makeText(mContext, "已经绑定恋爱关系了", Toast.LENGTH_SHORT).show();
                } else {
                    LoveCodeDialog dialog = new LoveCodeDialog(mContext, myLoveCode, 0, this);
                    dialog.show();
                }
                break;

            case R.id.ll_setting_menu:

                startActivity(new Intent(getActivity(), SettingActivity.class));

                break;

            case R.id.ll_share:
                MyNumbershowShare();
                break;

            case R.id.ll_together_day:

                if (isHasLover) {
                    // userInfoBean is null until the first successful fetch, so a tap before that
                    // does nothing for a bound user.
                    if (userInfoBean != null) {
                        String username = userInfoBean.getData().getMyNickName() + "&"
                                + userInfoBean.getData().getLoverNickName();
                        String momentDay = userInfoBean.getData().getLoverDT();
                        // Whole days from LoverDT to the server time. For example, if the server
                        // time is 8 days and 18 hours later, the integer division in between_days
                        // gives 8.
                        String TogetherDay = between_days(userInfoBean.getData().getServerDT(), userInfoBean.getData().getLoverDT()) + "";

                        DisplayAffectionDialog displayAffectionDialog = new DisplayAffectionDialog(
                                mContext,
                                userInfoBean.getData().getMyAvatarUrl(),
                                userInfoBean.getData().getLoverAvatarUrl(),
                                username,
                                momentDay,
                                TogetherDay,
                                wxAPI,
                                myLoveCode
                        );
                        displayAffectionDialog.show();
                    }
                } else {
                    Toast.makeText(mContext, "目前单身中，快去寻找另一半吧", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.tv_lover_info:
                startActivity(new Intent(getActivity(), LoverInfoActivity.class));
                break;
        }
    }


    /**
     * Refreshes each time the fragment resumes, for example after returning from settings or the
     * partner-info screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        GetMyPageInfo();
    }

    /**
     * Replaced only by a reply with code 200 and non-null data. Failed or empty replies keep the
     * previous value.
     */
    private LoveUserInfoBean userInfoBean;

    /**
     * Sticky, so an event posted while this fragment was unregistered (between onStop and onStart)
     * still arrives on the next registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent messageEvent) {
        //通过StickyEvent注解定义的方法在注册后会直接收到之前发过的消息，
        // 而不会等待消息的再次发送, 将新注册的方法放入等待队列，
        // 并传入现有粘性事件集合（粘性事件组）快照，一旦队列启动则处理粘性事件组。
        //这里如果不删除事件，每次进入该页面都回来收到这个事件。
        EventBus.getDefault().removeStickyEvent(messageEvent);


        // "UpdateInfo" means refetch. Any other non-empty text is taken as a local image path: it
        // is uploaded as the new avatar and shown at once, round-cropped, before the upload
        // finishes.
        if (!TextUtils.isEmpty(messageEvent.getMessage())) {
            Log.d("mrs", "===========Event=========");
            if (messageEvent.getMessage().equals("UpdateInfo")) {
                Log.d("mrs", "===========c=========");
                GetMyPageInfo();
            } else {
                UploadFile(messageEvent.getMessage());
                Glide.with(this).load(messageEvent.getMessage()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(user_img);
            }
        }

    }

    /**
     * Shares a web page whose description embeds myLoveCode. true sends to the WeChat timeline and
     * false to a chat session; the share sheet uses false. The current millisecond time serves as
     * the transaction id.
     */
    public void WxShare(boolean isTimelineCb) {

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://campaign.lovecode.example/share/";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "亲爱的，快下载“恋爱这件事";
        msg.description = "超甜蜜的情侣专属App。注册账号后输入恋爱码：" + myLoveCode + "（7天内有效）就能与我绑定了";
        msg.thumbData = getThumbData();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        wxAPI.sendReq(req);
    }

    /**
     * Builds the share thumbnail from the launcher icon and returns it as JPEG bytes, lowering
     * quality to fit IMAGE_SIZE.
     */
    private byte[] getThumbData() {

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // inSampleSize 2 halves each dimension, so the bitmap has a quarter of the pixels.
        opts.inSampleSize = 2;

        Bitmap origin_pic = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher, opts);

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        origin_pic.compress(Bitmap.CompressFormat.JPEG, 100, output);

        int options = 100;
        // Trace: the loop first re-encodes at 100, then 90, 80 and so on down to 20. After the
        // quality-20 pass options becomes 10 and the loop stops. The result can still be over
        // IMAGE_SIZE if quality 20 is not small enough.
        while (output.toByteArray().length > IMAGE_SIZE && options != 10) {
            output.reset(); // 清空output
            origin_pic.compress(Bitmap.CompressFormat.JPEG, options, output);
            options = options - 10;
        }
        // The bitmap is not needed after the last compress, so its pixel memory is freed before
        // returning the bytes.
        origin_pic.recycle();
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Opens the picker for exactly one image, with no camera and no video. The choice comes back
     * through onActivityResult.
     */
    private void callUpSelecter() {
        ImagePicker.getInstance()
                .setTitle("选择图片")//设置标题
                .showCamera(false)//设置是否显示拍照按钮
                .showImage(true)//设置是否展示图片
                .showVideo(false)//设置是否展示视频
                .setSingleType(true)//设置图片视频不能同时选择
                .setMaxCount(1)//设置最大选择图片数目
                .setImageLoader(new GlideLoader())//设置自定义图片加载器
                .start(getActivity(), REQ_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 889 is handled. Any requestCode with that result goes to
        // getVideoResult.
        if (resultCode == 889) {
            //获得选择图片的结果集
            getVideoResult(data);
        }
    }

    /**
     * Reads the "selectItems" path list and uploads only the first path. A null intent, a missing
     * list or an empty list does nothing.
     */
    public void getVideoResult(Intent data) {
        if (data == null) {
            return;
        }
        List<String> images = data.getStringArrayListExtra("selectItems");
        if (images != null && images.size() > 0) {
            UploadFile(images.get(0));
        }
    }

    /**
     * Reports the share event, then shows a bottom sheet with two actions: copy the code, or share
     * to WeChat. Each action closes the sheet.
     */
    public void MyNumbershowShare() {

        ApiUtils.report("SHARE_USER_SUCCESS");

        BottomDialog.Builder builder1 = new BottomDialog.Builder(getActivity());
        builder1.setContentView(R.layout.layout_pop_lovenumbershare);
        BottomDialog bottomDialog = builder1.create();
        bottomDialog.show();
        View contentView = bottomDialog.getContentView();

        LinearLayout share_copy_btn = contentView.findViewById(R.id.share_copy_btn);
        LinearLayout share_btn_wx = contentView.findViewById(R.id.share_btn_wx);

        share_copy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                cm.setText(my_userlove_number.getText());
                ToastUtils.showShort("复制成功");

                bottomDialog.dismiss();
            }
        });

        share_btn_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                WxShare(false);
                bottomDialog.dismiss();

            }
        });

    }

    /**
     * Edit dialog keyed by purpose: 0 updates the nickname, 1 updates the manifesto, and 2 or any
     * other value binds a partner. Key 2 clears the prefilled text and changes the title.
     */
    public void showAlertDialog(TextView textView,int key) {
        View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_alert_layout, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view1);
        final EditText userInput = (EditText) view1.findViewById(R.id.et_content);
        userInput.setText(textView.getText().toString());

        TextView alertTitle_text = (TextView) view1.findViewById(R.id.alertTitle_text);
        if (key == 2){
            alertTitle_text.setText("请输入要绑定的恋爱码");
            userInput.setText("");
        }

        Button btn_cancel = (Button) view1.findViewById(R.id.btn_cancel);
        Button btn_connect = (Button) view1.findViewById(R.id.btn_connect);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        //取消按钮
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        //连接按钮
        btn_connect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Empty input sends nothing; the dialog still closes.
                if (!TextUtils.isEmpty(userInput.getText().toString())) {
                    // The label changes at once. The server result only shows up through the
                    // refetch that follows a successful update.
                    textView.setText(userInput.getText().toString());
                    if (key == 0) {
                        UpdateMyPageInfo(userInput.getText().toString(), "", "", "", "");
                    } else if (key == 1) {
                        UpdateMyPageInfo("", "", "", userInput.getText().toString(), "");
                    }
                    else {
                        BindUserLover(userInput.getText().toString());
                    }

                }
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Builds the date picker. Its range runs from a fixed start date to the moment the picker is
     * built. A picked timestamp is formatted as a date without time and routed by indexSelectBir.
     */
    private void initDatePicker() {

        long beginTimestamp = DateFormatUtils.str2Long("1990-05-01", false);
        long endTimestamp = System.currentTimeMillis();

        mDatePicker = new CustomDatePicker(getActivity(), new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {

                if (indexSelectBir == 1) {
                    UpdateMyPageInfo("", DateFormatUtils.long2Str(timestamp, false), "", "", "");
                } else if (indexSelectBir == 2) {
                    EditeLoverInfo("", DateFormatUtils.long2Str(timestamp, false));
                }
            }
        }, beginTimestamp, endTimestamp);

        // 不允许点击屏幕或物理返回键关闭
        mDatePicker.setCancelable(false);
        // 不显示时和分
        mDatePicker.setCanShowPreciseTime(false);
        // 不允许循环滚动
        mDatePicker.setScrollLoop(false);
        // 允许滚动动画
        mDatePicker.setCanShowAnim(true);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the polling loop so the handler does not keep fetching for a destroyed fragment.
        mHandler.removeCallbacks(refreshRunnable);
    }


    @Override
    public void onStop() {
        super.onStop();
        //反注册EventBus
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * Fetches the profile page with the stored device and user ids plus package and version, then
     * posts the UI update once the reply is accepted.
     */
    public void GetMyPageInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("DeviceId", SPStaticUtils.getString("androidId"));
        params.put("UserId", SPStaticUtils.getString("UserId"));
        params.put("PkgName", AppUtils.getPackageName(getActivity()));
        params.put("AppVersion", AppUtils.getVersionCode(getActivity()) + "");
        params.put("WhereFrom", "APK");

        OkHttpUtils
                .get()
                .url("https://api.lovecode.example/api/LoverInfo/GetMyPageInfo")
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                        Log.d("mrs", "============onError===========");
                        // The refresh animation ends on both error and response, so a
                        // pull-to-refresh never stays spinning.
                        refreshLayout.finishRefresh(false);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("mrs", "============onResponse===========" + response);
                        refreshLayout.finishRefresh(true);

                        if (!TextUtils.isEmpty(response)) {
                            LoveUserInfoBean userInfoBean = GsonUtils.fromJson(response, LoveUserInfoBean.class);

                            // Only code 200 with non-null data changes anything. Every other reply
                            // leaves the fields and views as they were.
                            if (userInfoBean != null && userInfoBean.getCode() == 200) {
                                if (userInfoBean.getData() != null) {
                                    // 只保留成功的数据，点击"在一起"时要用
                                    MyFragment.this.userInfoBean = userInfoBean;

                                    try {
                                        isMyGender = userInfoBean.getData().isMyGender();
                                        isHasLover = userInfoBean.getData().isHasLover();
                                        myLoveCode = userInfoBean.getData().getMyLoverCode();

                                        // Stores the bound state so other screens can read
                                        // "userIsLover" without fetching.
                                        SPStaticUtils.put("userIsLover",isHasLover);

                                        // Posting defers the view changes to after this callback
                                        // returns, on the looper of the current thread.
                                        Handler handler = new Handler();
                                        handler.post(new Runnable() {
                                            public void run() {

                                                // Single layout: the partner avatar is hidden, a
                                                // blank nickname shows as an unknown-user label, and
                                                // the bind prompt and "single" text are shown.
                                                if (!userInfoBean.getData().isHasLover()) {
                                                    userlyb_img.setVisibility(View.GONE);
                                                    rl_userlyb_img.setVisibility(View.GONE);

                                                    if (TextUtils.isEmpty(userInfoBean.getData().getMyNickName())) {
                                                        user_name.setText("未知用户");
                                                    } else {
                                                        user_name.setText(userInfoBean.getData().getMyNickName());
                                                    }
                                                    bingding_lvoe_text.setText("绑定恋爱码");
                                                    bingding_lvoe_text.setTextColor(getResources().getColor(R.color.lover_not_code));
                                                    tv_together_day.setText("单身中");
                                                    my_userlove_number.setText(userInfoBean.getData().getMyLoverCode());

                                                    if (!TextUtils.isEmpty(userInfoBean.getData().getMyAvatarUrl())) {

                                                        // URLs on the app's own static host load straight
                                                        // into Glide. Any other URL is downloaded by
                                                        // getBitmapUser, which strips an optional header
                                                        // before display.
                                                        if (userInfoBean.getData().getMyAvatarUrl().contains("static.lovecode.example")) {
                                                            Glide.with(getActivity()).load(userInfoBean.getData().getMyAvatarUrl()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(user_img);

                                                        } else {
                                                            getBitmapUser(userInfoBean.getData().getMyAvatarUrl());
                                                        }

                                                    }

                                                } else {
                                                    userlyb_img.setVisibility(View.VISIBLE);
                                                    rl_userlyb_img.setVisibility(View.VISIBLE);

                                                    Log.d("mrs", "=======我修改了名称=======" + userInfoBean.getData().getMyNickName());

                                                    // Bound layout shows "me ♥ partner". The bind text
                                                    // now shows the partner's code in a different
                                                    // colour.
                                                    user_name.setText(userInfoBean.getData().getMyNickName() + " ♥ " + userInfoBean.getData().getLoverNickName());
                                                    my_userlove_number.setText(userInfoBean.getData().getMyLoverCode());

                                                    bingding_lvoe_text.setText(userInfoBean.getData().getLoverLoverCode());
                                                    bingding_lvoe_text.setTextColor(getResources().getColor(R.color.lover_code));
                                                    // Uses the same day count as the together dialog:
                                                    // whole days from LoverDT to the server time.
                                                    tv_together_day.setText("在一起" + between_days(userInfoBean.getData().getServerDT(), userInfoBean.getData().getLoverDT()) + "天");

                                                    if (!TextUtils.isEmpty(userInfoBean.getData().getMyAvatarUrl())) {
                                                        if (userInfoBean.getData().getMyAvatarUrl().contains("static.lovecode.example")) {
                                                            Glide.with(getActivity()).load(userInfoBean.getData().getMyAvatarUrl()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(user_img);

                                                        } else {
                                                            getBitmapUser(userInfoBean.getData().getMyAvatarUrl());
                                                        }

                                                    }

                                                    if (!TextUtils.isEmpty(userInfoBean.getData().getLoverAvatarUrl())) {

                                                        if (userInfoBean.getData().getLoverAvatarUrl().contains("static.lovecode.example")) {
                                                            Glide.with(getActivity()).load(userInfoBean.getData().getLoverAvatarUrl()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(userlyb_img);

                                                        } else {
                                                            // Partner avatars from other hosts go through
                                                            // getBitmap, which works like getBitmapUser but
                                                            // fills userlyb_img.
                                                            getBitmap(userInfoBean.getData().getLoverAvatarUrl());

                                                        }

                                                    }

                                                }

                                            }
                                        });

                                    } catch (Exception e) {
                                        // Any exception while reading the data or posting is only
                                        // logged. The page keeps its previous state.
                                        e.printStackTrace();
                                    }

                                }
                            }
                        }
                    }
                });

    }

    /**
     * Parses both strings as yyyy-MM-dd HH:mm:ss and divides the first minus the second by
     * 86,400,000 ms. Division truncates toward zero, so 1.9 days gives 1, and an earlier first
     * time gives a negative count. A ParseException yields 0.
     */
    public long between_days(String stringDateTime, String stringDateTime2) {
        long lDays = 0;
        try {
            SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long time1 = simpleFormat.parse(stringDateTime).getTime();
            long time2 = simpleFormat.parse(stringDateTime2).getTime();
            long lTime = (time1 - time2);
            lDays = lTime / (1000 * 3600 * 24);

            return lDays;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return lDays;
    }

    /**
     * Always sends all five fields plus Gender from isMyGender. Callers pass empty strings for
     * fields they are not changing; a nickname edit, for example, fills only NickName. A code-200
     * reply triggers a refetch, and errors are only logged.
     */
    public void UpdateMyPageInfo(String NickName, String BirthDay, String AvatarUrl, String Manifesto, String LoverCode) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("DeviceId", SPStaticUtils.getString("androidId"));
        params.put("UserId", SPStaticUtils.getString("UserId"));
        params.put("PkgName", AppUtils.getPackageName(getActivity()));
        params.put("AppVersion", AppUtils.getVersionCode(getActivity()) + "");
        params.put("WhereFrom", "APK");
        params.put("Gender", isMyGender);
        params.put("NickName", NickName);
        params.put("BirthDay", BirthDay);
        params.put("AvatarUrl", AvatarUrl);
        params.put("Manifesto", Manifesto);
        params.put("LoverCode", LoverCode);

        OkHttpUtils
                .postString()
                .url("https://api.lovecode.example/api/UserInfo/UpdateUserInfo")
                .content(JSONObject.toJSONString(params))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                        Log.d("mrs", "============onError===========");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("mrs", "============onResponse===========" + response);
                        if (!TextUtils.isEmpty(response)) {
                            LoveUserInfoBean userInfoBean = GsonUtils.fromJson(response, LoveUserInfoBean.class);

                            if (userInfoBean != null && userInfoBean.getCode() == 200) {
                                GetMyPageInfo();
                            }
                        }
                    }
                });

    }

    /**
     * Sends the entered code to bind a partner. The server's message is shown as a toast whenever
     * the reply parses, whether or not it succeeded.
     */
    public void BindUserLover(String LoverCode) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("DeviceId", SPStaticUtils.getString("androidId"));
        params.put("UserId", SPStaticUtils.getString("UserId"));
        params.put("PkgName", AppUtils.getPackageName(getActivity()));
        params.put("AppVersion", AppUtils.getVersionCode(getActivity()) + "");
        params.put("WhereFrom", "APK");
        params.put("LoverCode", LoverCode);

        OkHttpUtils
                .postString()
                .url("https://api.lovecode.example/api/LoverInfo/BindLover")
                .content(JSONObject.toJSONString(params))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                        Log.d("mrs", "============onError===========");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("mrs", "============onResponse===========" + response);
                        if (!TextUtils.isEmpty(response)) {
                            LoveUserInfoBean userInfoBean = GsonUtils.fromJson(response, LoveUserInfoBean.class);

                            if (userInfoBean != null) {
                                if (userInfoBean.getCode() == 200) {
                                    GetMyPageInfo();

                                    // Sticky, so subscribers registered later also refresh. This
                                    // fragment, if registered, receives its own event and fetches
                                    // a second time through Event.
                                    EventBus.getDefault().postSticky(new MessageEvent("UpdateInfo"));

                                }
                                ToastUtils.showShort(userInfoBean.getMsg());

                            }
                        }
                    }
                });

    }


    /**
     * Downloads the user's avatar into a ".nomedia" folder under the external cache, named by the
     * current millis. It then rewrites the file without the marker header, if present, and loads
     * it round-cropped into user_img.
     */
    public void getBitmapUser(String url) {
        String downloadDir = getActivity().getExternalCacheDir() + "/.nomedia";

        try {
            // Blocks the calling thread for 10 ms before the request is built.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new FileCallBack(downloadDir, System.currentTimeMillis() + "ByLoveThing.png_") {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("mrs", "onError :" + e.getMessage());
                    }

                    @Override
                    public void onResponse(File file, int id) {
                        Log.e("mrs", "onResponse :" + file.getAbsolutePath());

                        if (file != null && !TextUtils.isEmpty(file.getAbsolutePath())) {
                            FileOutputStream fout = null;
                            try {

                                // The whole file is read into memory first, because opening the
                                // FileOutputStream below truncates the file.
                                byte[] Bsrc = BitmapUtil.InputStream2ByteArray(file.getAbsolutePath());
                                if (Bsrc != null && Bsrc.length > 0) {

                                    fout = new FileOutputStream(file);

                                    // 去掉附件头部标记后重写文件
                                    byte[] bts = new byte[26];
                                    // Copies up to 26 bytes, the length of the marker text. A
                                    // shorter file leaves zero bytes in the rest, so it can never
                                    // match.
                                    for (int i = 0; i < 26 && i < Bsrc.length; i++) {
                                        bts[i] = Bsrc[i];
                                    }
                                    String head = new String(bts);
                                    // With the marker present, only the bytes after it are written
                                    // back. Otherwise the original bytes are rewritten unchanged.
                                    if ("snmi.attachment.end.append".equals(head)) {
                                        fout.write(Bsrc, 26, Bsrc.length - 26);
                                    } else {
                                        fout.write(Bsrc);
                                    }

                                    fout.flush();
                                    fout.close();

                                    // The Glide load is posted to this thread's looper so it runs
                                    // after the file is closed.
                                    Handler handler = new Handler();
                                    //2.调用androidHandler中的post方法
                                    handler.post(new Runnable() {
                                        public void run() {
                                            Glide.with(getActivity()).load(file.getAbsolutePath()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(user_img);

                                        }
                                    });

                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                                // On an I/O error the stream is closed quietly and no image is
                                // shown.
                                CloseUtils.closeIOQuietly(fout);
                            }

                        }

                    }

                });

    }

    /**
     * Same download and header-strip steps as getBitmapUser, but the result goes into the
     * partner's image view userlyb_img.
     */
    public void getBitmap(String url) {
        String downloadDir = getActivity().getExternalCacheDir() + "/.nomedia";

        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new FileCallBack(downloadDir, System.currentTimeMillis() + "ByLoveThing.png_") {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("mrs", "onError :" + e.getMessage());
                    }

                    @Override
                    public void onResponse(File file, int id) {

                        if (file != null && !TextUtils.isEmpty(file.getAbsolutePath())) {
                            Log.e("mrs", "onResponse :" + file.getAbsolutePath());

                            FileOutputStream fout = null;
                            try {

                                byte[] Bsrc = BitmapUtil.InputStream2ByteArray(file.getAbsolutePath());
                                if (Bsrc != null && Bsrc.length > 0) {

                                    fout = new FileOutputStream(file);

                                    // 去掉附件头部标记后重写文件
                                    byte[] bts = new byte[26];
                                    for (int i = 0; i < 26 && i < Bsrc.length; i++) {
                                        bts[i] = Bsrc[i];
                                    }
                                    String head = new String(bts);
                                    if ("snmi.attachment.end.append".equals(head)) {
                                        fout.write(Bsrc, 26, Bsrc.length - 26);
                                    } else {
                                        fout.write(Bsrc);
                                    }

                                    fout.flush();
                                    fout.close();

                                    Handler handler = new Handler();
                                    //2.调用androidHandler中的post方法
                                    handler.post(new Runnable() {
                                        public void run() {
                                            Glide.with(getActivity()).load(file.getAbsolutePath()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(userlyb_img);

                                        }
                                    });

                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                                CloseUtils.closeIOQuietly(fout);
                            }
                        }

                    }

                });

    }

    /**
     * Posts the couple's state and together date. The date picker passes an empty state and a
     * date-only string. A code-200 reply, parsed as AddLoveThingBean, shows a success toast and
     * refetches.
     */
    public void EditeLoverInfo(String LoverState, String LoverDT) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("DeviceId", SPStaticUtils.getString("androidId"));
        params.put("UserId", SPStaticUtils.getString("UserId"));
        params.put("PkgName", AppUtils.getPackageName(getActivity()));
        params.put("AppVersion", AppUtils.getVersionCode(getActivity()) + "");
        params.put("WhereFrom", "APK");
        params.put("LoverState", LoverState);
        params.put("LoverDT", LoverDT);

        OkHttpUtils
                .postString()
                .url("https://api.lovecode.example/api/LoverInfo/UpdateLoverInfo")
                .content(JSONObject.toJSONString(params))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("mrs", "============onError===========");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("mrs", "============onResponse===========" + response);
                        if (!TextUtils.isEmpty(response)) {
                            AddLoveThingBean bean = GsonUtils.fromJson(response, AddLoveThingBean.class);

                            if (bean != null && bean.getCode() == 200) {
                                ToastUtils.showShort("修改成功");

                                GetMyPageInfo();
                            }
                        }
                    }
                });

    }


    //上传图片
    public void UploadFile(String filePath) {
        // Avatar flow: compress the local image, upload it as a multipart file, then save the
        // returned URL through UpdateMyPageInfo, which refetches on success.
        HashMap<String, String> params = new HashMap<>();
        params.put("DeviceId", SPStaticUtils.getString("androidId"));
        params.put("UserId", SPStaticUtils.getString("UserId"));
        params.put("PkgName", AppUtils.getPackageName(getActivity()));
        params.put("AppVersion", AppUtils.getVersionCode(getActivity()) + "");
        params.put("WhereFrom", "APK");
        params.put("AttachmentType", "avatar");


        // BitmapUtil.compressImage returns a path to the compressed copy; that copy is uploaded,
        // not the picked file.
        File file = new File(BitmapUtil.compressImage(getActivity(), filePath));

        OkHttpUtils
                .post()
                .addFile("AttachmentType", System.currentTimeMillis() + "trifle.png", file)
                .url("https://api.lovecode.example/api/Attachment/UploadFile")
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                        Log.d("mrs", "============UploadFile===========" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("mrs", "============UploadFile===========" + response);

                        if (!TextUtils.isEmpty(response)) {
                            UploadImageBean uploadImageBean = GsonUtils.fromJson(response, UploadImageBean.class);
                            if (uploadImageBean != null && uploadImageBean.getCode() == 200) {
                                if (uploadImageBean.getData() != null) {
                                    // Only a code-200 reply with data saves the URL, so a failed
                                    // upload leaves the avatar URL on the server unchanged.
                                    uploadImagePath = uploadImageBean.getData().getUrl();

                                    UpdateMyPageInfo("", "", uploadImagePath, "", "");

                                }
                            }
                        }
                    }
                });
    }


    /**
     * Asks a remote service, by app name, version name, package and analytics channel, which flags
     * to apply. The reply sets isLogin, isOpen and isShowicon.
     */
    public void getUserIsFree() {
        OkHttpUtils.post()
                .url("http://appin.vendor.example/api/WifiTask/getAppUserIsFreeEncry")
                .addParams("AppName", com.blankj.utilcode.util.AppUtils.getAppName())
                .addParams("AppVersion", com.blankj.utilcode.util.AppUtils.getAppVersionName())
                .addParams("PackageName", com.blankj.utilcode.util.AppUtils.getAppPackageName())
                .addParams("Channel", AnalyticsConfig.getChannel(mContext))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network error resets isLogin and isOpen but leaves isShowicon at its
                        // old value.
                        isLogin = false;
                        isOpen = false;
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("mrs", "======response========="+response);
                        try {
                            if (!TextUtils.isEmpty(response)) {
                                UserIsFreeBean resultBean = GsonUtils.fromJson(response, UserIsFreeBean.class);
                                // A null bean or null data throws here; the catch below then
                                // resets all three flags to false.
                                isLogin = resultBean.getData().isLogin();
                                isOpen = resultBean.getData().isOpen();
                                isShowicon = resultBean.getData().isShowicon();
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                            isLogin = false;
                            isOpen = false;
                            isShowicon = false;
                        }
                    }
                });
    }

    /**
     * Listens for the other MessageEvent type, imported by full name. It is not sticky, so it only
     * arrives between onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLoginSuccess(com.jalbedor.login.ui.receiver.MessageEvent event){
        // Only the exact login-success text triggers a refresh.
        if(event.getMessage().equals("登录成功")){
            refreshLoginInfo();
        }
    }

    /**
     * Only hides the VIP container when "is_open_ad" is off; it never shows it. Showing it happens
     * in onCreateView.
     */
    private void refreshLoginInfo(){
        SharedPUtils.getUserSuccess(mContext);
        if (!SPStaticUtils.getBoolean("is_open_ad")) {
            ((View) iv_vip.getParent()).setVisibility(View.GONE);
        }
    }
}
