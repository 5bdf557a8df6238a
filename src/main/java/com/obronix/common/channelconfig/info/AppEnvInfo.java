/*
 * Reads the client version and package environment once from the app's manifest meta-data and
 * caches them as a pair. getPackageEnv can then replace the manifest environment with a value kept
 * in KVStore under env_config.
 */
package com.obronix.common.channelconfig.info;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.wellara.core.framework.ComponentFramework;
import com.quavatro.ingkee.base.utils.storage.KVStore;
import com.quavatro.ingkee.base.utils.tuple.Pair;
import com.quavatro.ingkee.logger.IKLog;

/**
 * 应用环境信息
 */
public class AppEnvInfo {

    private Application application;
    /**
     * Null until the first getter runs. After that it holds (client version, package environment)
     * and is not reloaded.
     */
    private Pair<String, Integer> envCache;

    public AppEnvInfo(Application application) {
        this.application = application;
    }

    /**
     * Double-checked lazy load: the second null check inside the lock stops two threads that both
     * saw null from reading the manifest twice.
     */
    private void ensureLoaded() {
        if (envCache == null) {
            synchronized (this) {
                if (envCache == null) {
                    envCache = loadEnvCache();
                }
            }
        }
    }

    private Pair<String, Integer> loadEnvCache() {
        String version = "";
        Integer env = 0;
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            // Manifest meta-data; 2 is the test env.
            version = info.metaData.getString("CLIENT_VERSION", "");
            env = info.metaData.getInt("PACKAGE_ENV", 0);
            IKLog.i("客户端版本号: %s, 当前环境: %s", version, env);
        } catch (Exception e) {
            if (ComponentFramework.getInstance().isDebug()) {
                throw new RuntimeException("impossible", e);
            }
        }
        return Pair.create(version, env);
    }


    public String getClientVersion() {
        ensureLoaded();
        return envCache.getFirst();
    }

    public int getOriginPackageEnv() {
        ensureLoaded();
        return envCache.getSecond();
    }

    public int getPackageEnv() {
        Integer originEnv = getOriginPackageEnv();
        // Release builds whose manifest environment is 0 ignore any stored value. In every other
        // case the stored value wins, with the manifest value as fallback. Example: a debug build
        // with manifest 0 and stored 2 gives 2, while a release build with manifest 0 gives 0
        // without reading the store.
        if(!ComponentFramework.getInstance().isDebug() && originEnv == 0) {
            return 0;
        }
        return KVStore.INSTANCE.get().getInt("env_config", originEnv);
    }
}
