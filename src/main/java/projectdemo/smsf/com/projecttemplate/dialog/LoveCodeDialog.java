/*
 * Shows the user's own love code with a copy button, plus an input where a partner's code is
 * entered to bind the pair. The four-argument constructor sets the code, the entry type and the
 * MyFragment. onCreate sets up the window, reports an event and calls initView. On the bind
 * button, a non-blank code goes to MyFragment.BindUserLover when type is 0. Otherwise it goes to
 * the LoverInfoActivity found by unwrapping the dialog's context. The dialog then closes.
 */
package projectdemo.smsf.com.projecttemplate.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ToastUtils;
import com.jalbedor.baselibrary.utils.ApiUtils;

import projectdemo.smsf.com.projecttemplate.R;
import projectdemo.smsf.com.projecttemplate.ui.activity.LoverInfoActivity;
import projectdemo.smsf.com.projecttemplate.ui.fragment.MyFragment;

/**
 *         description：恋爱码的dialog
 */
public class LoveCodeDialog extends Dialog {

    private Context mContext;//activity 上下文 ，用于toast提示
    /**
     * Only 0 routes binding to myFragment; every other value routes it to LoverInfoActivity.
     */
    private int type = 0;//绑定入口类型 0 我的界面 1 情人信息界面,默认0
    private String loveCode;//本人恋爱码
    /**
     * Must be non-null whenever type is 0, because the bind button calls it directly.
     */
    private MyFragment myFragment;//我的界面

    private ImageView iv_code;//关闭dialog
    private TextView tv_love_code;//爱情码
    private LinearLayout ll_copy;//复制

    private EditText et_code;//输入框
    private TextView tv_band;//绑定按钮

    /**
     * Sets only the theme; loveCode and myFragment stay null and type stays 0.
     */
    public LoveCodeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public LoveCodeDialog(Context context, String loveCode, int type, MyFragment myFragment) {
        super(context);
        this.loveCode = loveCode;
        this.type = type;
        this.myFragment = myFragment;
    }

    protected LoveCodeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);//背景透明
        setContentView(R.layout.dialog_love_code);//设置dialog的布局文件
        mContext = getContext();//上下文
        ApiUtils.report("BIND_LOVE_CODE");
        initView();
    }

    /*****************
     *描    述：初始化控件
     ****************/

    private void initView() {
        iv_code = (ImageView) findViewById(R.id.iv_code);
        tv_love_code = (TextView) findViewById(R.id.tv_love_code);
        ll_copy = (LinearLayout) findViewById(R.id.ll_copy);

        et_code = (EditText) findViewById(R.id.et_code);
        tv_band = (TextView) findViewById(R.id.tv_band);

        tv_love_code.setText(loveCode);

        // 关闭
        iv_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // 复制
        ll_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //复制内容到粘贴板
                ((ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE)).setText(loveCode);
                ToastUtils.showShort("复制成功");
            }
        });

        tv_band.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty, so it shows the prompt
                // toast instead of binding.
                String code = et_code.getText().toString().trim();
                if (code != null && !code.equals("")) {
                    if (type == 0) {
                        myFragment.BindUserLover(code);
                    } else {
                        // With a type other than 0, the dialog's context must resolve to a
                        // LoverInfoActivity for this cast to hold.
                        LoverInfoActivity lover = (LoverInfoActivity) scanForActivity(mContext);
                        if (lover != null) {
                            lover.BindUserLover(code);
                        }
                    }
                    // Dismisses after handing the code off, including when no activity was found.
                    dismiss();
                } else {
                    Toast.makeText(mContext, "请输入恋爱码", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns the context if it is an Activity, otherwise unwraps ContextWrapper base contexts
     * until one is found. For example, a ContextThemeWrapper around an Activity needs one unwrap.
     * It returns null for null or for a non-wrapper that is not an Activity.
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
