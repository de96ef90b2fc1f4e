/*
 * An Android screen that loads a server list of suggested activities, each marked as done or not
 * done, and lets the user filter, record, view, edit, delete and share them. A fetched list fills
 * the ListView adapter and the done-count label. Tapping a row opens a bottom sheet: an entry form
 * for things not done, a read-only card for things done. Picked photos are uploaded first, and the
 * returned URL waits in a field until the form is submitted. After a successful add, edit or
 * delete, the list is fetched again, which also resets the filter to all items.
 */
package projectdemo.smsf.com.projecttemplate.ui.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.capton.bd.BottomDialog;
import com.example.zhouwei.library.CustomPopWindow;
import com.jalbedor.baselibrary.utils.ApiUtils;
import com.jalbedor.login.ui.imagePicker.ImagePicker;
import com.tellh.swipetorefreshlayoutgoogle.SwipeRefreshTestLayout;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import projectdemo.smsf.com.projecttemplate.R;
import projectdemo.smsf.com.projecttemplate.adapter.YBJGridViewAdapter;
import projectdemo.smsf.com.projecttemplate.base.BaseActivity;
import projectdemo.smsf.com.projecttemplate.bean.love.AddLoveThingBean;
import projectdemo.smsf.com.projecttemplate.bean.love.LoveThingModeBean;
import projectdemo.smsf.com.projecttemplate.bean.love.LoveThingModeByIdBean;
import projectdemo.smsf.com.projecttemplate.bean.love.UploadImageBean;
import projectdemo.smsf.com.projecttemplate.utils.AppUtils;
import projectdemo.smsf.com.projecttemplate.utils.BitmapUtil;
import projectdemo.smsf.com.projecttemplate.view.GlideLoader;

/**
 * Setup runs through the BaseActivity hooks initViews, initData and initListener, and getLayoutId
 * supplies the layout. The filter state (mType and the two filtered lists) must stay in step with
 * what the adapter shows, because row clicks index into whichever list matches mType.
 */
public class TrifleActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView toolbar_title;
    private RelativeLayout select_btn;
    private ImageView share_btn;
    private TextView select_text;
    /**
     * Despite the grid-style name, this is a ListView; its row positions are resolved against the
     * list selected by mType.
     */
    private ListView gv_change;

    /**
     * Edge length in pixels of the square thumbnail attached to a WeChat share, so the thumbnail
     * is always 150x150 whatever the source aspect ratio.
     */
    private static final int THUMB_SIZE = 150;
    /**
     * Server URL of the most recently uploaded photo. UploadFile sets it, and the add and edit
     * sheets clear it on opening and read it on submit.
     */
    private String uploadImagePath;
    private TextView user_loverthing_numtext;
    /**
     * Full unfiltered list from the last successful fetch; both filtered lists are rebuilt from it
     * and the done counter is computed from it.
     */
    private List<LoveThingModeBean.LoveThing> loveThingList = new ArrayList<>();

    /**
     * Pull-to-refresh container; it is disabled in initViews, so the isref=true branches of
     * getLoveThingList run only if some other caller passes true.
     */
    private SwipeRefreshTestLayout mRefreshLayout;
    private YBJGridViewAdapter ybjGridViewAdapter;

    /**
     * WeChat SDK handle created and registered in initData; WxShare needs it, so sharing only
     * works after initData has run.
     */
    private IWXAPI wxAPI;
    /**
     * These three views point at the widgets of the most recently opened add or edit sheet. Each
     * sheet rebinds them, so an upload callback updates whichever sheet was opened last.
     */
    private ImageView select_photo_img;
    private ImageView noselect_img;
    private TextView noselect_text;

    /**
     * Binds the toolbar, filter button, list and counter views, and switches off the swipe-refresh
     * gesture.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        select_btn = (RelativeLayout) findViewById(R.id.select_btn);
        share_btn = (ImageView) findViewById(R.id.share_btn);
        select_text = (TextView) findViewById(R.id.select_text);
        gv_change = (ListView) findViewById(R.id.gv_change);
        user_loverthing_numtext = (TextView) findViewById(R.id.user_loverthing_numtext);

        mRefreshLayout = (SwipeRefreshTestLayout) findViewById(R.id.refresh_widget);
        mRefreshLayout.setEnabled(false);

        gv_change.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
    }

    @Override
    protected void initData() {

        ApiUtils.report("INVENTORY_CLICK");
        // The API object must be created and registered before any WxShare call, which only
        // becomes possible after the list loads and a done item is opened.
        wxAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxAPI.registerApp("YOUR_WECHAT_APP_ID");

        // The first fetch uses isref=false, so no refresh spinner is touched, which matches the
        // disabled refresh layout.
        getLoveThingList(false);

        toolbar_title.setText("100件小事");

        gv_change.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                LoveThingModeBean.LoveThing loveThing = null;
                // mType 1 means the list shows only done items and 2 only not-done items, each
                // from lists built in handleLogic; any other value reads the full list. A filter
                // list is built before mType changes to its value, so the lookup never meets a
                // null list.
                if (mType == 1) {
                    loveThing = loveThingsywc.get(i);
                } else if (mType == 2) {
                    loveThing = loveThingswwc.get(i);
                } else {
                    loveThing = loveThingList.get(i);
                }

                // A done item already has a record, so it opens the read-only card; any other item
                // opens the entry form to create one.
                if (loveThing.isHasLoverThing()) {
                    showTriflePop(loveThing);
                } else {
                    AddTriflePop(loveThing);
                }

            }
        });
    }

    @Override
    protected void initListener() {
        iv_back.setOnClickListener(this);
        select_btn.setOnClickListener(this);
        share_btn.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_trifle;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;

            // Opens the filter menu anchored below this button.
            case R.id.select_btn:
                showPopWindow(select_btn);
                break;

            // Only shows a toast; the real sharing path runs through the card's share button and
            // MyImageshowShare.
            case R.id.share_btn:
                ToastUtils.showShort("单击了分享按钮");
                break;

        }
    }

    public static final int IMAGE_SIZE = 1024 * 32;

    /**
     * Kept so that the menu's click listener can dismiss the popup it belongs to.
     */
    private CustomPopWindow mCustomPopWindow;

    /**
     * Filter currently applied: 0 shows all, 1 shows done, 2 shows not done. It is reset to 0
     * whenever a refreshed list reaches an existing adapter.
     */
    private int mType = 0;
    /**
     * Snapshots built when a filter is chosen; they are not rebuilt on refresh, but a refresh also
     * switches mType back to 0, so a stale snapshot is never indexed.
     */
    List<LoveThingModeBean.LoveThing> loveThingswwc;
    List<LoveThingModeBean.LoveThing> loveThingsywc;

    /**
     * A fresh menu view is inflated each time, and its listeners are wired before the popup is
     * built. The popup is shown 20 units below the anchor with a fixed 350 by 350 size.
     */
    public void showPopWindow(RelativeLayout relativeLayout) {
        //处理popWindow 显示内容
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_menu_layout, null);
        handleLogic(contentView);
        //创建并显示popWindow
        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .size(350, 350)
                .create()
                .showAsDropDown(relativeLayout, 0, 20);

    }

    /**
     * One listener serves all three menu entries and switches on the clicked view's id. An id
     * outside the three leaves item empty, which blanks the label.
     */
    private void handleLogic(View contentView) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is closed first, so it goes away even when the early return below is
                // taken.
                if (mCustomPopWindow != null) {
                    mCustomPopWindow.dissmiss();
                }
                // The adapter exists only after the first non-empty fetch, so choosing a filter
                // before that just closes the menu.
                if (ybjGridViewAdapter == null) {
                    return; // the list has not come yet: nothing to filter
                }
                String item = "";
                switch (v.getId()) {
                    case R.id.all_text:
                        mType = 0;
                        ybjGridViewAdapter.updateDate(0, loveThingList);
                        ybjGridViewAdapter.notifyDataSetChanged();
                        gv_change.smoothScrollToPositionFromTop(0, 0);
                        item = "全部小事";
                        break;
                    case R.id.text_line1:

                        mType = 1;
                        loveThingsywc = new ArrayList<>();
                        // Keeps the server order. For example, if rows 0, 3 and 7 are done, they
                        // become positions 0, 1 and 2 here, which is why row clicks must read this
                        // list rather than the full one.
                        for (LoveThingModeBean.LoveThing loveThing : loveThingList) {
                            if (loveThing.isHasLoverThing()) {
                                loveThingsywc.add(loveThing);
                            }
                        }
                        ybjGridViewAdapter.updateDate(1, loveThingsywc);
                        ybjGridViewAdapter.notifyDataSetChanged();
                        gv_change.smoothScrollToPositionFromTop(0, 0);
                        item = "仅看完成";

                        break;
                    case R.id.text_line2:
                        mType = 2;
                        // The complementary filter: every item without a record, rebuilt from the
                        // current full list each time it is chosen.
                        loveThingswwc = new ArrayList<>();
                        for (LoveThingModeBean.LoveThing loveThing : loveThingList) {
                            if (!loveThing.isHasLoverThing()) {
                                loveThingswwc.add(loveThing);
                            }
                        }
                        ybjGridViewAdapter.updateDate(2, loveThingswwc);
                        ybjGridViewAdapter.notifyDataSetChanged();
                        gv_change.smoothScrollToPositionFromTop(0, 0);
                        item = "仅看未完成";

                        break;
                }
                // The label always reflects the last chosen filter; the same text is restored by
                // getLoveThingList when a refresh resets to all.
                select_text.setText(item);


            }
        };
        contentView.findViewById(R.id.all_text).setOnClickListener(listener);
        contentView.findViewById(R.id.text_line1).setOnClickListener(listener);
        contentView.findViewById(R.id.text_line2).setOnClickListener(listener);

    }


    /**
     * Builds the entry form for an item not yet done. The date shows today, and the photo area
     * starts the picker. Submitting requires an uploaded photo, and the captured item supplies the
     * ids sent to the server.
     */
    public void AddTriflePop(LoveThingModeBean.LoveThing systemThingdBean) {
        // Without this reset, a photo uploaded in an earlier sheet would satisfy the photo check
        // below and be attached to a different item.
        uploadImagePath = null; // a photo picked for another thing is not this one's

        BottomDialog.Builder builder = new BottomDialog.Builder(this);
        builder.setContentView(R.layout.layout_pop_addtrifle);
        BottomDialog bottomDialog = builder.create();
        bottomDialog.show();
        View dialogLayout = bottomDialog.getContentView();

        TextView title_time_text = (TextView) dialogLayout.findViewById(R.id.title_time_text);
        TextView title_name_text = (TextView) dialogLayout.findViewById(R.id.title_name_text);
        EditText add_location_edit = (EditText) dialogLayout.findViewById(R.id.add_location_edit);
        EditText add_miaoshu_edit = (EditText) dialogLayout.findViewById(R.id.add_miaoshu_edit);
        ImageView delectbtn = (ImageView) dialogLayout.findViewById(R.id.delect_trifle_btn);


        Button btn_addtrifle = (Button) dialogLayout.findViewById(R.id.btn_addtrifle);

        RelativeLayout add_img = (RelativeLayout) dialogLayout.findViewById(R.id.add_img);
        // Overwriting the shared fields points the upload callback at this sheet's preview and
        // placeholder views.
        select_photo_img = (ImageView) dialogLayout.findViewById(R.id.select_photo_img);

        noselect_img = (ImageView) dialogLayout.findViewById(R.id.noselect_img);
        noselect_text = (TextView) dialogLayout.findViewById(R.id.noselect_text);


        // The current time in milliseconds is formatted as yyyy-MM-dd, and this text is later sent
        // as ThingDT.
        title_time_text.setText(stampToDate(String.valueOf(System.currentTimeMillis())));
        title_name_text.setText(systemThingdBean.getThingName());

        add_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callUpSelecter();
            }
        });

        btn_addtrifle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The picture check runs after this one, so a missing item reports the generic
                // error rather than the photo error.
                if (systemThingdBean == null) {
                    ToastUtils.showShort("添加时出现错误,请重新添加");
                    return;
                }


                // uploadImagePath is only non-empty after UploadFile got a 200 response with data
                // for a photo picked in this sheet, so picking alone is not enough.
                if (TextUtils.isEmpty(uploadImagePath)) {
                    ToastUtils.showShort("添加时出现错误,请上传记录图片");
                    return;
                }

                // The sheet is passed along so it is dismissed only when the server confirms the
                // add; on failure it stays open for another try.
                AddLoverThing(systemThingdBean.getSystemThingId(), systemThingdBean.getThingName(),
                        uploadImagePath, add_location_edit.getText().toString(),
                        title_time_text.getText().toString(), add_miaoshu_edit.getText().toString(),
                        bottomDialog);

            }
        });

        delectbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(TrifleActivity.this);
                builder.setTitle("提示");
                builder.setMessage("是否删除该条记录");
                builder.setIcon(R.mipmap.ic_launcher);
                //设置内部是否点击
                builder.setCancelable(true);
                //设置正面按钮
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Sends the item's record id straight to the delete endpoint; the
                        // confirmation dialog is closed right after the request is queued, not
                        // after it answers.
                        DELECTLoverThing(systemThingdBean.getLoverThingId());
                        dialog.dismiss();
                    }
                });
                //设置反面按钮
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //关闭dialog
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                //显示dialog
                alertDialog.show();
            }
        });


    }


    /**
     * Opens the same form layout as the add sheet, but pre-filled from a record fetched by id.
     * Submitting calls the update endpoint and keeps the existing photo URL unless a new one was
     * uploaded.
     */
    public void EditeTriflePop(LoveThingModeByIdBean.LoveThing loveThing) {
        uploadImagePath = null; // a photo picked for another thing is not this one's

        BottomDialog.Builder builder = new BottomDialog.Builder(this);
        builder.setContentView(R.layout.layout_pop_addtrifle);
        BottomDialog bottomDialog = builder.create();
        bottomDialog.show();
        View dialogLayout = bottomDialog.getContentView();

        TextView title_time_text = (TextView) dialogLayout.findViewById(R.id.title_time_text);
        TextView title_name_text = (TextView) dialogLayout.findViewById(R.id.title_name_text);
        EditText add_location_edit = (EditText) dialogLayout.findViewById(R.id.add_location_edit);
        EditText add_miaoshu_edit = (EditText) dialogLayout.findViewById(R.id.add_miaoshu_edit);
        ImageView delectbtn = (ImageView) dialogLayout.findViewById(R.id.delect_trifle_btn);


        Button btn_addtrifle = (Button) dialogLayout.findViewById(R.id.btn_addtrifle);

        RelativeLayout add_img = (RelativeLayout) dialogLayout.findViewById(R.id.add_img);
        select_photo_img = (ImageView) dialogLayout.findViewById(R.id.select_photo_img);

        noselect_img = (ImageView) dialogLayout.findViewById(R.id.noselect_img);
        noselect_text = (TextView) dialogLayout.findViewById(R.id.noselect_text);


        title_time_text.setText(stampToDate(String.valueOf(System.currentTimeMillis())));

        // The placeholder is hidden at once because the existing photo is about to load into the
        // preview.
        noselect_img.setVisibility(View.GONE);
        noselect_text.setVisibility(View.GONE);


        title_name_text.setText(loveThing.getThingName());
        // This replaces today's date set above, so an edit sends the record's own creation date
        // back as ThingDT.
        title_time_text.setText(loveThing.getCreateDT());

        if (!TextUtils.isEmpty(loveThing.getPlace())) {
            add_location_edit.setText(loveThing.getPlace());
        }

        if (!TextUtils.isEmpty(loveThing.getDescription())) {
            add_miaoshu_edit.setText(loveThing.getDescription());
        }

        // Downloads the stored photo into the preview asynchronously; if a new upload finishes
        // first, the later callback decides which image stays visible.
        getBitmap(loveThing.getPhotoUrl(), select_photo_img);

        add_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callUpSelecter();
            }
        });

        btn_addtrifle.setText("确认修改");
        btn_addtrifle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (loveThing == null) {
                    ToastUtils.showShort("添加时出现错误,请重新添加");
                    return;
                }

                // Precedence: a fresh upload from this sheet wins, and otherwise the record's
                // stored URL is reused.
                String pathImgUrl = loveThing.getPhotoUrl();

                if (!TextUtils.isEmpty(uploadImagePath)) {
                    pathImgUrl = uploadImagePath;
                }

                // This rejects only the case where there is neither a new upload nor a stored
                // photo, so an edit never clears the picture.
                if (TextUtils.isEmpty(uploadImagePath) && TextUtils.isEmpty(loveThing.getPhotoUrl())) {
                    ToastUtils.showShort("添加时出现错误,请重新添加");
                    return;
                }

                // The record id identifies which entry to update, and the sheet is dismissed only
                // after a 200 response.
                EditeLoverThing(loveThing.getLoverThingId(), loveThing.getSystemThingId(), loveThing.getThingName(),
                        pathImgUrl, add_location_edit.getText().toString(),
                        title_time_text.getText().toString(), add_miaoshu_edit.getText().toString(), bottomDialog);

            }
        });

        delectbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(TrifleActivity.this);
                builder.setTitle("提示");
                builder.setMessage("是否删除该条记录");
                builder.setIcon(R.mipmap.ic_launcher);
                //设置内部是否点击
                builder.setCancelable(true);
                //设置正面按钮
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        DELECTLoverThing(loveThing.getLoverThingId());
                        dialog.dismiss();
                    }
                });
                //设置反面按钮
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //关闭dialog
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                //显示dialog
                alertDialog.show();
            }
        });


    }


    /**
     * Read-only card for a done item, showing its name, creation date and photo. It offers delete,
     * edit (which fetches the full record first) and share (which captures the card's menu area as
     * a bitmap).
     */
    public void showTriflePop(LoveThingModeBean.LoveThing loveThing) {

        BottomDialog.Builder builder = new BottomDialog.Builder(this);
        builder.setContentView(R.layout.layout_pop_selecttrifle);
        BottomDialog bottomDialog = builder.create();
        bottomDialog.show();
        View dialogLayout = bottomDialog.getContentView();


        ImageView delectbtn = (ImageView) dialogLayout.findViewById(R.id.delect_trifle_btn);

        ImageView img_trifle = (ImageView) dialogLayout.findViewById(R.id.img_trifle);
        TextView title_name_text = (TextView) dialogLayout.findViewById(R.id.title_name_text);
        TextView title_time_text = (TextView) dialogLayout.findViewById(R.id.title_time_text);

        Button btn_addtrifle = (Button) dialogLayout.findViewById(R.id.eidite_btn);

        Button btn_share = (Button) dialogLayout.findViewById(R.id.btn_share);

        LinearLayout trifle_menu = (LinearLayout) dialogLayout.findViewById(R.id.trifle_menu);


        delectbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(TrifleActivity.this);
                builder.setTitle("提示");
                builder.setMessage("是否删除该条记录");
                builder.setIcon(R.mipmap.ic_launcher);
                //设置内部是否点击
                builder.setCancelable(true);
                //设置正面按钮
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The confirm dialog closes before the request; this card stays open while
                        // the list behind it reloads on success.
                        dialog.dismiss();
                        DELECTLoverThing(loveThing.getLoverThingId());
                    }
                });
                //设置反面按钮
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //关闭dialog
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                //显示dialog
                alertDialog.show();

            }
        });


        title_name_text.setText(loveThing.getThingName());
        title_time_text.setText(loveThing.getCreateDT());

        // Uses the record photo URL from the list row, a different getter from the one the edit
        // sheet uses on the fetched record.
        getBitmap(loveThing.getLoverThingPhotoUrl(), img_trifle);


        // Editing needs the full record, so the card closes and EditeTriflePop opens only once
        // that fetch succeeds; on failure nothing opens.
        btn_addtrifle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomDialog.dismiss();
                getLoveThingListByThingId(loveThing.getLoverThingId());
            }
        });

        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomDialog.dismiss();

                // Renders the card's menu layout into a bitmap; a null result means nothing can be
                // shared, so the user just gets a retry toast.
                Bitmap bitmap = BitmapUtil.viewToImage(trifle_menu);

                if (bitmap != null)
                    MyImageshowShare(bitmap);
                else {
                    ToastUtils.showShort("出了点状况,请重新再试");
                }

            }
        });

    }


    /**
     * Shows the captured bitmap with three actions. Two of them send it to WeChat, to a chat or to
     * the timeline. The third writes it to the device gallery and leaves the sheet open.
     */
    public void MyImageshowShare(Bitmap uploadImage) {
        BottomDialog.Builder builder = new BottomDialog.Builder(this);
        builder.setContentView(R.layout.layout_pop_triflebershare);
        BottomDialog bottomDialog = builder.create();
        bottomDialog.show();
        View dialogLayout = bottomDialog.getContentView();
        LinearLayout PyqShare = (LinearLayout) dialogLayout.findViewById(R.id.share_pyq_btn);
        LinearLayout NormalShare = (LinearLayout) dialogLayout.findViewById(R.id.share_btn_wx);

        ImageView share_img = (ImageView) dialogLayout.findViewById(R.id.share_img);
        ImageView upload_share_img = (ImageView) dialogLayout.findViewById(R.id.upload_share_img);

        // Previews the same bitmap instance that the share and save actions use later.
        Glide.with(this).load(uploadImage).into(share_img);

        NormalShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // WxShare recycles the bitmap, so after either share action the sheet is dismissed
                // and the bitmap is not used again from here.
                WxShare(SendMessageToWX.Req.WXSceneSession, uploadImage);
                bottomDialog.dismiss();
            }
        });

        PyqShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WxShare(SendMessageToWX.Req.WXSceneTimeline, uploadImage);
                bottomDialog.dismiss();
            }
        });

        upload_share_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The millisecond suffix makes repeated saves produce distinct display names, for
                // example photocase followed by the current time in milliseconds.
                String displayName = "photocase" + System.currentTimeMillis();
                saveToDcim(uploadImage, displayName, TrifleActivity.this);
            }
        });

    }


    /**
     * Packs the bitmap as an image message plus a PNG thumbnail and sends it through the
     * registered API. flag picks the scene: WXSceneSession for a chat or WXSceneTimeline for the
     * timeline. A share-success event is reported as soon as the request is handed off.
     */
    public void WxShare(int flag, Bitmap uploadImage) {
        WXImageObject imageObj = new WXImageObject(uploadImage);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObj;

        // The thumbnail is scaled from the full bitmap before that bitmap is recycled on the next
        // line; the reverse order would read a recycled bitmap.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(uploadImage, THUMB_SIZE, THUMB_SIZE, true);
        uploadImage.recycle();
        // The encoded thumbnail bytes go into the message; at 150x150 this is the small preview
        // shown before the full image.
        msg.thumbData = bmpToByteArray(thumbBmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The SDK echoes the transaction string back in its response; the timestamp suffix keeps
        // each request's string distinct.
        req.transaction = buildTransaction("imgshareappdata");
        req.message = msg;
        req.scene = flag;
        wxAPI.sendReq(req);

        ApiUtils.report("SHARE_INVENTORY_SUCCESS");

    }

    /**
     * Appends the current millisecond count to the type, for example "imgshareappdata" plus the
     * digits; a null type yields the digits alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Encodes a bitmap as PNG bytes; PNG is lossless, so the quality value of 100 has no effect.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        return output.toByteArray();
    }


    /**
     * Fetches the full list with the shared device and user parameters. On a 200 response with
     * rows, it replaces loveThingList, creates or refreshes the adapter and recomputes the done
     * counter. An empty body, a non-200 code or zero rows leaves the screen unchanged. isref only
     * controls stopping the refresh spinner.
     */
    public void getLoveThingList(boolean isref) {
        Map<String, String> map = new HashMap<>();
        map.put("DeviceId", SPStaticUtils.getString("androidId"));
        map.put("UserId", SPStaticUtils.getString("UserId"));
        map.put("PkgName", AppUtils.getPackageName(this));
        map.put("AppVersion", AppUtils.getVersionCode(this) + "");
        map.put("WhereFrom", "APK");

        // Paging and time range are sent as empty strings, and the code treats whatever rows come
        // back as the whole list.
        map.put("PageIndex", "");
        map.put("PageSize", "");
        map.put("StartTime", "");
        map.put("EndTime", "");

        OkHttpUtils
                .get()
                .url("https://api.example/api/LoverThing/GetLoverThingViewModelList")
                .params(map)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("mrs", "============onError===========");
                        // The spinner is stopped on error as well, so a failed pull does not leave
                        // it spinning.
                        if (isref) {
                            mRefreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("mrs", "============onResponse===========" + response);
                        if (!TextUtils.isEmpty(response)) {
                            if (isref) {
                                mRefreshLayout.setRefreshing(false);
                            }
                            LoveThingModeBean loveThingBean = GsonUtils.fromJson(response, LoveThingModeBean.class);
                            if (loveThingBean != null) {
                                if (loveThingBean.getCode() == 200 && loveThingBean.getData() != null) {
                                    if (loveThingBean.getData().getRows() != null && loveThingBean.getData().getRows().size() > 0) {
                                        // The field is replaced by the new rows rather than
                                        // updated in place, so the filter lists built earlier
                                        // still refer to the old rows.
                                        loveThingList = loveThingBean.getData().getRows();

                                        // The first successful load creates and attaches the
                                        // adapter; later loads reuse it and force the "all"
                                        // filter, keeping mType, the adapter contents and the
                                        // label in agreement.
                                        if (ybjGridViewAdapter == null) {
                                            ybjGridViewAdapter = new YBJGridViewAdapter(TrifleActivity.this, loveThingList);
                                            gv_change.setAdapter(ybjGridViewAdapter);
                                        } else {
                                            mType = 0;
                                            ybjGridViewAdapter.updateDate(0, loveThingList);
                                            ybjGridViewAdapter.notifyDataSetChanged();
                                            select_text.setText("全部小事");
                                        }

                                        // The done count always comes from the full list, whatever
                                        // filter was active before.
                                        List<LoveThingModeBean.LoveThing> loveThinglistywc = new ArrayList<>();
                                        for (LoveThingModeBean.LoveThing loveThing : loveThingList) {
                                            if (loveThing.isHasLoverThing()) {
                                                loveThinglistywc.add(loveThing);
                                            }
                                        }
                                        // For example, 100 rows with 37 marked done give
                                        // "(37/100)" after the done label.
                                        user_loverthing_numtext.setText("已完成  (" + loveThinglistywc.size() + "/" + loveThingList.size() + ")");
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Fetches one record by its id and, on a 200 response with data, opens the edit sheet with it.
     * Errors and other codes only log, so the edit tap then appears to do nothing.
     */
    public void getLoveThingListByThingId(String loverId) {
        Map<String, String> map = new HashMap<>();
        map.put("DeviceId", SPStaticUtils.getString("androidId"));
        map.put("UserId", SPStaticUtils.getString("UserId"));
        map.put("PkgName", AppUtils.getPackageName(this));
        map.put("AppVersion", AppUtils.getVersionCode(this) + "");
        map.put("WhereFrom", "APK");

        map.put("LoverThingId", loverId);

        OkHttpUtils.get().
                url("https://api.example/api/LoverThing/GetLoverThing").params(map).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.d("mrs", "============onError===========");

            }

            @Override
            public void onResponse(String response, int id) {
                Log.d("mrs", "============onResponse===========" + response);
                if (!TextUtils.isEmpty(response)) {
                    LoveThingModeByIdBean loveThingBean = GsonUtils.fromJson(response, LoveThingModeByIdBean.class);
                    if (loveThingBean != null) {
                        if (loveThingBean.getCode() == 200 && loveThingBean.getData() != null) {
                            EditeTriflePop(loveThingBean.getData());
                        }
                    }
                }
            }
        });

    }

    /**
     * Compresses the picked image, posts it as a multipart file with the shared parameters, and on
     * a 200 response with data stores the returned URL in uploadImagePath. It then shows the local
     * image in the last-opened sheet's preview. A network error shows a retry toast; a non-200
     * response changes nothing.
     */
    public void UploadFile(String mUploadPhotoUrl) {
        Map<String, String> map = new HashMap<>();
        map.put("DeviceId", SPStaticUtils.getString("androidId"));
        map.put("UserId", SPStaticUtils.getString("UserId"));
        map.put("PkgName", AppUtils.getPackageName(this));
        map.put("AppVersion", AppUtils.getVersionCode(this) + "");
        map.put("WhereFrom", "APK");

        map.put("AttachmentType", "avatar");
        // BitmapUtil returns the path of a compressed copy; the original picked file is uploaded
        // only in that compressed form.
        File file = new File(BitmapUtil.compressImage(TrifleActivity.this, mUploadPhotoUrl));

        // The file goes under the form field named AttachmentType, with a millisecond-prefixed
        // file name so repeated uploads differ.
        OkHttpUtils.post()
                .addFile("AttachmentType", System.currentTimeMillis() + "trifle.png", file)
                .url("https://api.example/api/Attachment/UploadFile").params(map).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.d("mrs", "============UploadFile===========" + e.getMessage());
                ToastUtils.showShort("出了点状况,请重新再试");
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d("mrs", "============UploadFile===========" + response);
                if (!TextUtils.isEmpty(response)) {
                    UploadImageBean uploadImageBean = GsonUtils.fromJson(response, UploadImageBean.class);
                    if (uploadImageBean != null) {
                        if (uploadImageBean.getCode() == 200 && uploadImageBean.getData() != null) {
                            // The add and edit submit handlers read this URL; until this line
                            // runs, the add form refuses to submit.
                            uploadImagePath = uploadImageBean.getData().getUrl();
                            // The local file is displayed, not the server URL, so the preview
                            // needs no download.
                            Glide.with(TrifleActivity.this).load(mUploadPhotoUrl).into(select_photo_img);
                            noselect_img.setVisibility(View.GONE);
                            noselect_text.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

    }

    /**
     * Parses a millisecond count and formats it as yyyy-MM-dd in the device's default time zone;
     * for example "0" gives 1970-01-01 in a UTC zone. Input that is not a number throws
     * NumberFormatException.
     */
    public static String stampToDate(String s) {
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        //把字符串转为日期类型
        Long lt = new Long(s);
        Date date = new Date(lt);
        res = simpleDateFormat.format(date);
        return res;
    }


    /**
     * Request code that ties the picker's result back to onActivityResult.
     */
    public static final int REQ_CODE = 0x0003;

    /**
     * Starts the picker for exactly one image, with camera and video disabled. Its result comes
     * back through onActivityResult under REQ_CODE.
     */
    private void callUpSelecter() {
        ImagePicker.getInstance()
                .setTitle("选择图片")                          //设置标题
                .showCamera(false)                          //设置是否显示拍照按钮
                .showImage(true)                           //设置是否展示图片
                .showVideo(false)                           //设置是否展示视频
                .setSingleType(true)                       //设置图片视频不能同时选择
                .setMaxCount(1)                             //设置最大选择图片数目
                .setImageLoader(new GlideLoader())          //设置自定义图片加载器
                .start(this, REQ_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed: other request codes belong to other screens, and a cancelled
        // picker returns without RESULT_OK.
        if (requestCode == REQ_CODE && resultCode == RESULT_OK) {
            getVideoResult(data);
        }
    }

    /**
     * Takes the first path from the picker's "selectItems" extra and uploads it. A null intent, a
     * missing list or an empty list is ignored.
     */
    public void getVideoResult(Intent data) {

        if (data == null) {
            return;
        }
        List<String> list = data.getStringArrayListExtra("selectItems");

        if (list == null || list.size() <= 0)
            return;

        // setMaxCount(1) in callUpSelecter means at most one path is expected, so only index 0 is
        // used.
        String videoPath = list.get(0);

        UploadFile(videoPath);
    }

    /**
     * Posts a new record as a JSON body made of the shared parameters plus the thing and record
     * fields. On code 200 it reports success, dismisses the sheet and reloads the list. Any other
     * code or a network error reports failure and keeps the sheet open.
     */
    public void AddLoverThing(String systemThingId, String thingName, String photoUrl, String place, String thingDT, String description, BottomDialog bottomDialog) {
        Map<String, String> map = new HashMap<>();
        map.put("DeviceId", SPStaticUtils.getString("androidId"));
        map.put("UserId", SPStaticUtils.getString("UserId"));
        map.put("PkgName", AppUtils.getPackageName(this));
        map.put("AppVersion", AppUtils.getVersionCode(this) + "");
        map.put("WhereFrom", "APK");

        map.put("SystemThingId", systemThingId);
        map.put("ThingName", thingName);
        map.put("PhotoUrl", photoUrl);
        map.put("Place", place);
        map.put("ThingDT", thingDT);
        map.put("Description", description);


        // fastjson serializes the string map into a flat JSON object, and the request is sent with
        // a UTF-8 JSON content type.
        OkHttpUtils
                .postString()
                .url("https://api.example/api/LoverThing/AddLoverThing")
                .content(JSONObject.toJSONString(map))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("mrs", "============onError===========");
                        ApiUtils.report("ISSUE_INVENTORY_FAIL");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("mrs", "============onResponse===========" + response);
                        if (!TextUtils.isEmpty(response)) {
                            AddLoveThingBean loveThingBean = GsonUtils.fromJson(response, AddLoveThingBean.class);
                            if (loveThingBean != null) {
                                if (loveThingBean.getCode() == 200) {
                                    ApiUtils.report("ISSUE_INVENTORY_SUCCESS");
                                    ToastUtils.showShort("添加成功");

                                    if (bottomDialog != null) {
                                        bottomDialog.dismiss();
                                    }

                                    // Reloading moves the item into the done state on screen and
                                    // resets the filter to all.
                                    getLoveThingList(false);
                                } else {
                                    ApiUtils.report("ISSUE_INVENTORY_FAIL");
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Same flow as AddLoverThing against the update endpoint, with LoverThingId added so the
     * server knows which record to change. Errors and non-200 codes only log, with no toast or
     * failure report.
     */
    public void EditeLoverThing(String loverThingId, String systemThingId, String thingName, String photoUrl, String place, String thingDT, String description, BottomDialog bottomDialog) {
        Map<String, String> map = new HashMap<>();
        map.put("DeviceId", SPStaticUtils.getString("androidId"));
        map.put("UserId", SPStaticUtils.getString("UserId"));
        map.put("PkgName", AppUtils.getPackageName(this));
        map.put("AppVersion", AppUtils.getVersionCode(this) + "");
        map.put("WhereFrom", "APK");

        map.put("LoverThingId", loverThingId);
        map.put("SystemThingId", systemThingId);
        map.put("ThingName", thingName);
        map.put("PhotoUrl", photoUrl);
        map.put("Place", place);
        map.put("ThingDT", thingDT);
        map.put("Description", description);


        OkHttpUtils
                .postString()
                .url("https://api.example/api/LoverThing/UpdateLoverThing")
                .content(JSONObject.toJSONString(map))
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
                            AddLoveThingBean loveThingBean = GsonUtils.fromJson(response, AddLoveThingBean.class);
                            if (loveThingBean != null) {
                                if (loveThingBean.getCode() == 200) {
                                    ToastUtils.showShort("修改成功");
                                    // The list reload is started before the sheet is dismissed;
                                    // both happen only after a 200 response.
                                    getLoveThingList(false);
                                    if (bottomDialog != null) {
                                        bottomDialog.dismiss();
                                    }
                                }
                            }
                        }
                    }
                });

    }


    /**
     * Deletes a record by id. On a 200 response it shows a toast and reloads the list, so the item
     * goes back to not done. Other outcomes only log.
     */
    public void DELECTLoverThing(String loverId) {
        Map<String, String> map = new HashMap<>();
        map.put("DeviceId", SPStaticUtils.getString("androidId"));
        map.put("UserId", SPStaticUtils.getString("UserId"));
        map.put("PkgName", AppUtils.getPackageName(this));
        map.put("AppVersion", AppUtils.getVersionCode(this) + "");
        map.put("WhereFrom", "APK");
        map.put("LoverThingId", loverId);

        OkHttpUtils
                .postString()
                .url("https://api.example/api/LoverThing/DeleteLoverThing")
                .content(JSONObject.toJSONString(map))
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
                            AddLoveThingBean loveThingBean = GsonUtils.fromJson(response, AddLoveThingBean.class);
                            if (loveThingBean != null) {
                                if (loveThingBean.getCode() == 200) {
                                    ToastUtils.showShort("删除成功");
                                    getLoveThingList(false);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Downloads an image into the external cache directory under a millisecond-named file. The
     * file is rewritten, without the 26-byte marker prefix when one is present, and then loaded
     * into the given view with Glide. Download errors only log, and an empty file is left
     * untouched.
     */
    public void getBitmap(String url, ImageView imageView) {
        // The download directory itself is named .nomedia, inside the app's external cache folder.
        String downloadDir = getExternalCacheDir() + "/.nomedia";
        OkHttpUtils.get().url(url).build().execute(new FileCallBack(downloadDir, System.currentTimeMillis() + "ByLoveThing.png_") {

            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("mrs", "onError :" + e.getMessage());
            }

            @Override
            public void onResponse(File response, int id) {
                Log.e("mrs", "onResponse :" + response.getAbsolutePath());

                if (response != null && !TextUtils.isEmpty(response.getAbsolutePath())) {

                    try {

                        // The whole file is read into memory first, because the FileOutputStream
                        // opened below truncates it.
                        byte[] bytes = BitmapUtil.InputStream2ByteArray(response.getAbsolutePath());
                        if (bytes == null || bytes.length <= 0) {
                            return;
                        }
                        // Opening this stream empties the file, so from here the only copy of the
                        // content is the bytes array.
                        FileOutputStream fos = new FileOutputStream(response);

                        //截取用于验证的byte[]
                        byte[] isAvailable = new byte[26];
                        // Copies up to 26 bytes. A file shorter than that leaves trailing zero
                        // bytes, so the comparison below fails and the file is written back
                        // unchanged.
                        for (int i = 0; i < 26 && i < bytes.length; i++) {
                            isAvailable[i] = bytes[i];
                        }

                        // The marker string is exactly 26 characters long. When the file starts
                        // with it, only the bytes after it are written back; for example, a
                        // 1026-byte file becomes 1000 bytes.
                        if ("snmi.attachment.end.append".equals(new String(isAvailable))) {
                            fos.write(bytes, 26, bytes.length - 26);
                        } else {
                            fos.write(bytes);
                        }
                        fos.flush();
                        fos.close();
                        // Glide loads from the rewritten path, so it decodes the file without the
                        // marker.
                        Glide.with(TrifleActivity.this).load(response.getAbsolutePath()).into(imageView);

                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastUtils.showShort("出了点状况,请重新再试");
                    }
                }


            }

        });
    }


    /**
     * 保存图片到相册
     */
    public static boolean saveToDcim(Bitmap bmp, String displayName, Context context) {

        // Inserts a JPEG entry into the shared image collection, writes the bitmap at quality 100
        // into it and broadcasts a media scan. It returns true on success. Any exception while
        // writing shows a failure toast and returns false.
        ContentResolver resolver = context.getContentResolver();

        Uri imageCollection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        ContentValues imageDetails = new ContentValues();
        imageDetails.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
        imageDetails.put(MediaStore.Images.Media.DESCRIPTION, displayName);
        // From Android 10 on, the folder is given as a relative path under DCIM, and MediaStore
        // chooses the final location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 适配Android 10
            imageDetails.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/PhotoCase");
        } else {
            // Before Android 10, the entry instead names an absolute file in the app's external
            // files directory, with a .JPEG extension.
            imageDetails.put(MediaStore.Images.Media.DATA, context.getExternalFilesDir("").getAbsolutePath() + "/" + displayName + ".JPEG");
        }
        imageDetails.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        // The returned Uri is where the bytes are written; every later step uses it.
        Uri imageUri =
                resolver.insert(imageCollection, imageDetails);


        OutputStream outputStream = null;
        try {
            // Compression, flush and close all happen inside this try, so a failure at any of them
            // ends in the failure toast and false.
            outputStream = context.getContentResolver().openOutputStream(imageUri);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
            return false;
        }

        // The scan broadcast runs only after a successful write, asking the system to index the
        // new entry.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(imageUri);
        context.sendBroadcast(mediaScanIntent);//发送广播通知系统去扫描

        return true;
    }

}
