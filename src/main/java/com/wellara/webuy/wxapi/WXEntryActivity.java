/*
 * Activity that receives WeChat OpenSDK callbacks. onCreate builds an IWXAPI from the WX_APP_ID
 * manifest meta-data, registers the app and hands the launching intent to the API, which calls
 * back onReq or onResp on this activity. onNewIntent repeats this hand-off for intents sent to a
 * running instance. A type-1 response with ERR_OK forwards the string stored under
 * _wxapi_sendauth_resp_token to Flutter through WechatAuthChannel, while the other listed
 * responses and request type 5 just close the activity.
 */
package com.wellara.webuy.wxapi;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends FragmentActivity implements IWXAPIEventHandler {

    /**
     * Static, so the instance built in onCreate is shared with later onNewIntent calls and
     * replaced on each onCreate.
     */
    private static IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // GET_META_DATA is needed for metaData to be filled in; without that flag the field is
            // null.
            ApplicationInfo applicationInfo = getApplicationContext().getPackageManager().getApplicationInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            wxApi = WXAPIFactory.createWXAPI(this, applicationInfo.metaData.getString("WX_APP_ID"), true);
            wxApi.registerApp(applicationInfo.metaData.getString("WX_APP_ID"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the launching one.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        switch (baseReq.getType()) {
            case 5:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.getType()) {
            case 1:
                // For a type-1 response, any error code not listed here leaves the activity open.
                switch (baseResp.errCode) {
                    case BaseResp.ErrCode.ERR_OK: {
                        Bundle bundle = new Bundle();
                        baseResp.toBundle(bundle);

                        // The value under this bundle key becomes the wechat_code argument of the
                        // Flutter call; it is null if the key is absent.
                        WechatAuthChannel.sendAuthCode(bundle.getString("_wxapi_sendauth_resp_token"));

                        finish();
                        break;
                    }
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    case BaseResp.ErrCode.ERR_UNSUPPORT:
                    case BaseResp.ErrCode.ERR_COMM:
                    case BaseResp.ErrCode.ERR_SENT_FAILED: {
                        finish();
                    }
                }
                break;

            case 2:
            case 3:
            case 4:
                finish();
                break;
            default:
                break;
        }

        if (baseResp.getType() == 1) {
            return;
        }
        switch (baseResp.errCode) {
            default:
                break;
        }

    }
}
