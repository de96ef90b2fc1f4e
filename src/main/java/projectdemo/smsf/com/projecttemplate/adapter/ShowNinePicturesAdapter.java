/*
 * Fills a grid with images downloaded from a list of URLs, and opens a full-screen pager when a
 * cell is tapped. getView binds each cell and passes its URL to getBitmap. getBitmap downloads the
 * file into the external cache, rewrites the file without a 26-byte marker prefix when one is
 * present, and shows it through ImageLoaderUtils. Cells are recycled while downloads are still
 * running, so each ImageView is tagged with its URL, and a finished download is shown only if the
 * tag still matches.
 */
package projectdemo.smsf.com.projecttemplate.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.blankj.utilcode.util.CloseUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;

import projectdemo.smsf.com.projecttemplate.R;
import projectdemo.smsf.com.projecttemplate.ui.activity.BigImagePagerActivity;
import projectdemo.smsf.com.projecttemplate.utils.BitmapUtil;
import projectdemo.smsf.com.projecttemplate.utils.ImageLoaderUtils;

public class ShowNinePicturesAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> imgPath;
	private static int fileSeq;// 同一毫秒内的多个下载靠它区分文件名

	/**
	 * Keeps the caller's list itself rather than a copy. The context must be an Activity, because
	 * the click handler casts it.
	 */
	public ShowNinePicturesAdapter(Context context, List<String> photoUrlList) {
		this.mContext = context;
		this.imgPath = photoUrlList;

	}

	@Override
	public int getCount() {
		return imgPath.size();
	}

	@Override
	public Object getItem(int i) {
		return imgPath.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.show_item_grid_photo,null,false);
			holder.imageView = (ImageView) convertView.findViewById(R.id.img_photo);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final String url = imgPath.get(position);
		//加密后的图片进行转码
		getBitmap(url,holder.imageView);
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blank URLs are ignored on tap. Otherwise the pager gets the whole list and the
				// tapped position.
				if (!TextUtils.isEmpty(url))
					BigImagePagerActivity.startImagePagerActivity((Activity) mContext, imgPath, position, false);
			}
		});
		return convertView;
	}

	public void getBitmap(final String url, final ImageView imgView) {
		// 记下格子当前要显示的图片，下载完成时格子已被复用则不再显示
		imgView.setTag(R.id.img_photo, url);
		String dirPath = mContext.getExternalCacheDir() + "/.nomedia";  //将文件保存到私有目录(隐藏文件)
		// The file name comes from the current millisecond and a running count, with the file kept
		// in the external cache under ".nomedia".
		OkHttpUtils.get().url(url).build().execute(new FileCallBack(dirPath, System.currentTimeMillis() + "_" + fileSeq++ + "ByLoveThing.png_") {
			@Override
			public void onError(Call call, Exception e, int id) {
				Log.e("mrs", "onError :" + e.getMessage());
			}

			@Override
			public void onResponse(File response, int id) {
				Log.e("mrs", "onResponse :" + response.getAbsolutePath());
				if (response != null && !TextUtils.isEmpty(response.getAbsolutePath())) {
					FileOutputStream fos = null;
					try {
						byte[] data = BitmapUtil.InputStream2ByteArray(response.getAbsolutePath());
						if (data != null && data.length > 0) {
							// Opening this stream truncates the file, so the whole download must
							// already be in data before this line.
							fos = new FileOutputStream(response);
							// 前26字节为附加标记时去掉该标记
							byte[] resBytes = new byte[26];
							// At most 26 bytes are copied. A shorter file leaves zeros in the
							// tail, so it never matches the marker and is written back unchanged.
							// For example, a 1000-byte file that starts with the marker is
							// rewritten as its last 974 bytes.
							for (int i = 0; i < resBytes.length && i < data.length; i++) {
								resBytes[i] = data[i];
							}
							String retStr = new String(resBytes);
							if ("snmi.attachment.end.append".equals(retStr)) {
								fos.write(data, 26, data.length - 26);
							} else {
								fos.write(data);
							}
							fos.flush();
							fos.close();
							if (url.equals(imgView.getTag(R.id.img_photo))) {
								ImageLoaderUtils.display(mContext,imgView,response.getAbsolutePath());
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
						// If reading or writing fails, the stream is closed quietly and the cell
						// gets no image.
						CloseUtils.closeIOQuietly(fos);
					}
				}
			}
		});
	}

	private class ViewHolder {
		ImageView imageView;
	}
}
