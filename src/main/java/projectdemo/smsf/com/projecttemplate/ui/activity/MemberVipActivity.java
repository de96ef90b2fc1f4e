package projectdemo.smsf.com.projecttemplate.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import billing.BillingStandIn;
import projectdemo.smsf.com.projecttemplate.R;
import projectdemo.smsf.com.projecttemplate.base.BaseActivity;
import projectdemo.smsf.com.projecttemplate.utils.StatusBarUtil;

public class MemberVipActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_vip_state;
    private Button btn_buy;

    @Override
    public int getLayoutId() {
        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.StatusBarLightMode(this);
        return R.layout.activity_member_vip;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        iv_back = findViewById(R.id.iv_back);
        tv_vip_state = findViewById(R.id.tv_vip_state);
        btn_buy = findViewById(R.id.btn_buy);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        iv_back.setOnClickListener(this);
        btn_buy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_buy:
                BillingStandIn.purchase(this, new BillingStandIn.Listener() {
                    @Override
                    public void onResult(boolean paid) {
                        if (paid) {
                            tv_vip_state.setText("会员已开通");
                        } else {
                            tv_vip_state.setText("购买未成功，会员未开通");
                            Toast.makeText(MemberVipActivity.this, "支付未完成，购买未成功", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
        }
    }
}
