/*
 * Lists the user's diary entries fetched from a remote API under a header with avatars, names and
 * a day count. initData starts two independent requests, GetMyPageInfo for the header and
 * getLoveThingList for the list, and each callback updates only its own views. getLoveThingList
 * swaps between the list and an empty-state view and rebuilds the adapter on every successful
 * load, wiring its delete and edit callbacks. Deleting goes through a confirmation dialog and then
 * DELECTLoverRecord, which reloads the list on success; returning from the add or edit screen also
 * reloads it.
 */
package projectdemo.smsf.com.projecttemplate.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.jalbedor.baselibrary.utils.ApiUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

import projectdemo.smsf.com.projecttemplate.R;
import projectdemo.smsf.com.projecttemplate.adapter.GridViewAdapter;
import projectdemo.smsf.com.projecttemplate.base.BaseActivity;
import projectdemo.smsf.com.projecttemplate.bean.DiaryBean;
import projectdemo.smsf.com.projecttemplate.bean.love.AddLoveThingBean;
import projectdemo.smsf.com.projecttemplate.bean.love.LoveRecordModeBean;
import projectdemo.smsf.com.projecttemplate.bean.love.LoveUserInfoBean;
import projectdemo.smsf.com.projecttemplate.utils.AppUtils;
import projectdemo.smsf.com.projecttemplate.utils.StatusBarUtil;
import projectdemo.smsf.com.projecttemplate.view.PullListView;

public class DiaryListActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_back;
	private TextView toolbar_title;
	private ImageView add_diary_btn;
	private PullListView plvData;
	private List<DiaryBean> pageBeans = new ArrayList<>();
	private GridViewAdapter gridViewAdapter;
	private LinearLayout default_menu;
	private ImageView user_img;
	private ImageView userlyb_img;
	private TextView user_title_name;
	private TextView userlove_time_text;
	/**
	 * Rows from the latest successful load. It is replaced only when rows are non-empty, and
	 * always together with creating gridViewAdapter, so a non-empty list means the adapter exists.
	 */
	private List<LoveRecordModeBean.LoveRecord> loveRecordModeBeans = new ArrayList<>();

	@Override
	public int getLayoutId() {
		StatusBarUtil.transparencyBar(this);
		StatusBarUtil.StatusBarLightMode(this);
		return R.layout.activity_diarylist;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		iv_back = findViewById(R.id.iv_back);
		toolbar_title = findViewById(R.id.toolbar_title);
		add_diary_btn = findViewById(R.id.add_diary_btn);
		plvData = findViewById(R.id.pull_list);
		default_menu = findViewById(R.id.default_menu);
		user_img = findViewById(R.id.user_img);
		userlyb_img = findViewById(R.id.userlyb_img);
		user_title_name = findViewById(R.id.user_title_name);
		userlove_time_text = findViewById(R.id.userlove_time_text);

	}

	@Override
	protected void initData() {
		ApiUtils.report("DIARY_CLICK");

		GetMyPageInfo();
		getLoveThingList();
		toolbar_title.setText("日记清单");

		plvData.setOnRefreshListener(new PullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// getData calls getCount on gridViewAdapter, which exists only once rows have been
				// loaded, so it runs only when records are present; the list itself is reloaded
				// either way.
				if (loveRecordModeBeans != null) {
					if (loveRecordModeBeans.size() > 0) {
						getData(true, gridViewAdapter, plvData);
					}
				}
				getLoveThingList();
			}
		});
		plvData.setOnGetMoreListener(new PullListView.OnGetMoreListener() {
			@Override
			public void onGetMore() {
			}
		});
	}

	@Override
	protected void initListener() {
		iv_back.setOnClickListener(this);
		add_diary_btn.setOnClickListener(this);
		default_menu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.add_diary_btn:
			case R.id.default_menu:
				Intent intent = new Intent(DiaryListActivity.this, AddDiaryActivity.class);
				// Both buttons open AddDiaryActivity with request code 10030, the same code the
				// edit path uses, and onActivityResult does not tell them apart.
				startActivityForResult(intent, 10030);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads for any request and result code, including a cancelled add or edit.
		getLoveThingList();
	}

	/**
	 * After a 2-second delay, on the thread of the Looper the new Handler binds to (the caller's),
	 * clears pageBeans on refresh, appends five placeholder DiaryBean objects, notifies the
	 * adapter and ends both pull indicators.
	 */
	public void getData(final boolean isRefresh, final GridViewAdapter gridViewAdapter, final PullListView plvData) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isRefresh) {
					pageBeans.clear();
				}
				int count = gridViewAdapter.getCount();
				// Always adds five beans; count only sets the bounds, so with count 3, i runs from
				// 3 to 7.
				for (int i = count; i < count + 5; i++) {
					DiaryBean bean = new DiaryBean();
					pageBeans.add(bean);
				}
				// Uses the field rather than the parameter; from onRefresh both refer to the same
				// adapter.
				DiaryListActivity.this.gridViewAdapter.notifyDataSetChanged();
				plvData.refreshComplete();    //下拉刷新完成
				plvData.getMoreComplete();    //上拉加载完成
			}
		}, 2000);
	}


	//获取日记清单
	public void getLoveThingList() {

		HashMap<String, String> map = new HashMap<>();
		map.put("DeviceId", SPStaticUtils.getString("androidId"));
		map.put("UserId", SPStaticUtils.getString("UserId"));
		map.put("PkgName", AppUtils.getPackageName(this));
		map.put("AppVersion", AppUtils.getVersionCode(this) + "");
		map.put("WhereFrom", "APK");
		// Sends the same identity fields as the other requests, read from SPStaticUtils, and asks
		// only for page 1 of size 10 with an empty time range.
		map.put("PageIndex", "1");
		map.put("PageSize", "10");
		map.put("StartTime", "");
		map.put("EndTime", "");

		GetBuilder builder = OkHttpUtils.get().url("https://love-api.example/api/LoverRecord/GetLoverRecordList");
		builder.params(map).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						// A network failure only shows a toast; the current list and its
						// visibility stay as they were.
						Log.d("mrs", "============onError===========");
						ToastUtils.showShort("出了点状况,请重新再试");
					}

					@Override
					public void onResponse(String response, int id) {
						Log.d("mrs", "============onResponse===========" + response);
						// An empty body or a null bean leaves the screen unchanged.
						if (!TextUtils.isEmpty(response)) {
							LoveRecordModeBean bean = GsonUtils.fromJson(response, LoveRecordModeBean.class);
							if (bean != null) {
								if (bean.getCode() == 200 && bean.getData() != null) {
									if (bean.getData().getRows() != null && bean.getData().getRows().size() > 0) {
										default_menu.setVisibility(View.GONE);
										plvData.setVisibility(View.VISIBLE);


										loveRecordModeBeans = bean.getData().getRows();

										// A new adapter is created and set on every load instead
										// of updating the old one, so the listener below is
										// attached to each new instance.
										gridViewAdapter = new GridViewAdapter(DiaryListActivity.this, loveRecordModeBeans);
										plvData.setAdapter(gridViewAdapter);

										gridViewAdapter.setOnClickLinter(new GridViewAdapter.onClickLinter() {
											@Override
											public void onDelect(String loverRecordId) {
												// Deletion goes through the confirmation dialog
												// first.
												delectLoveRecord(loverRecordId);
											}

											@Override
											public void onEdite(LoveRecordModeBean.LoveRecord loveRecord) {
												// 修改
												Intent intent = new Intent(DiaryListActivity.this, EditeDiaryActivity.class);
												Bundle bundle = new Bundle();
												bundle.putSerializable("diaryBean", loveRecord);
												intent.putExtras(bundle);
												// Reuses request code 10030 so that onActivityResult
												// reloads the list after editing.
												startActivityForResult(intent, 10030);
											}
										});
									} else {
										// A successful response with zero rows shows the
										// empty-state view, which opens AddDiaryActivity when
										// tapped.
										plvData.setVisibility(View.GONE);
										default_menu.setVisibility(View.VISIBLE);
									}


								} else {
									// A non-200 code or missing data is shown the same way as an
									// empty list.
									plvData.setVisibility(View.GONE);
									default_menu.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				});
	}


	//删除日记
	public void delectLoveRecord(final String LoverRecordId) {

		// Only asks for confirmation; the delete request is sent from the positive button.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否删除该条日记");
		builder.setIcon(R.mipmap.ic_launcher);
		// Back or a tap outside dismisses the dialog without deleting.
		builder.setCancelable(true);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DELECTLoverRecord(LoverRecordId);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();


	}

	/**
	 * Sends the identity fields plus the record id as a JSON body, whereas the GET requests in
	 * this class send theirs as query parameters.
	 */
	public void DELECTLoverRecord(String LoverRecordId) {
		HashMap<String, String> map = new HashMap<>();
		map.put("DeviceId", SPStaticUtils.getString("androidId"));
		map.put("UserId", SPStaticUtils.getString("UserId"));
		map.put("PkgName", AppUtils.getPackageName(this));
		map.put("AppVersion", AppUtils.getVersionCode(this) + "");
		map.put("WhereFrom", "APK");
		map.put("LoverRecordId", LoverRecordId);

		OkHttpUtils.postString()
				.url("https://love-api.example/api/LoverRecord/DeleteLoverRecord")
				.content(JSONObject.toJSONString(map))
				.mediaType(MediaType.parse("application/json; charset=utf-8"))
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						Log.d("mrs", "============onError===========");
						ToastUtils.showShort("删除失败,请重新再试");
					}

					@Override
					public void onResponse(String response, int id) {
						Log.d("mrs", "============onResponse===========" + response);
						if (!TextUtils.isEmpty(response)) {
							// Only the code field of the parsed bean is checked.
							AddLoveThingBean bean = GsonUtils.fromJson(response, AddLoveThingBean.class);
							if (bean != null) {
								if (bean.getCode() == 200) {
									ToastUtils.showShort("删除成功");
									// A successful delete reloads page 1 so the removed entry
									// disappears from the list.
									getLoveThingList();
								} else {
									ToastUtils.showShort("删除失败,请重新再试");
								}
							}
						}
					}
				});
	}


	//获取用户的数据
	public void GetMyPageInfo() {

		HashMap<String, String> map = new HashMap<>();
		map.put("DeviceId", SPStaticUtils.getString("androidId"));
		map.put("UserId", SPStaticUtils.getString("UserId"));
		map.put("PkgName", AppUtils.getPackageName(this));
		map.put("AppVersion", AppUtils.getVersionCode(this) + "");
		map.put("WhereFrom", "APK");

		GetBuilder builder = OkHttpUtils.get().url("https://love-api.example/api/LoverInfo/GetMyPageInfo");
		builder.params(map).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						Log.d("mrs", "============onError===========");
						ToastUtils.showShort("出了点状况,请重新再试");
					}

					@Override
					public void onResponse(String response, int id) {

						Log.d("mrs", "============onResponse===========" + response);
						if (!TextUtils.isEmpty(response)) {
							LoveUserInfoBean loveUserInfoBean = GsonUtils.fromJson(response, LoveUserInfoBean.class);
							// The header changes only for code 200 with data; otherwise it keeps
							// what it showed.
							if (loveUserInfoBean != null && loveUserInfoBean.getCode() == 200) {
								if (loveUserInfoBean.getData() != null) {
									if (!loveUserInfoBean.getData().isHasLover()) {  //无情侣
										// Stores the pairing state in SPStaticUtils; without a
										// partner the day count runs from the user's own creation
										// time.
										SPStaticUtils.put("isHasLover", false);
										userlyb_img.setVisibility(View.GONE);
										between_days(loveUserInfoBean.getData().getServerDT(), loveUserInfoBean.getData().getMyCreateDT());
										if (!TextUtils.isEmpty(loveUserInfoBean.getData().getMyNickName())) {
											user_title_name.setText(loveUserInfoBean.getData().getMyNickName());
										}
									} else {  //有伴侣

										SPStaticUtils.put("isHasLover", true);
										// With a partner the count runs from LoverDT, which is
										// also stored as loveDt.
										SPStaticUtils.put("loveDt", loveUserInfoBean.getData().getLoverDT());
										between_days(loveUserInfoBean.getData().getServerDT(), loveUserInfoBean.getData().getLoverDT());

										userlyb_img.setVisibility(View.VISIBLE);
										if (!TextUtils.isEmpty(loveUserInfoBean.getData().getMyAvatarUrl())) {
											SPStaticUtils.put("myUserImageUrl", loveUserInfoBean.getData().getMyAvatarUrl());
											Glide.with(DiaryListActivity.this).load(loveUserInfoBean.getData().getMyAvatarUrl()).into(user_img);
										}

										if (!TextUtils.isEmpty(loveUserInfoBean.getData().getLoverAvatarUrl())) {
											// The lover's avatar is kept under its own key, so
											// "myUserImageUrl" stays the user's own.
											SPStaticUtils.put("loverUserImageUrl", loveUserInfoBean.getData().getLoverAvatarUrl());
											Glide.with(DiaryListActivity.this).load(loveUserInfoBean.getData().getLoverAvatarUrl()).into(userlyb_img);
										}
										if (!TextUtils.isEmpty(loveUserInfoBean.getData().getMyNickName())) {
											// The title becomes both nicknames joined by a heart,
											// but only when the user's own nickname is non-empty.
											user_title_name.setText(loveUserInfoBean.getData().getMyNickName() + " ♥ " + loveUserInfoBean.getData().getLoverNickName());
										}
									}

								}
							}
						}
					}
				});
	}


	//计算两个日期之间的差值（按天计算）
	public void between_days(String endTime, String startTime) {
		// Both strings must match yyyy-MM-dd HH:mm:ss; on a ParseException the trace is printed
		// and the day text is left unchanged.
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date1 = null;
		Date date2 = null;
		try {
			date1 = myFormatter.parse(endTime);
			date2 = myFormatter.parse(startTime);
			long diff = date1.getTime() - date2.getTime();
			// Whole days, truncated toward zero: an end 8.5 days after the start is 734,400,000
			// ms, and dividing by 86,400,000 gives 8. An end earlier than the start gives a
			// negative count.
			long day = diff / (24 * 60 * 60 * 1000);
			Log.d("mrs", "=========day========" + day);
			userlove_time_text.setText(day + "天");
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}


}
