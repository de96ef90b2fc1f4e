/*
 * Shows the user's memorial days in a pull-to-refresh list and lets them add, edit and delete
 * entries through a remote HTTP API. initData sets up the list, applies the stored home background
 * and starts the first load. Each add, update or delete request that the server answers with code
 * 200 calls GetLoverCommemorationViewModelList again, and that call replaces the list contents
 * through refreshMemorial. The add/edit bottom sheet and the delete confirmation dialog are the
 * entry points to the write requests in this file. Every request sends the same device, user,
 * package, version and origin fields, read from SPStaticUtils and AppUtils.
 */
package projectdemo.smsf.com.projecttemplate.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.capton.bd.BottomDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.jalbedor.baselibrary.utils.ApiUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

import projectdemo.smsf.com.projecttemplate.R;
import projectdemo.smsf.com.projecttemplate.adapter.MemorialDayAdapter;
import projectdemo.smsf.com.projecttemplate.base.BaseActivity;
import projectdemo.smsf.com.projecttemplate.bean.MemorialBean;
import projectdemo.smsf.com.projecttemplate.bean.love.MemorialDayBean;
import projectdemo.smsf.com.projecttemplate.bean.love.MessageBean;
import projectdemo.smsf.com.projecttemplate.utils.AppUtils;
import projectdemo.smsf.com.projecttemplate.utils.DateFormatUtils;
import projectdemo.smsf.com.projecttemplate.view.CustomDatePicker;

public class MemorialDayActivity extends BaseActivity {
    /**
     * Set when the activity is constructed and used for the adapter, the dialogs and the request
     * parameters; it is the activity itself.
     */
    private Context mContext = this;

    private ImageView iv_back;
    private LinearLayout home_menu;
    private RecyclerView rv_memorial;
    private ImageView iv_add_memorial;
    private SmartRefreshLayout refreshLayout;
    private MemorialDayAdapter memorialDayAdapter;
    private CustomDatePicker mDatePicker;
    /**
     * Backing list for the adapter; refreshMemorial clears and refills this same object instead of
     * reassigning the field, so the instance handed to the adapter in initData is the one that
     * changes.
     */
    private List<MemorialBean> memorialBeans = new ArrayList<>();



    @Override
    public int getLayoutId() {
        return R.layout.activity_memorial_day;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        iv_back=(ImageView)findViewById(R.id.iv_back);
        home_menu=(LinearLayout)findViewById(R.id.home_menu);
        rv_memorial=(RecyclerView)findViewById(R.id.rv_memorial);
        iv_add_memorial=(ImageView)findViewById(R.id.iv_add_memorial);
        refreshLayout=(SmartRefreshLayout)findViewById(R.id.refreshLayout);
    }

    @Override
    protected void initData() {
        // Records an analytics event each time the screen's data is initialised.
        ApiUtils.report("MEMORIAL_CLICK");
        rv_memorial.setLayoutManager(new LinearLayoutManager(mContext));
        memorialDayAdapter =new MemorialDayAdapter(mContext,memorialBeans);
        rv_memorial.setAdapter(memorialDayAdapter);
        // When the saveHomeBgByDefault flag is true, saveHomeBg holds a drawable resource id;
        // otherwise saveHomeBgByPath is read as an image file path.
        if(SPStaticUtils.getBoolean("saveHomeBgByDefault")){
            home_menu.setBackground(mContext.getResources().getDrawable(SPStaticUtils.getInt("saveHomeBg")));
        }else {
            String bgPath = SPStaticUtils.getString("saveHomeBgByPath");
            // A missing or unreadable path makes FileInputStream throw, which lands in the catch
            // below and only prints the trace, leaving home_menu with its layout background;
            // try-with-resources closes the stream either way.
            try (FileInputStream in = new FileInputStream(bgPath)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                BitmapDrawable bd = new BitmapDrawable(bitmap);
                home_menu.setBackground(bd);
                // Writes back the two keys it just read, so the path-based choice stays stored
                // after a successful decode.
                SPStaticUtils.put("saveHomeBgByDefault",false);
                SPStaticUtils.put("saveHomeBgByPath",bgPath);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_add_memorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiUtils.report("ADD_MEMORIAL_CLICK");
                // Type 0 with a null bean opens the dialog in add mode; the null is never
                // dereferenced because only the type 1 branches read the bean.
                AddOrUpdateMemorialDay(0,null);
            }
        });
        // Initial load; the same call serves pull-to-refresh below, and its callbacks end the
        // refresh animation as success or failure.
        GetLoverCommemorationViewModelList();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                GetLoverCommemorationViewModelList();
            }
        });
    }
    /**
     * Called from the list request callback with the server rows; the whole list is replaced, not
     * merged, so an empty rows list empties the screen.
     */
    public void refreshMemorial(List<MemorialBean> memorialBeanList){
        memorialBeans.clear();
        memorialBeans.addAll(memorialBeanList);
        memorialDayAdapter.notifyDataSetChanged();

    }
    /**
     * type 1 means edit and needs a non-null memorialBean whose name and date prefill the fields;
     * any other type means add, with the date set to today. Complete sends an update carrying the
     * bean's id, or an add, and then closes the sheet.
     */
    public void AddOrUpdateMemorialDay(int type , MemorialBean memorialBean){
        BottomDialog.Builder builder = new BottomDialog.Builder(this.mContext);
        builder.setContentView(R.layout.dialog_add_memorial);
        final BottomDialog dialog = builder.create();
        dialog.show();
        View dialogView = dialog.getContentView();
        TextView tvDialogName =(TextView)dialogView.findViewById(R.id.tv_dialog_name);
        TextView tvCancel =(TextView)dialogView.findViewById(R.id.tv_cancel);
        TextView tvComplete =(TextView)dialogView.findViewById(R.id.tv_complete);
        EditText et_memorial_name =(EditText)dialogView.findViewById(R.id.et_memorial_name);
        TextView tv_memorial_time =(TextView)dialogView.findViewById(R.id.tv_memorial_time);
        // type 1 为编辑，其他为添加
        if(type==1){
            tvDialogName.setText("编辑纪念日");
            et_memorial_name.setText(memorialBean.getCommemorationName());
            // An edited entry with no stored date falls back to today formatted as yyyy-MM-dd, the
            // same as a new entry.
            if(memorialBean.getCommemorationDT()==null||memorialBean.getCommemorationDT().equals("")){
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String times = sdf.format(new Date()); //将system.currentTimeMillis()格式化后的时间
                tv_memorial_time.setText(times);
            }else {
                tv_memorial_time.setText(memorialBean.getCommemorationDT());
            }
        }else {
            tvDialogName.setText("添加纪念日");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String times = sdf.format(new Date()); //将system.currentTimeMillis()格式化后的时间
            tv_memorial_time.setText(times);
        }
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name=et_memorial_name.getText().toString();
                // An empty name only shows a toast and keeps the sheet open; a name made only of
                // spaces is not empty and is sent.
                if(name==null||name.equals("")){
                    Toast.makeText(mContext,"请输入纪念日名称",Toast.LENGTH_SHORT).show();
                }else {
                    if(type==1){
                        // The date sent is whatever text the date field holds at that moment: the
                        // prefilled value or the last picker choice.
                        UpdateLoverCommemoration(memorialBean.getLoverCommemorationId(),name,tv_memorial_time.getText().toString());
                    }else {
                        AddLoverCommemoration(name,tv_memorial_time.getText().toString());
                    }
                    // The sheet closes as soon as the request is started, before any response; the
                    // outcome shows later as a toast and a reloaded list.
                    dialog.dismiss();
                }
            }
        });
        tv_memorial_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initDatePicker(tv_memorial_time);
            }
        });
    }
    /**
     * Asks for confirmation and shows the entry's name; only the positive button sends the delete
     * request with the entry's LoverCommemorationId, and the list reloads only on a code 200
     * reply.
     */
    public void delectMemorialDay(MemorialBean memorialBean){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("是否删除纪念日" +memorialBean.getCommemorationName());
        builder.setIcon(R.mipmap.ic_launcher);
        //点击对话框以外的区域是否让对话框消失
        builder.setCancelable(true);
        //设置正面按钮
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DeleteLoverCommemoration(memorialBean.getLoverCommemorationId());

                dialog.dismiss();
            }
        });
        //设置反面按钮
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        //设置显示.
        builder.create().show();
    }

    /**
     * Builds a new picker on every tap, replacing the previous mDatePicker, bounded from a fixed
     * start date up to the current moment.
     */
    private void initDatePicker(TextView tvMemorialTime) {
        long beginTimestamp = DateFormatUtils.str2Long("1990-05-01", false);
        long endTimestamp = System.currentTimeMillis();

        // 通过时间戳初始化日期，毫秒级别
        mDatePicker = new CustomDatePicker(this.mContext, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // Writes the chosen date back into the dialog's date field, which Complete reads
                // later.
                tvMemorialTime.setText(DateFormatUtils.long2Str(timestamp, false));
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
        // Opens the picker at the date currently shown in the field, so an edit starts from the
        // stored date and an add starts from today.
        mDatePicker.show(tvMemorialTime.getText().toString());
    }
    /**
     * Fetches the full list with a GET whose parameters go into the query string. On a network
     * error the refresh ends as failed and the list is left unchanged; the list is replaced only
     * when a non-empty body parses and its code is 200.
     */
    public void GetLoverCommemorationViewModelList(){
        HashMap<String,String> params = new HashMap<>();
        params.put("DeviceId", SPStaticUtils.getString("androidId"));
        params.put("UserId", SPStaticUtils.getString("UserId"));
        params.put("PkgName", AppUtils.getPackageName(mContext));
        params.put("AppVersion",AppUtils.getVersionCode(mContext)+"");
        params.put("WhereFrom", "APP");

        GetBuilder getBuilder = OkHttpUtils
                .get()
                .url("https://api.memorial.example/api/LoverCommemoration/GetLoverCommemorationViewModelList")
                .params(params);
        getBuilder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.d("mrs",  "============onError===========");
                refreshLayout.finishRefresh(false);
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d("mrs",  "============onResponse===========" + response);
                // The refresh is marked successful before parsing, so a reply with a non-200 code
                // still ends the spinner as a success while the list stays untouched.
                refreshLayout.finishRefresh(true);

                if (!TextUtils.isEmpty(response)) {
                    MemorialDayBean memorialDayBean = GsonUtils.fromJson(response,MemorialDayBean.class);
                    if(memorialDayBean!=null){
                        if (memorialDayBean.getCode()==200){
                            refreshMemorial(memorialDayBean.getData().getRows());
                        }
                    }
                }
            }
        });
    }
    /**
     * Posts a new entry as a JSON body made of the common fields plus name, date and an empty
     * description. A network error, or a non-empty body that parses to null, reports
     * ADD_MEMORIAL_FIAL; a parsed reply always toasts the server message, and code 200 also
     * reports success and reloads the list.
     */
    public void AddLoverCommemoration(String name,String time){
        HashMap<String,String> params = new HashMap<>();
        params.put("DeviceId", SPStaticUtils.getString("androidId"));
        params.put("UserId", SPStaticUtils.getString("UserId"));
        params.put("PkgName", AppUtils.getPackageName(mContext));
        params.put("AppVersion",AppUtils.getVersionCode(mContext)+"");
        params.put("WhereFrom", "APP");
        params.put("CommemorationName",name);
        params.put("CommemorationDT",time);
        params.put("Description","");


        OkHttpUtils
                .postString()
                .url("https://api.memorial.example/api/LoverCommemoration/AddLoverCommemoration")
                .content(JSONObject.toJSONString(params))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("mrs",  "============onError===========");
                        ToastUtils.showShort("出了点状况,请重新再试");
                        ApiUtils.report("ADD_MEMORIAL_FIAL");

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("mrs", "============onResponse===========" + response);
                        if (!TextUtils.isEmpty(response)) {
                            MessageBean messageBean = GsonUtils.fromJson(response,MessageBean.class);
                            if(messageBean!=null){

                                if(messageBean.getCode()==200){
                                    ApiUtils.report("ADD_MEMORIAL_SUCCESS");

                                    GetLoverCommemorationViewModelList();
                                }
                                // Shown for every parsed reply, so the server's message is the
                                // user's only feedback when an add is refused.
                                ToastUtils.showShort(messageBean.getMsg());
                            }else{
                                ApiUtils.report("ADD_MEMORIAL_FIAL");

                            }

                        }
                    }
                });
    }
    /**
     * Same request shape as AddLoverCommemoration plus LoverCommemorationId; unlike the add
     * request, outcomes here are not sent as analytics events.
     */
    public void UpdateLoverCommemoration(String id,String name,String time){
        HashMap<String,String> params = new HashMap<>();
        params.put("DeviceId", SPStaticUtils.getString("androidId"));
        params.put("UserId", SPStaticUtils.getString("UserId"));
        params.put("PkgName", AppUtils.getPackageName(mContext));
        params.put("AppVersion",AppUtils.getVersionCode(mContext)+"");
        params.put("WhereFrom", "APP");
        params.put("LoverCommemorationId",id);

        params.put("CommemorationName",name);
        params.put("CommemorationDT",time);
        params.put("Description","");


        OkHttpUtils
                .postString()
                .url("https://api.memorial.example/api/LoverCommemoration/UpdateLoverCommemoration")
                .content(JSONObject.toJSONString(params))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("mrs",  "============onError===========");
                        ToastUtils.showShort("出了点状况,请重新再试");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("mrs", "============onResponse===========" + response);
                        if (!TextUtils.isEmpty(response)) {
                            MessageBean messageBean = GsonUtils.fromJson(response,MessageBean.class);
                            if(messageBean!=null){
                                if(messageBean.getCode()==200){

                                    // Reloading after a successful update is what shows the edited
                                    // name and date, since the local list is never edited
                                    // directly.
                                    GetLoverCommemorationViewModelList();
                                }
                                ToastUtils.showShort(messageBean.getMsg());

                            }

                        }
                    }
                });
    }
    /**
     * Sends only the common fields, the entry id and an empty description; the row leaves the
     * screen only through the reload that follows a code 200 reply.
     */
    public void DeleteLoverCommemoration(String id){
        HashMap<String,String> params = new HashMap<>();
        params.put("DeviceId", SPStaticUtils.getString("androidId"));
        params.put("UserId", SPStaticUtils.getString("UserId"));
        params.put("PkgName", AppUtils.getPackageName(mContext));
        params.put("AppVersion",AppUtils.getVersionCode(mContext)+"");
        params.put("WhereFrom", "APP");
        params.put("LoverCommemorationId",id);

        params.put("Description","");


        OkHttpUtils
                .postString()
                .url("https://api.memorial.example/api/LoverCommemoration/DeleteLoverCommemoration")
                .content(JSONObject.toJSONString(params))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("mrs",  "============onError===========");
                        ToastUtils.showShort("出了点状况,请重新再试");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("mrs", "============onResponse===========" + response);
                        if (!TextUtils.isEmpty(response)) {
                            MessageBean messageBean = GsonUtils.fromJson(response,MessageBean.class);
                            if(messageBean!=null){
                                if(messageBean.getCode()==200){

                                    GetLoverCommemorationViewModelList();
                                }
                                ToastUtils.showShort(messageBean.getMsg());
                            }

                        }
                    }
                });
    }

    @Override
    protected void initListener() {

    }
}
