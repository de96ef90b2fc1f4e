/*
 * Home screen fragment for a couple's app. It shows a relationship title, a status icon and label,
 * a running elapsed-time counter, a consecutive-login counter and a user-chosen background.
 * onCreateView inflates the layout once, then initView binds the widgets, and initDate requests
 * home data, restores the saved background and wires the clicks. GetHomePageInfo's response stores
 * the pairing flag in SPStaticUtils, picks the title, starts the counter and shows the status. The
 * status bottom dialog updates the view at once and posts the choice through EditeLoverInfo. While
 * started, a sticky EventBus "UpdateInfo" message triggers a reload.
 */
package projectdemo.smsf.com.projecttemplate.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.capton.bd.BottomDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.jalbedor.baselibrary.utils.ApiUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import projectdemo.smsf.com.projecttemplate.R;
import projectdemo.smsf.com.projecttemplate.bean.love.AddLoveThingBean;
import projectdemo.smsf.com.projecttemplate.bean.love.LoveUserInfoBean;
import projectdemo.smsf.com.projecttemplate.receiver.MessageEvent;
import projectdemo.smsf.com.projecttemplate.ui.activity.DiaryListActivity;
import projectdemo.smsf.com.projecttemplate.ui.activity.MemorialDayActivity;
import projectdemo.smsf.com.projecttemplate.ui.activity.SelectPhotoActivity;
import projectdemo.smsf.com.projecttemplate.ui.activity.TrifleActivity;
import projectdemo.smsf.com.projecttemplate.utils.AppUtils;
import projectdemo.smsf.com.projecttemplate.view.CountupView;

public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Inflated root kept across onCreateView calls, so widgets, listeners and the running counter
     * survive when the fragment's view is recreated.
     */
    private View mRootView;
    private TextView toolbar_title;
    private TextView text_title_line;
    private LinearLayout icon_img_menu;
    private ImageView left_heart_img;
    private RelativeLayout status_love_menu;
    private TextView love_status_text;
    /**
     * Counter started by the String overload of between_days with an elapsed span in milliseconds.
     */
    private CountupView countupView;
    private RelativeLayout select_img_menu;
    private LinearLayout time_img_menu;
    private RelativeLayout home_menu;
    private LinearLayout love_diary_menu;
    private TextView user_lx_apptime;
    private SmartRefreshLayout refreshLayout;
    /**
     * Filled from the server response and also saved as "userIsLover"; the click checks read the
     * saved preference, not this field.
     */
    private boolean isLover;
    private LinearLayout memorial_day;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates and initialises only on the first call. Later calls detach the cached view from
        // its old parent first, because a View attached to a parent cannot be added to another
        // one.
        if (mRootView == null) {
            Log.e("mrs", "HomeFragment");
            mRootView = inflater.inflate(R.layout.home_fragment, container, false);
            initView(mRootView);
            // Must run after initView, because it uses the bound fields straight away.
            initDate();
        } else {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }
        return mRootView;
    }

    public void initView(View view) {
        toolbar_title = view.findViewById(R.id.toolbar_title);
        text_title_line = view.findViewById(R.id.text_title_line);
        icon_img_menu = view.findViewById(R.id.icon_img_menu);
        left_heart_img = view.findViewById(R.id.left_heart_img);
        status_love_menu = view.findViewById(R.id.status_love_menu);
        love_status_text = view.findViewById(R.id.love_status_text);
        countupView = view.findViewById(R.id.cv_CountupView);
        select_img_menu = view.findViewById(R.id.select_img_menu);
        time_img_menu = view.findViewById(R.id.time_img_menu);
        home_menu = view.findViewById(R.id.home_menu);
        love_diary_menu = view.findViewById(R.id.love_diary_menu);
        user_lx_apptime = view.findViewById(R.id.user_lx_apptime);
        memorial_day = view.findViewById(R.id.memorial_day);
        refreshLayout = view.findViewById(R.id.refreshLayout);
    }

    public void initDate() {
        // Asynchronous; the background and listener setup below runs before the response arrives.
        GetHomePageInfo();
        // A true flag means the background is a drawable resource id stored under "saveHomeBg".
        // False, which is also the default when the key is absent, means an image file path stored
        // under "saveHomeBgByPath".
        if (SPStaticUtils.getBoolean("saveHomeBgByDefault")) {
            try {
                // A stale or invalid stored id throws, and the catch falls back to the home_bg_1
                // resource.
                home_menu.setBackground(getActivity().getResources().getDrawable(SPStaticUtils.getInt("saveHomeBg")));
            } catch (Exception e) {
                e.printStackTrace();
                home_menu.setBackgroundResource(R.mipmap.home_bg_1);
            }
        } else {
            // On a fresh install the path is empty, so FileInputStream throws
            // FileNotFoundException and the layout's own background stays.
            String imgPath = SPStaticUtils.getString("saveHomeBgByPath");
            try {
                FileInputStream in = new FileInputStream(imgPath);
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                CloseUtils.closeIOQuietly(in);
                BitmapDrawable drawable = new BitmapDrawable(bitmap);
                home_menu.setBackground(drawable);
                // Writes back the same two values it just read, the same pair onActivityResult
                // saves for a local image.
                SPStaticUtils.put("saveHomeBgByDefault", false);
                SPStaticUtils.put("saveHomeBgByPath", imgPath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        status_love_menu.setOnClickListener(this);
        select_img_menu.setOnClickListener(this);
        love_diary_menu.setOnClickListener(this);
        time_img_menu.setOnClickListener(this);
        icon_img_menu.setOnClickListener(this);
        memorial_day.setOnClickListener(this);
        // SPStaticUtils.getLong returns -1 for a missing key, so the else branch runs only on the
        // first launch. That branch records the launch time and a launch count of 1.
        if (SPStaticUtils.getLong("start_app_time") != -1) {
            // Current time comes first and the stored first-launch time second, matching the
            // (currentTime, timeTag) order of the long overload.
            between_days(System.currentTimeMillis(), SPStaticUtils.getLong("start_app_time"));
        } else {
            SPStaticUtils.put("start_app_time", System.currentTimeMillis());
            SPStaticUtils.put("startAppNumber", 1);
        }
        // Pull-to-refresh runs the same request; both of its callbacks call finishRefresh to stop
        // the spinner.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                GetHomePageInfo();
            }


        });
    }


    /**
     * 功能描述: 距离app初次启动，过去了多少天
     */
    public void between_days(long currentTime, long timeTag) {
        // Whole days since first launch, shown as a consecutive-login count that includes today.
        try {
            long diff = currentTime - timeTag;
            // Integer division truncates to full days. For example, a 36-hour gap of 129,600,000
            // ms gives 1 day, shown as 2 days.
            long days = diff / (1000 * 60 * 60 * 24);
            // Under 24 hours days is 0, and the label keeps its layout text.
            if (days >= 1) {
                user_lx_apptime.setText("已连续登录" + ((int) days + 1) + "天");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.status_love_menu:
                showLoveType();
                break;
            case R.id.icon_img_menu:
                ApiUtils.report("FLAYVR_CLICK");
                Toast.makeText(getActivity(), "功能正在开发中，敬请期待", Toast.LENGTH_SHORT).show();
                break;
            case R.id.select_img_menu:
                //选择照片墙
                startActivityForResult(new Intent(getActivity(), SelectPhotoActivity.class), 10010);
                break;
            case R.id.love_diary_menu:
                //恋爱日记
                startActivity(new Intent(getActivity(), DiaryListActivity.class));
                break;
            case R.id.time_img_menu:
                //恋人们的动态
                if (SPStaticUtils.getBoolean("userIsLover")) {
                    startActivity(new Intent(getActivity(), TrifleActivity.class));
                } else {
                    Toast.makeText(getActivity(), "该功能只对绑定的情侣开放哦，快去绑定您的另一半吧~", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.memorial_day:
                //纪念日
                if (SPStaticUtils.getBoolean("userIsLover")) {
                    startActivity(new Intent(getActivity(), MemorialDayActivity.class));
                } else {
                    Toast.makeText(getActivity(), "该功能只对绑定的情侣开放哦，快去绑定您的另一半吧~", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any returned Intent for 10010 is applied.
        if (requestCode == 10010 && data != null) {
            // A missing "selectCuId" gives 0, and a missing "saveType" gives 0, which selects the
            // file-path branch.
            int selectCuId = data.getIntExtra("selectCuId", 0);
            int selectType = data.getIntExtra("saveType", 0);//0:代表本地图片；1:代表背景图片
            if (selectType == 0) {
                String imgPath = data.getStringExtra("imgPath");
                try {
                    FileInputStream in = new FileInputStream(imgPath);
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    CloseUtils.closeIOQuietly(in);
                    BitmapDrawable drawable = new BitmapDrawable(bitmap);
                    home_menu.setBackground(drawable);
                    // Saving the flag and path lets initDate restore this image the next time the
                    // view is created.
                    SPStaticUtils.put("saveHomeBgByDefault", false);
                    SPStaticUtils.put("saveHomeBgByPath", imgPath);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d("mrs", "==========selectCuId==========" + selectCuId);
                // The > 0 check skips a missing id, so the current background and saved values
                // stay as they were.
                if (selectCuId > 0) {
                    home_menu.setBackground(getActivity().getResources().getDrawable(selectCuId));
                    // Stores the id before setting the flag true, which sends initDate down its
                    // resource branch next time.
                    SPStaticUtils.put("saveHomeBg", selectCuId);
                    SPStaticUtils.put("saveHomeBgByDefault", true);
                }
            }

        }
    }

    /**
     * 功能描述: 情侣的状态
     */
    public void showLoveType() {
        // Nine options, each mapping to one icon, one label and one server state code. The pairs
        // must match selectLoveState, or a freshly chosen status and a reloaded one would look
        // different.
        BottomDialog.Builder builder = new BottomDialog.Builder(getActivity());
        builder.setContentView(R.layout.layout_pop_lovestatus);
        BottomDialog bottomDialog = builder.create();
        bottomDialog.show();
        View contentView = bottomDialog.getContentView();
        RelativeLayout status_love_menu1 = (RelativeLayout) contentView.findViewById(R.id.status_love_menu1);
        RelativeLayout status_love_menu2 = (RelativeLayout) contentView.findViewById(R.id.status_love_menu2);
        RelativeLayout status_love_menu3 = (RelativeLayout) contentView.findViewById(R.id.status_love_menu3);
        RelativeLayout status_love_menu4 = (RelativeLayout) contentView.findViewById(R.id.status_love_menu4);
        RelativeLayout status_love_menu5 = (RelativeLayout) contentView.findViewById(R.id.status_love_menu5);

        RelativeLayout status_love_menu6 = (RelativeLayout) contentView.findViewById(R.id.status_love_menu6);
        RelativeLayout status_love_menu7 = (RelativeLayout) contentView.findViewById(R.id.status_love_menu7);
        RelativeLayout status_love_menu8 = (RelativeLayout) contentView.findViewById(R.id.status_love_menu8);
        RelativeLayout status_love_menu9 = (RelativeLayout) contentView.findViewById(R.id.status_love_menu9);
        status_love_menu1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                left_heart_img.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.rl_icon));
                love_status_text.setText("热恋ing");
                // The dialog is captured as an effectively final local, so each listener can
                // dismiss it.
                bottomDialog.dismiss();
                // The UI changes before the server answers and a failed request is only logged.
                // The shown status can therefore differ from the server's until the next
                // GetHomePageInfo. An empty date leaves LoverDT blank in the request.
                EditeLoverInfo("loving", "");
            }
        });
        status_love_menu2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                left_heart_img.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.yd_icon));
                love_status_text.setText("异地中");
                bottomDialog.dismiss();
                EditeLoverInfo("diffplace", "");
            }
        });
        status_love_menu3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                left_heart_img.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.jl_icon));
                love_status_text.setText("军恋");
                bottomDialog.dismiss();
                EditeLoverInfo("armylove", "");
            }
        });
        status_love_menu4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                left_heart_img.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.lz_icon));
                love_status_text.setText("冷战中");
                bottomDialog.dismiss();
                EditeLoverInfo("coldwar", "");
            }
        });
        status_love_menu5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                left_heart_img.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.al_icon));
                love_status_text.setText("暗恋中");
                bottomDialog.dismiss();
                EditeLoverInfo("hiddenlove", "");
            }
        });
        status_love_menu6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                left_heart_img.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.yfs_icon));
                love_status_text.setText("已分手");
                bottomDialog.dismiss();
                EditeLoverInfo("breakup", "");
            }
        });
        status_love_menu7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                left_heart_img.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.tj_cion));
                love_status_text.setText("同居中");
                bottomDialog.dismiss();
                EditeLoverInfo("living", "");
            }
        });
        status_love_menu8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                left_heart_img.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.bh_icon));
                love_status_text.setText("备婚中");
                bottomDialog.dismiss();
                EditeLoverInfo("forwedding", "");
            }
        });
        status_love_menu9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                left_heart_img.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.by_icon));
                love_status_text.setText("备孕中");
                bottomDialog.dismiss();
                EditeLoverInfo("forpregnant", "");
            }
        });
    }

    /**
     * 功能描述: 查询首页的情侣信息
     */
    public void GetHomePageInfo() {
        // Identity and app parameters shared with EditeLoverInfo: the stored device id and user
        // id, package name, version code and a fixed source tag.
        Map<String, String> params = new HashMap<>();
        params.put("DeviceId", SPStaticUtils.getString("androidId"));
        params.put("UserId", SPStaticUtils.getString("UserId"));
        params.put("PkgName", AppUtils.getPackageName(getActivity()));
        params.put("AppVersion", AppUtils.getVersionCode(getActivity()) + "");
        params.put("WhereFrom", "APK");
        // GET with the map sent as query parameters.
        OkHttpUtils.get().url("https://service.example/api/LoverInfo/GetHomePageInfo").params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.d("mrs", "============onError===========");
                refreshLayout.finishRefresh(false);
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d("mrs", "============onResponse===========" + response);
                // Stops the spinner as a success even when the body later fails the code check.
                refreshLayout.finishRefresh(true);
                if (!TextUtils.isEmpty(response)) {
                    LoveUserInfoBean result = GsonUtils.fromJson(response, LoveUserInfoBean.class);
                    // Success is the body's code 200, not only the HTTP status. A null result or
                    // null data leaves the screen unchanged.
                    if (result != null && result.getCode() == 200) {
                        if (result.getData() != null) {
                            // Saved to preferences so the trifle and memorial-day clicks can check
                            // pairing without another request.
                            isLover = result.getData().isHaveMapLoverInfo();
                            SPStaticUtils.put("userIsLover", isLover);
                            if (!result.getData().isHaveMapLoverInfo()) {
                                text_title_line.setText("我们已经相遇");
                                // Unpaired users count from their account creation, paired users
                                // from the lover date. Both use server time as the end point, so
                                // the span does not depend on the device clock.
                                between_days(result.getData().getServerDT(), result.getData().getUserCreateDT());
                            } else {
                                text_title_line.setText("我们已经相恋");
                                between_days(result.getData().getServerDT(), result.getData().getLoverDT());
                                // The status is shown only for paired users. Unpaired users keep
                                // whatever label the layout or an earlier pick set.
                                selectLoveState(result.getData().getLoverState());
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Maps a server state code to the same icon and label the status dialog uses. An unknown code
     * hits default and leaves the current display unchanged.
     */
    public void selectLoveState(String loveState) {
        switch (loveState) {
            case "loving":
                //热恋ing
                left_heart_img.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.rl_icon));
                love_status_text.setText("热恋ing");
                break;
            case "coldwar":
                //冷战中
                left_heart_img.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.lz_icon));
                love_status_text.setText("冷战中");
                break;
            case "living":
                //同居中
                left_heart_img.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.tj_cion));
                love_status_text.setText("同居中");
                break;
            case "diffplace":
                //异地中
                left_heart_img.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.yd_icon));
                love_status_text.setText("异地中");
                break;
            case "hiddenlove":
                //暗恋中
                left_heart_img.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.al_icon));
                love_status_text.setText("暗恋中");
                break;
            case "forwedding":
                //备婚中
                left_heart_img.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.bh_icon));
                love_status_text.setText("备婚中");
                break;
            case "armylove":
                //军恋
                left_heart_img.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.jl_icon));
                love_status_text.setText("军恋");
                break;
            case "breakup":
                //已分手
                left_heart_img.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.yfs_icon));
                love_status_text.setText("已分手");
                break;
            case "forpregnant":
                //备孕中
                left_heart_img.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.by_icon));
                love_status_text.setText("备孕中");
                break;
            default:
                break;
        }
    }

    /**
     * 得到两个时间差，并从该时间差开始计时
     *
     * @param endTime
     * @param startTime
     */
    public void between_days(String endTime, String startTime) {
        // Both strings must match this pattern exactly and are parsed in the device's default time
        // zone. The zone offset cancels out in the difference.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date mDate1 = null;
        Date mDate2 = null;
        try {
            mDate1 = mSimpleDateFormat.parse(endTime);
            mDate2 = mSimpleDateFormat.parse(startTime);
            // For example, "...10:00:00" minus "...08:30:00" on the same day gives 5,400,000 ms,
            // which is passed to the counter.
            long diff = mDate1.getTime() - mDate2.getTime();
            Log.d("mrs", "=================" + diff);
            countupView.start(diff);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 编辑情侣信息
     */
    public void EditeLoverInfo(String loverState, String loverDT) {
        // Same base parameters as GetHomePageInfo plus the new state and date. They are sent as a
        // JSON body instead of query parameters.
        Map<String, String> params = new HashMap<>();
        params.put("DeviceId", SPStaticUtils.getString("androidId"));
        params.put("UserId", SPStaticUtils.getString("UserId"));
        params.put("PkgName", AppUtils.getPackageName(getActivity()));
        params.put("AppVersion", AppUtils.getVersionCode(getActivity()) + "");
        params.put("WhereFrom", "APK");
        params.put("LoverState", loverState);
        params.put("LoverDT", loverDT);
        // fastjson turns the string map into a flat JSON object, posted with an explicit UTF-8
        // JSON media type.
        OkHttpUtils.postString().url("https://service.example/api/LoverInfo/UpdateLoverInfo").content(JSONObject.toJSONString(params))
                .mediaType(MediaType.parse("application/json; charset=utf-8")).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.d("mrs", "============onError===========");

            }

            @Override
            public void onResponse(String response, int id) {
                Log.d("mrs", "============onResponse===========" + response);
                if (!TextUtils.isEmpty(response)) {
                    AddLoveThingBean result = GsonUtils.fromJson(response, AddLoveThingBean.class);
                    // Only a body code of 200 shows a confirmation. Other codes and network errors
                    // give the user no feedback.
                    if (result != null && result.getCode() == 200) {
                        ToastUtils.showShort("更新成功");
                    }
                }
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits delivery to the started state. The
        // isRegistered checks stop a double registration, which EventBus would reject.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * Because the event is sticky, a MessageEvent posted while the fragment was stopped is still
     * delivered on the main thread when it registers again in onStart.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent messageEvent) {
        // Removes the sticky event first, so it is not redelivered on every later onStart and does
        // not cause repeated reloads.
        EventBus.getDefault().removeStickyEvent(messageEvent);
        if (!TextUtils.isEmpty(messageEvent.getMessage())) {
            Log.d("mrs", "===========Event=========");
            // Only the exact message "UpdateInfo" triggers a reload; any other non-empty message
            // is only logged.
            if (messageEvent.getMessage().equals("UpdateInfo")) {
                Log.d("mrs", "===========UpdateInfo=========");
                //需要更新首页的内容
                GetHomePageInfo();
            }
        }
    }
}
