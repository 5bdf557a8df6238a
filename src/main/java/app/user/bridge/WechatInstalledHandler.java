/*
 * Tells Flutter whether the WeChat app is installed. On each call it asks the UserService that
 * ComponentFramework looks up by class, and it returns is_installed in a success payload.
 */
package app.user.bridge;

import com.wellara.core.framework.ComponentFramework;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.UserService;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * 判断是否安装微信APP
 */
public class WechatInstalledHandler implements UserMethodHandler {
    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        // Unlike the QQ check, this one asks the UserService from ComponentFramework and needs no
        // Context.
        boolean isWechatInstall = ComponentFramework.getInstance().getService(UserService.class).isWechatInstall();
        // This uses the same is_installed key as QqInstalledHandler, so Flutter can read both
        // replies the same way.
        Map<String, Object> res = new HashMap<>();
        res.put("is_installed", isWechatInstall);
        result.success(FlutterResponse.success(res));
    }
}
