/*
 * Handles WeChat SDK callbacks for this app. onCreate builds and registers the API client and
 * passes the launching intent to handleIntent, which calls back onReq or onResp; onNewIntent does
 * the same for a later intent. onResp shows a toast chosen by error code and request type, and
 * publishes the response through the static field resp only on ERR_OK, clearing it for every other
 * code. onReq, onResp and onNewIntent all close the activity.
 */
package com.ixlarel.unisdk.loverecord.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    private IWXAPI wxAPI;
    /**
     * Shared with other code: after a callback it holds the last successful response, or null
     * after a denial, a cancel or any other code.
     */
    public static BaseResp resp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxAPI = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID",false);
        wxAPI.registerApp("YOUR_WECHAT_APP_ID");
        wxAPI.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        wxAPI.handleIntent(intent, this);
        // The activity only relays the result, so it closes once the intent has been dispatched.
        finish();
        Log.i("WXEntry", "WXEntryActivity onNewIntent");
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.i("WXEntry", "WXEntryActivity onReq:"+baseReq);
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {

        // A denial, a cancel and any unlisted code clear resp; only ERR_OK keeps the response.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(this,"分享被拒绝",Toast.LENGTH_SHORT).show();
                resp = null;
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // A cancel while launching a mini program gets its own message; any other
                // cancelled request is reported as a cancelled authorization.
                Toast.makeText(this,baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM ?"启动小程序取消":"授权取消",Toast.LENGTH_SHORT).show();
                resp = null;
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                // Share success is the default text; a login request or a mini program launch
                // replaces it.
                String s = "分享成功";
                if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) { //微信登陆时，回调ERR_OK
                    s = "授权成功";
                }else if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM){
                    s = "启动小程序成功";
                }
                Toast.makeText(this,s,Toast.LENGTH_SHORT).show();
                if (baseResp!=null) {
                    resp=baseResp;
                }
                finish();
                break;
            default:
                Toast.makeText(this,"分享返回",Toast.LENGTH_SHORT).show();
                resp = null;
                finish();
                break;
        }
    }
}
