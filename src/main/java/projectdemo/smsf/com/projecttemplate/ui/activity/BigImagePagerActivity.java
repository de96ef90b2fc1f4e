/*
 * Shows a list of image URLs as a swipeable full-screen gallery with a row of position dots.
 * startImagePagerActivity stores the load mode in a static flag and passes the URLs and starting
 * index through the Intent. onCreate reads both, builds ImageAdapter and the dots, and a page
 * listener keeps the selected dot in step with the current page. Each page either hands its URL
 * straight to Glide or, through getBitmap, downloads the file, drops a leading marker if present,
 * and has Glide load the local copy. Tapping a photo or pressing back closes the screen with a
 * fade.
 */
package projectdemo.smsf.com.projecttemplate.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import projectdemo.smsf.com.projecttemplate.R;
import projectdemo.smsf.com.projecttemplate.utils.BitmapUtil;
import projectdemo.smsf.com.projecttemplate.view.ViewPagerFixed;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class BigImagePagerActivity extends AppCompatActivity {
	private LinearLayout guideGroup;
	/**
	 * One dot view per URL, in page order, so the page listener can select dot i for page i;
	 * filled by addGuideView.
	 */
	private List<View> guideViewList = new ArrayList<View>();
	public static final String INTENT_POSITION = "position";
	public  static final String INTENT_IMGURLS = "imgurls";
	/**
	 * Static, so it is shared by every instance and must be set by startImagePagerActivity before
	 * the Intent is delivered; onCreate only reads it. True makes pages load the URL through Glide
	 * directly, false routes them through getBitmap.
	 */
	private static boolean isAddOrEd;

	public static void startImagePagerActivity(Activity context, List<String> imgUrls, int position,boolean isaddOrEd) {
		isAddOrEd = isaddOrEd;
		Intent intent = new Intent(context, BigImagePagerActivity.class);
		// The URLs are copied into an ArrayList because putStringArrayListExtra only accepts that
		// type.
		intent.putStringArrayListExtra(INTENT_IMGURLS, new ArrayList<String>(imgUrls));
		intent.putExtra(INTENT_POSITION, position);
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_image_pager);
		ViewPager mPager = (ViewPagerFixed) findViewById(R.id.pager);
		guideGroup = findViewById(R.id.guideGroup);
		// Defaults to the first page when the caller supplied no position.
		int pagerPosition = getIntent().getIntExtra(INTENT_POSITION, 0);
		ArrayList<String> urls = getIntent().getStringArrayListExtra(INTENT_IMGURLS);
		ImageAdapter mAdapter = new ImageAdapter(this);
		mAdapter.setDatas(urls,isAddOrEd);
		mPager.setAdapter(mAdapter);
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}

			@Override
			public void onPageSelected(int position) {
				// Selects the dot whose index matches position and clears the rest: for page 2 of
				// 4, dots 0, 1 and 3 are cleared and dot 2 is set.
				for (int i = 0; i < guideViewList.size(); i++) {
					guideViewList.get(i).setSelected(i == position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});
		// If this fires onPageSelected, guideViewList is still empty and the loop does nothing,
		// which is why addGuideView marks the starting dot itself.
		mPager.setCurrentItem(pagerPosition);

		addGuideView(guideGroup, pagerPosition, urls);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			// Returning true consumes the back key, so the superclass handling is skipped and only
			// this finish and fade run.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 添加引导页的点
	 */
	private void addGuideView(LinearLayout guideGroup, int currentPosition, ArrayList<String> strings) {
		// A null or empty list adds no dots.
		if (strings != null) {
			if (strings.size() > 0) {
				guideViewList.clear();
				for (int i = 0; i < strings.size(); i++) {
					View guideView = new View(this);
					guideView.setBackgroundResource(R.drawable.selector_guide_bg);
					guideView.setSelected(i == currentPosition);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getResources()
							.getDimensionPixelSize(R.dimen.gudieview_width), getResources().getDimensionPixelSize(R
							.dimen.gudieview_heigh));
					// A 10 px left margin, in raw pixels rather than dp, spaces the dots.
					layoutParams.setMargins(10,0,0,0);
					guideGroup.addView(guideView,layoutParams);
					guideViewList.add(guideView);
				}
			}
		}
	}

	/**
	 * Builds one page per URL on demand; the inflated page view itself is the key object ViewPager
	 * tracks, which is why isViewFromObject compares the view with that object.
	 */
	private class ImageAdapter extends PagerAdapter {

		private List<String> datas = new ArrayList<String>();
		private boolean mIsAddOrEd;
		private Context context;
		private LayoutInflater inflater;

		public ImageAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		public void setDatas(List<String> datas, boolean isAddOrEd) {
			this.mIsAddOrEd = isAddOrEd;
			// A null list keeps the empty list from the field initializer, so getCount returns 0
			// instead of failing.
			if (datas != null){
				this.datas = datas;
			}
		}

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, container, false);
			if (imageLayout != null) {
				final PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image_pthoto);
				imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
					@Override
					public void onPhotoTap(View view, float v, float v1) {
						finish();
						overridePendingTransition(R.anim.act_fade_in_center, R.anim.act_fade_out_center);
					}
				});
				// A spinner is laid over each page and hidden by whichever load path finishes or
				// fails.
				final ProgressBar loading = new ProgressBar(context);
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams
						.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.gravity = Gravity.CENTER;
				// The cast below requires the root of item_pager_image to be a FrameLayout; the
				// CENTER gravity set above only takes effect inside one.
				loading.setLayoutParams(layoutParams);
				((FrameLayout) imageLayout).addView(loading);
				final String imgUrl = datas.get(position);
				loading.setVisibility(View.VISIBLE);
				if (mIsAddOrEd){
					// thumbnail(0.1f) first shows a copy at a tenth of the full size. Both
					// callbacks return false, so Glide still delivers the image or error drawable
					// to the PhotoView after the spinner is hidden.
					Glide.with(context).load(imgUrl).thumbnail(0.1f).listener(new RequestListener<Drawable>() {
						@Override
						public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
							loading.setVisibility(View.GONE);
							return false;
						}

						@Override
						public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
							loading.setVisibility(View.GONE);
							return false;
						}
					}).into(imageView);
				}else {
					getBitmap(imgUrl,imageView,loading,context);
				}

				// The page must be attached to the container before it is returned as the key
				// object.
				container.addView(imageLayout, 0);

			}
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null here, with restoreState doing nothing, means no adapter state
			// survives recreation; pages are rebuilt from the Intent data.
			return null;
		}
	}

	/**
	 * Downloads into "/.nomedia" under the external cache dir. The file name starts with
	 * System.nanoTime(), so separate downloads, even of pages bound together, get separate files.
	 * On error the spinner is hidden. Nothing is loaded once the viewer is destroyed.
	 */
	public void getBitmap(String imgUrl, final ImageView imageView, final ProgressBar loading,final Context context) {
		String targetFolder = getExternalCacheDir() + "/.nomedia";
		OkHttpUtils.get().url(imgUrl).build().execute(new FileCallBack(targetFolder, System.nanoTime() + "ByLoveThing.png_" ) {
			@Override
			public void onError(Call call, Exception e, int id) {
				Log.e("mrs","onError :" + e.getMessage());
				loading.setVisibility(View.GONE);
			}

			@Override
			public void onResponse(File response, int id) {
				//下载完成进行相关逻辑操作
				if (isDestroyed()) return;
				Log.e("mrs","onResponse :" + response.getAbsolutePath());
				if (response != null && !TextUtils.isEmpty(response.getAbsolutePath())){
					try {
						byte[] bytes = BitmapUtil.InputStream2ByteArray(response.getAbsolutePath());
						// An empty or unreadable file skips both the rewrite and the Glide load.
						if (bytes != null && bytes.length > 0) {
							// Opening the stream truncates the file, which is why its content was
							// read into bytes first; the file is then rewritten in place.
							FileOutputStream fos = new FileOutputStream(response);
							// strip the leading marker from the downloaded file if present
							final int END_MARK_LENGTH = "snmi.attachment.end.append".length();
							// endTag holds the first 26 bytes, the marker's length; a shorter file
							// leaves the tail as zero bytes, so the comparison fails and the file
							// is written back unchanged.
							byte[] endTag = new byte[END_MARK_LENGTH];
							for (int i = 0; i < END_MARK_LENGTH && i < bytes.length; ++i) {
								endTag[i] = bytes[i];
							}

							if ("snmi.attachment.end.append".equals(new String(endTag))) {
								// Writes everything after the marker: a 1,026-byte file that
								// starts with it is rewritten as its last 1,000 bytes.
								fos.write(bytes, END_MARK_LENGTH, bytes.length - END_MARK_LENGTH);
							} else {
								fos.write(bytes);
							}
							fos.flush();
							fos.close();


							// Glide loads the local path rather than the URL, so the rewritten
							// copy is what is shown.
							Glide.with(context).load(response.getAbsolutePath()).thumbnail(0.1f).listener(new RequestListener<Drawable>() {
								@Override
								public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
									loading.setVisibility(View.GONE);
									return false;
								}

								@Override
								public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
									loading.setVisibility(View.GONE);
									return false;
								}
							}).into(imageView);
						}

					} catch (IOException e) {
						// A read or write failure hides the spinner and leaves the page without an
						// image.
						e.printStackTrace();
						loading.setVisibility(View.GONE);
					}
				}
			}

		});
	}

}
