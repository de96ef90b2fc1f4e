/*
 * Shows a dialog with both partners' avatars, a nickname, the day the two became a couple and a
 * day count, plus two rows that share an invitation to WeChat. The eight-argument constructor
 * stores the display values, the IWXAPI and the love code. onCreate sets up the window, reports an
 * event and calls initView, which fills the views and wires the buttons. Avatar URLs containing
 * "img.example" go straight to Glide. Other URLs are downloaded to a cache file by getBitmapUser
 * or getBitmap, stripped of a 26-byte leading marker when present, and then loaded from that file.
 * WxShare sends a webpage message whose thumbnail comes from getThumbData.
 */
package projectdemo.smsf.com.projecttemplate.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.CloseUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.jalbedor.baselibrary.utils.ApiUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;

import projectdemo.smsf.com.projecttemplate.R;
import projectdemo.smsf.com.projecttemplate.utils.BitmapUtil;

/**
 *         description：展示本人情缘关系dialog
 */
public class DisplayAffectionDialog extends Dialog {

    /**
     * Filled once in initView from the constructor values; nothing in this class changes them
     * afterwards.
     */
    private TextView tv_nickname, tv_love_time, tv_love_day;// 昵称,情缘时间，天数
    /**
     * ll_wechat shares to a chat session and ll_moments to the Timeline, both through WxShare.
     */
    private LinearLayout ll_wechat, ll_moments;// 微信，微信朋友圈分享
    /**
     * user_img shows myAvatar and user_img_1 shows loveAvatar, each circle-cropped by Glide.
     */
    private ImageView iv_close, user_img, user_img_1;// 关闭,头像,头像

    private String myAvatar;// 我的头像
    private String loveAvatar;// 情人头像
    private String nickname;// 昵称
    private String loveTime;// 情缘时间
    private String loveDay;// 情缘天数
    private Context mContext;// 上下文

    /**
     * Read only by WxShare, so it must be non-null before either share row is tapped.
     */
    private IWXAPI wxAPI;// 微信分享
    /**
     * Inserted into the share description as the code the recipient should enter.
     */
    private String myLoveCode;// 我的爱情code

    /**
     * Sets every field that initView and WxShare read; mContext is assigned later, in onCreate,
     * from getContext().
     */
    public DisplayAffectionDialog(Context context, String myAvatar, String loveAvatar, String nickname, String loveTime, String loveDay, IWXAPI wxAPI, String myLoveCode) {
        super(context);
        this.myAvatar = myAvatar;
        this.loveAvatar = loveAvatar;
        this.nickname = nickname;
        this.loveTime = loveTime;
        this.loveDay = loveDay;
        this.wxAPI = wxAPI;
        this.myLoveCode = myLoveCode;

    }

    /**
     * Passes the theme to Dialog and sets none of this class's own fields.
     */
    public DisplayAffectionDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected DisplayAffectionDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);//背景透明
        setContentView(R.layout.dialog_display_affection);//设置dialog的布局文件
        // Assigned before initView because the Glide calls and the cache path in the download
        // methods read it.
        mContext = getContext();
        // Reports this event name from onCreate, which runs when the dialog is first shown.
        ApiUtils.report("DISPLAY_AFFECTION_CLICK");
        initView();//初始化控件
    }

    /*****************
     *描    述：初始化控件
     ****************/
    private void initView() {

        iv_close = (ImageView) findViewById(R.id.iv_close);
        user_img = (ImageView) findViewById(R.id.user_img);
        user_img_1 = (ImageView) findViewById(R.id.user_img_1);

        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_love_time = (TextView) findViewById(R.id.tv_love_time);
        tv_love_day = (TextView) findViewById(R.id.tv_love_day);

        ll_moments = (LinearLayout) findViewById(R.id.ll_moments);
        ll_wechat = (LinearLayout) findViewById(R.id.ll_wechat);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tv_nickname.setText(nickname);
        // Needs loveTime to be at least 10 characters long; only its first 10 are kept before the
        // fixed sentence is appended.
        tv_love_time.setText(loveTime.substring(0, 10) + " 正式成为了幸福的情侣");
        tv_love_day.setText(loveDay);

        // 头像部分
        if (!TextUtils.isEmpty(myAvatar)) {
            // A null or empty URL skips both branches, so the view keeps its layout image. A URL
            // with this host string is loaded directly; any other URL is downloaded and cleaned
            // first.
            if (myAvatar.contains("img.example")) {
                Glide.with(mContext).load(myAvatar).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(user_img);
            } else {
                // Runs asynchronously; the image reaches user_img only when the download callback
                // finishes.
                getBitmapUser(myAvatar);
            }
        }
        if (!TextUtils.isEmpty(loveAvatar)) {
            if (loveAvatar.contains("img.example")) {
                Glide.with(mContext).load(loveAvatar).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(user_img_1);
            } else {
                getBitmap(loveAvatar);
            }
        }

        ll_moments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true selects the Timeline scene in WxShare.
                WxShare(true);
            }
        });

        ll_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WxShare(false);
            }
        });

    }

    /*****************
     *描    述：自己的头像
     ****************/
    public void getBitmapUser(String url) {
        // Downloads go into a folder named .nomedia under the external cache directory. Each file
        // is named with the current milliseconds plus a fixed suffix.
        final String filePath = mContext.getExternalCacheDir() + "/.nomedia";
        try {
            // Blocks the calling thread for 10 ms before currentTimeMillis is read for the file
            // name. Because initView calls getBitmapUser and getBitmap back to back, their file
            // names differ.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // FileCallBack saves the response body as filePath plus the given name and hands that File
        // to onResponse.
        OkHttpUtils.get().url(url).build().execute(new FileCallBack(filePath, System.currentTimeMillis() + "ByLoveThing.png_") {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed download is only logged, and user_img keeps whatever it showed.
                Log.e("mrs", "onError :" + e.getMessage());
            }

            @Override
            public void onResponse(final File response, final int id) {
                Log.e("mrs", "onResponse :" + response.getAbsolutePath());
                if (response != null) {
                    if (!TextUtils.isEmpty(response.getAbsolutePath())) {

                        FileOutputStream out = null;
                        try {
                            // Reads the whole downloaded file into memory. A null or empty result
                            // skips both the rewrite and the image load.
                            byte[] bytes = BitmapUtil.InputStream2ByteArray(response.getAbsolutePath());
                            if (bytes != null && bytes.length > 0) {

                                // Opening the FileOutputStream empties the file, so its bytes must
                                // already be held in bytes before this line.
                                out = new FileOutputStream(response);
                                /* 通过此方法判断是否已处理过 */
                                byte[] temp = new byte[26];
                                // Copies at most the first 26 bytes; for a file shorter than 26
                                // bytes, the rest of temp stays zero.
                                for (int i = 0; i < 26 && i < bytes.length; i++) {
                                    temp[i] = bytes[i];
                                }

                                // The marker is 26 characters, the size of temp; a shorter file
                                // fills only part of temp and never matches. When it leads the
                                // file, only the bytes after it are written back, so Glide gets the
                                // image data alone. Any other content is written back unchanged.
                                if ("snmi.attachment.end.append".equals(new String(temp))) {
                                    // 如果在写图片信息之前已加标记，去掉标记后写回
                                    out.write(bytes, 26, bytes.length - 26);
                                } else {
                                    // 如果未处理
                                    out.write(bytes);
                                }

                                // The file is closed before the Glide load is posted, so Glide
                                // reads the rewritten bytes.
                                out.flush();
                                out.close();

                                // new Handler() binds to the looper of the thread running this
                                // callback, so the load runs later on that same thread.
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Glide.with(mContext).load(response.getAbsolutePath()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(user_img);
                                    }
                                });
                            }
                        } catch (IOException e) {
                            // After a read or write failure, the stream is closed quietly and
                            // nothing is loaded into user_img.
                            e.printStackTrace();
                            CloseUtils.closeIOQuietly(out);
                        }
                    }
                }
            }
        });
    }

    /*****************
     *描    述：头像图片
     ****************/
    public void getBitmap(String url) {
        // Same download, marker strip and file load as getBitmapUser, but the result goes into
        // user_img_1 for the partner's avatar.
        final String filePath = mContext.getExternalCacheDir() + "/.nomedia";
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        OkHttpUtils.get().url(url).build().execute(new FileCallBack(filePath, System.currentTimeMillis() + "ByLoveThing.png_") {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("mrs", "onError :" + e.getMessage());
            }

            @Override
            public void onResponse(final File response, final int id) {
                Log.e("mrs", "onResponse :" + response.getAbsolutePath());
                if (response != null) {
                    if (!TextUtils.isEmpty(response.getAbsolutePath())) {

                        FileOutputStream out = null;
                        try {
                            byte[] bytes = BitmapUtil.InputStream2ByteArray(response.getAbsolutePath());
                            if (bytes != null && bytes.length > 0) {

                                out = new FileOutputStream(response);
                                /* 通过此方法判断是否已处理过 */
                                byte[] temp = new byte[26];
                                for (int i = 0; i < 26 && i < bytes.length; i++) {
                                    temp[i] = bytes[i];
                                }

                                // Example: a 1000-byte file that begins with the marker is written
                                // back as its last 974 bytes. A 1000-byte file without the marker
                                // is written back whole.
                                if ("snmi.attachment.end.append".equals(new String(temp))) {
                                    // 如果在写图片信息之前已加标记，去掉标记后写回
                                    out.write(bytes, 26, bytes.length - 26);
                                } else {
                                    // 如果未处理
                                    out.write(bytes);
                                }

                                out.flush();
                                out.close();

                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Glide.with(mContext).load(response.getAbsolutePath()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(user_img_1);
                                    }
                                });
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            CloseUtils.closeIOQuietly(out);
                        }
                    }
                }
            }
        });
    }

    /*****************
     *描    述：微信分享实际处理方法
     ****************/
    public void WxShare(boolean isTimeline) {
        // The share is a webpage object pointing at a fixed download page rather than an image or
        // text message.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://share.example/app/";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "快下载“恋爱清单“";
        // myLoveCode is joined by string concatenation, so a null code would appear as the word
        // null.
        msg.description = "超甜蜜的情侣专属App。注册账号后输入恋爱码：" + myLoveCode + "（7天内有效）就能与我绑定了";
        // Thumbnail bytes come from the app icon, compressed by getThumbData toward the IMAGE_SIZE
        // limit.
        msg.thumbData = getThumbData();//缩略图
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current milliseconds serve as the transaction string, so requests sent at different
        // milliseconds get distinct identifiers.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // true sends to WXSceneTimeline, false to WXSceneSession, a single chat.
        req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wxAPI.sendReq(req);
        // Reported right after sendReq hands the request off, without waiting for any reply from
        // WeChat.
        ApiUtils.report("SHARE_DISPLAY_AFFECTION_SUCCESS");
    }

    /**
     * 32768 bytes; getThumbData stops lowering the JPEG quality once the thumbnail is no larger
     * than this.
     */
    public static final int IMAGE_SIZE = 1024 * 32;// 大小

    private byte[] getThumbData() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 尺寸2分之一
        options.inSampleSize = 2;
        // inSampleSize 2 halves both width and height, so a 192x192 icon decodes as 96x96, a
        // quarter of the pixels.
        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher, options);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        int quality = 100;
        // Trace: the first pass repeats quality 100, then 90, 80 and so on. The last compression
        // is at 20, after which quality becomes 10 and the loop ends. A bitmap still above 32768
        // bytes at quality 20 is therefore returned above the limit.
        while (output.toByteArray().length > IMAGE_SIZE && quality != 10) {
            output.reset(); //清空output
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);//按quality压缩，把压缩后的数据存放到output中
            quality -= 10;
        }

        // Recycled only after the last compression, when output already holds the bytes.
        bmp.recycle();
        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect; the result was already copied out.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
