package projectdemo.smsf.com.projecttemplate.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixlarel.unisdk.loverecord.wxapi.WXEntryActivity;
import com.jalbedor.login.ui.receiver.MessageEvent;
import com.jalbedor.login.ui.utils.SharedPUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

import projectdemo.smsf.com.projecttemplate.R;
import projectdemo.smsf.com.projecttemplate.base.BaseActivity;
import projectdemo.smsf.com.projecttemplate.utils.StatusBarUtil;

//微信授权登录：WXEntryActivity 收到成功的授权结果后回到本页完成登录
public class UserLoginActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private Button btn_wx_login;
    private IWXAPI wxAPI;
    private boolean loginSuccess;

    @Override
    public int getLayoutId() {
        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.StatusBarLightMode(this);
        return R.layout.activity_user_login;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        iv_back = findViewById(R.id.iv_back);
        btn_wx_login = findViewById(R.id.btn_wx_login);
    }

    @Override
    protected void initData() {
        wxAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxAPI.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    protected void initListener() {
        iv_back.setOnClickListener(this);
        btn_wx_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_wx_login:
                WXEntryActivity.resp = null;
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "login_" + System.currentTimeMillis();
                if (!wxAPI.sendReq(req)) {
                    Toast.makeText(this, "请先安装微信", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseResp resp = WXEntryActivity.resp;
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            WXEntryActivity.resp = null;
            SharedPUtils.setUserSuccess(this, true);
            loginSuccess = true;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // posted here: MyFragment is registered again only once the screen below has restarted
        if (loginSuccess) {
            EventBus.getDefault().post(new MessageEvent("登录成功"));
        }
    }
}
