/*
 * Sets up the user feature at application start. It registers a UserServiceImpl behind a lazy
 * supplier, stores the Application in AppContext, and then sets up WeChat and then QQ login. Each
 * login setup runs only when its SDK is present and reads its id from the manifest meta-data. A
 * missing SDK or a missing key only skips that one setup. In debug builds, however, a missing
 * package throws before QQ is reached.
 */
package com.obronix.common.user;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.lazy.Lazies;

import com.wellara.core.framework.ComponentFramework;
import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.core.framework.NvwaSdkComponent;
import com.obronix.common.user.api.UserService;
import com.obronix.common.user.impl.UserServiceImpl;
import com.obronix.common.user.qq.QqLoginManager;
import com.obronix.common.user.sdkcheck.SdkAvailability;
import com.obronix.common.user.wechat.WechatLoginManager;
import com.tencent.mm.opensdk.utils.Log;

public class UserComponent extends NvwaSdkComponent {
    private static final String TAG = "UserComponent";

    @Override
    public short getPriority() {
        return 1700;
    }

    @Override
    public void beforeAppCreate(Application application) {
        super.beforeAppCreate(application);

        UserServiceImpl userService = new UserServiceImpl<>();

        // UserServiceHolder wraps this one instance, so every lookup of UserService resolves to
        // the same UserServiceImpl.
        ComponentFramework.getInstance().registerService(UserService.class, Lazies.lazyOf(new UserServiceHolder(userService)));

        AppContext.setApplication(application);

        init(application);
    }

    // Login and logout events are recognised but need no handling here.
    public void onEvent(String event, Object... data) {
        switch (event) {
            case "afterLogin":
                break;
            case "afterLogout":
                break;
            default:
                break;
        }
    }

    /**
     * Returns its argument unchanged. UserServiceHolder.getImpl calls it.
     */
    static UserService identityService(UserService service) {
        return service;
    }

    private void init(Application application) {
        // WeChat is set up before QQ. A debug-mode ExceptionInInitializerError thrown while
        // setting up WeChat therefore stops QQ setup as well.
        initWeChat(application);
        initQQ(application);
    }

    private void initWeChat(Application app) {
        if (!SdkAvailability.isWechatSdkPresent()) {
            IKLog.i("未引入微信sdk");
            return;
        }

        String appId = "";
        String appSecret = "";
        try {
            // If the package is not found, debug builds throw. Release builds only print the trace
            // and keep the empty appId, which the check below then rejects.
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            appId = info.metaData.getString("WX_APP_ID");
            appSecret = info.metaData.getString("WX_APP_SECRET");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            if (ComponentFramework.getInstance().isDebug()) {
                throw new ExceptionInInitializerError("can't find packageName!");
            }
        }
        // A null or empty id returns before credentials are set and before log redirection, so the
        // WeChat SDK keeps its own logging. A null appSecret is not checked and is passed on as it
        // is.
        if (TextUtils.isEmpty(appId)) {
            IKLog.e(TAG, "can't find WX_APP_ID in AndroidManifest.xml.");
            return;
        }
        WechatLoginManager.getInstance().setAppCredentials(appId, appSecret);

        delegateWeChatSdkLog();
    }

    private void delegateWeChatSdkLog() {
        // From here on, WeChat SDK log output goes through WeChatLogAdapter.
        Log.setLogImpl(new WeChatLogAdapter(this));
    }

    private void initQQ(Application app) {
        if (!SdkAvailability.isQqSdkPresent()) {
            IKLog.i("未引入 QQ sdk");
            return;
        }

        String qqKey = "";
        try {
            qqKey = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("QQ_KEY");
            if (qqKey != null) {
                // Every occurrence of "tencent" is removed, not only a prefix. For example,
                // "tencent12345" becomes "12345".
                qqKey = qqKey.replace("tencent", "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            if (ComponentFramework.getInstance().isDebug()) {
                throw new ExceptionInInitializerError("can't find packageName!");
            }
        }
        // This also rejects a value that was only "tencent", because stripping leaves "".
        if (TextUtils.isEmpty(qqKey)) {
            IKLog.e(TAG, "QQ init error: can't find QQ_KEY in AndroidManifest.xml.");
            return;
        }
        QqLoginManager.getInstance().setAppId(qqKey);
    }
}
