/*
 * Asks the user to end the couple relationship, showing both avatars and a counter of the time
 * spent together. The constructor stores two avatar URLs and two timestamp strings. onCreate sets
 * up the window, reports an event and calls initView. initView passes the difference between the
 * server time and the pairing time to the CountupView via between_days. It loads avatars directly
 * through Glide or through the download-and-strip path in getBitmapUser and getBitmap. The unbind
 * button finds the hosting LoverInfoActivity through scanForActivity, calls its UnbundleLover,
 * then closes the dialog.
 */
package projectdemo.smsf.com.projecttemplate.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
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
import android.widget.TextView;

import com.blankj.utilcode.util.CloseUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.jalbedor.baselibrary.utils.ApiUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;

import projectdemo.smsf.com.projecttemplate.R;
import projectdemo.smsf.com.projecttemplate.ui.activity.LoverInfoActivity;
import projectdemo.smsf.com.projecttemplate.utils.BitmapUtil;
import projectdemo.smsf.com.projecttemplate.view.CountupView;

/**
 *         description：解除绑定情缘关系
 */
public class SeparateDialog extends Dialog {

    /**
     * Started once from between_days with the elapsed milliseconds.
     */
    private CountupView cv_CountupView;// 相爱时间差值
    private TextView tv_un_band;// 解除绑定
    /**
     * user_img holds myAvatar and user_img_1 holds loveAvatar, both circle-cropped.
     */
    private ImageView iv_close, user_img, user_img_1;

    private String myAvatar;// 我的头像
    private String loveAvatar;// 情人头像
    /**
     * Must match yyyy-MM-dd HH:mm:ss for between_days to start the counter.
     */
    private String serverDT;// 服务器当前时间
    /**
     * Same format as serverDT; it is subtracted from serverDT.
     */
    private String loverDT;// 正式成为情侣时间
    private Context mContext;// 上下文

    /**
     * Sets every field that initView reads; mContext is assigned in onCreate.
     */
    public SeparateDialog(Context context, String myAvatar, String loveAvatar, String serverDT, String loverDT) {
        super(context);
        this.myAvatar = myAvatar;
        this.loveAvatar = loveAvatar;
        this.serverDT = serverDT;
        this.loverDT = loverDT;
    }

    /**
     * Passes the theme to Dialog and sets none of this class's own fields.
     */
    public SeparateDialog(Context context, int themeResId) {
        super(context, themeResId);

    }

    protected SeparateDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window features requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);//背景透明
        setContentView(R.layout.dialog_separate);//设置dialog的布局文件
        // Set before initView because Glide and the download methods use it.
        mContext = getContext();
        // Reports this event name from onCreate, which runs when the dialog is first shown.
        ApiUtils.report("UNBIND_LOVER");
        initView();//初始化控件
    }

    /*****************
     *描    述：初始化控件
     ****************/
    private void initView() {
        iv_close = (ImageView) findViewById(R.id.iv_close);
        user_img = (ImageView) findViewById(R.id.user_img);
        user_img_1 = (ImageView) findViewById(R.id.user_img_1);
        cv_CountupView = (CountupView) findViewById(R.id.cv_CountupView);
        tv_un_band = (TextView) findViewById(R.id.tv_un_band);

        // Runs before the avatar loads, so the counter starts as soon as the views are bound.
        between_days(serverDT, loverDT);
        // 头像部分
        if (!TextUtils.isEmpty(myAvatar)) {
            // A null or empty URL skips both branches. URLs with this host string load directly;
            // any other URL is downloaded and cleaned first.
            if (myAvatar.contains("img.example")) {
                Glide.with(mContext).load(myAvatar).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(user_img);
            } else {
                // Asynchronous; user_img changes only when the download callback completes.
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
        // 关闭dialog
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // 解除绑定
        tv_un_band.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dialog调用Activity中的方法，需要先获取这个Activity
                LoverInfoActivity lover = (LoverInfoActivity) scanForActivity(mContext);
                if (lover != null) {
                    // UnbundleLover runs only when a LoverInfoActivity is found, and the dialog
                    // closes either way.
                    lover.UnbundleLover();
                }
                dismiss();
            }
        });
    }

    /*****************
     *描    述：算相差时间
     ****************/
    public void between_days(String serverDT, String loverDT) {
        // Both strings are parsed with this pattern in the device's default time zone. For
        // example, two times two hours apart on the same day differ by 7200000 ms. If either
        // string fails to parse, the stack trace is printed and the counter is never started.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date startD = sdf.parse(serverDT);
            Date endD = sdf.parse(loverDT);
            // The difference is in milliseconds: two times one day apart give 86400000. It is
            // negative when loverDT is later than serverDT.
            long diff = startD.getTime() - endD.getTime();
            Log.d("mrs", "=================" + diff);
            // Hands the elapsed milliseconds to CountupView, which counts up from that value.
            cv_CountupView.start(diff);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /*****************
     *描    述：自己的头像
     ****************/
    public void getBitmapUser(String url) {
        // Files go into a .nomedia folder in the external cache, named by current milliseconds
        // plus a fixed suffix.
        final String filePath = mContext.getExternalCacheDir() + "/.nomedia";
        try {
            // Pauses 10 ms before the timestamp is read, so the back-to-back downloads from
            // initView get different file names.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // FileCallBack saves the body under filePath and the given name, then passes that File to
        // onResponse.
        OkHttpUtils.get().url(url).build().execute(new FileCallBack(filePath, System.currentTimeMillis() + "ByLoveThing.png_") {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed download is only logged; user_img keeps its current image.
                Log.e("mrs", "onError :" + e.getMessage());
            }

            @Override
            public void onResponse(final File response, final int id) {
                Log.e("mrs", "onResponse :" + response.getAbsolutePath());
                if (response != null) {
                    if (!TextUtils.isEmpty(response.getAbsolutePath())) {

                        FileOutputStream out = null;
                        try {
                            // Loads the whole file into memory; a null or empty result skips the
                            // rewrite and the image load.
                            byte[] bytes = BitmapUtil.InputStream2ByteArray(response.getAbsolutePath());
                            if (bytes != null && bytes.length > 0) {

                                // Opening the stream empties the file, so its bytes must already
                                // be in bytes.
                                out = new FileOutputStream(response);
                                /* 通过此方法判断是否已处理过 */
                                byte[] temp = new byte[26];
                                // Copies at most 26 leading bytes; a shorter file leaves the rest
                                // of temp as zeros.
                                for (int i = 0; i < 26 && i < bytes.length; i++) {
                                    temp[i] = bytes[i];
                                }

                                // The 26-character marker fills temp; a shorter file never matches.
                                // When it leads the file, only the rest is written back; otherwise
                                // the file is rewritten unchanged.
                                if ("snmi.attachment.end.append".equals(new String(temp))) {
                                    // 如果在写图片信息之前已加标记，去掉标记后写回
                                    out.write(bytes, 26, bytes.length - 26);
                                } else {
                                    // 如果未处理
                                    out.write(bytes);
                                }

                                // Closing before the post means Glide reads the finished file.
                                out.flush();
                                out.close();

                                // new Handler() binds to the current thread's looper, and the
                                // Glide load runs later on it.
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Glide.with(mContext).load(response.getAbsolutePath()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(user_img);
                                    }
                                });
                            }
                        } catch (IOException e) {
                            // After an I/O failure the stream is closed quietly and user_img is
                            // not updated.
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
        // Same steps as getBitmapUser, but the result goes into user_img_1 for the partner's
        // avatar.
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

                                // Example: a 500-byte file starting with the marker is written
                                // back as its last 474 bytes; a file without the marker is written
                                // back byte for byte.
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

    /**
     * 32768 bytes; the quality loop in getThumbData stops once the JPEG is no larger than this.
     */
    public static final int IMAGE_SIZE = 1024 * 32;// 大小

    private byte[] getThumbData() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 尺寸2分之一
        options.inSampleSize = 2;
        // inSampleSize 2 decodes at half width and half height, so a 144x144 icon becomes 72x72.
        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher, options);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        int quality = 100;
        // Trace: quality 100 is compressed twice, then 90 down to 20. After the pass at 20,
        // quality becomes 10 and the loop stops. The result can therefore still exceed 32768
        // bytes.
        while (output.toByteArray().length > IMAGE_SIZE && quality != 10) {
            output.reset(); //清空output
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);//按quality压缩，把压缩后的数据存放到output中
            quality -= 10;
        }

        // Recycled only after every compression pass, once output holds the final bytes.
        bmp.recycle();
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the context if it is an Activity, otherwise follows ContextWrapper base contexts
     * until one is found. Null, or a non-wrapper that is not an Activity, gives null.
     */
    private static Activity scanForActivity(Context cont) {
        if (cont == null)
            return null;
        else if (cont instanceof Activity)
            return (Activity) cont;
        else if (cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) cont).getBaseContext());

        return null;
    }

}
