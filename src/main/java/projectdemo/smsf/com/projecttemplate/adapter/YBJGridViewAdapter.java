/*
 * Shows a grid of items, each with a title and a picture. getView sets the title from
 * getThingName. When getLoverThingPhotoUrl is non-empty, getView passes it to getBitmap. getBitmap
 * downloads the file into the external cache, rewrites the file without a 26-byte marker prefix
 * when one is present, and loads it with Glide only if the cell's tag still holds that URL.
 * Otherwise getPhotoUrl is loaded straight into the cell with Glide. updateDate swaps in a new
 * list and redraws the grid.
 */
package projectdemo.smsf.com.projecttemplate.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.CloseUtils;
import com.bumptech.glide.Glide;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;

import projectdemo.smsf.com.projecttemplate.R;
import projectdemo.smsf.com.projecttemplate.bean.love.LoveThingModeBean;
import projectdemo.smsf.com.projecttemplate.utils.BitmapUtil;

public class YBJGridViewAdapter extends BaseAdapter {
        private List<LoveThingModeBean.LoveThing> pageBeanList;
        private Context context;
        private int mType=1;

        /**
         * Holds the caller's list reference; updateDate can replace it later.
         */
        public YBJGridViewAdapter(Context context, List<LoveThingModeBean.LoveThing> pageBeanLists) {
            this.pageBeanList = pageBeanLists;
            this.context = context;
        }

        @Override
        public int getCount() {
            return pageBeanList.size();
        }

        @Override
        public Object getItem(int i) {
            return pageBeanList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            YBJGridViewAdapter.ViewHolder holder;
            if (view == null) {
                // A row is inflated only when no recycled view is given. Recycled rows reuse the
                // holder stored in their tag, so findViewById is not called again.
                view = View.inflate(context, R.layout.trifle_list_item, null);
                holder = new YBJGridViewAdapter.ViewHolder();
                holder.userImg= (ImageView) view.findViewById(R.id.top_img);
                holder.titleName= (TextView) view.findViewById(R.id.title_name);
                view.setTag(holder);
            } else {
                holder = (YBJGridViewAdapter.ViewHolder) view.getTag();
            }
            LoveThingModeBean.LoveThing pageBean = pageBeanList.get(i);
            holder.titleName.setText(pageBean.getThingName());
            // The two branches are exclusive: the downloaded image is used when its URL is set,
            // and getPhotoUrl is only the fallback.
            if (!TextUtils.isEmpty(pageBean.getLoverThingPhotoUrl())) {
                //进行解密再展示最终图片Url是:getLoverThingPhotoUrl
                getBitmap(pageBean.getLoverThingPhotoUrl(), holder.userImg);
            } else {
                // 复用的格子不再等旧的下载
                holder.userImg.setTag(R.id.top_img, null);
                Glide.with(context).load(pageBean.getPhotoUrl()).into(holder.userImg);
            }
            return view;
        }

        /**
         * Replaces the list reference rather than merging into it. notifyDataSetChanged makes the
         * grid call getCount and getView again with the new data.
         */
        public void updateDate(int type,List<LoveThingModeBean.LoveThing> pageBeanLists) {
            pageBeanList = pageBeanLists;
            mType=type;
            notifyDataSetChanged();
        }

        public class ViewHolder {
            ImageView userImg;
            TextView titleName;
        }

        public void getBitmap(final String url, final ImageView imgView) {
            // 记下格子当前要显示的图片，下载完成时格子已被复用则不再显示
            imgView.setTag(R.id.top_img, url);
            String dirPath = context.getExternalCacheDir() + "/.nomedia";  //将文件保存到私有目录(隐藏文件)
            try {
                // Blocks the calling thread for at least 10 ms. Two calls in a row therefore get
                // different currentTimeMillis values, and so distinct file names, since this name
                // has no counter. An interruption is logged and the download still goes ahead.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            OkHttpUtils.get().url(url).build().execute(new FileCallBack(dirPath, System.currentTimeMillis() + "ByLoveThing.png_") {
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
                            // The whole download is read first, because opening the output stream
                            // below truncates the file.
                            byte[] data = BitmapUtil.InputStream2ByteArray(response.getAbsolutePath());
                            if (data != null && data.length > 0) {
                                fos = new FileOutputStream(response);
                                // 前26字节为附加标记时去掉该标记
                                byte[] resBytes = new byte[26];
                                // At most 26 bytes are compared, and a shorter file leaves zeros
                                // that never match. For example, a 500-byte file that begins with
                                // the marker is rewritten as its last 474 bytes.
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
                                // A matching tag means the cell has not been rebound to another
                                // URL or cleared by the fallback branch in getView.
                                if (url.equals(imgView.getTag(R.id.top_img))) {
                                    Glide.with(context).load(response.getAbsolutePath()).into(imgView);
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // If reading or writing fails, the stream is closed quietly and the
                            // cell keeps whatever it showed before.
                            CloseUtils.closeIOQuietly(fos);
                        }
                    }
                }
            });

        }
    }
