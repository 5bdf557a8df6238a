/*
 * Resolves service URLs by key from two caches, an ordinary store and an Nvwa store, each a
 * ServiceInfoStore over a preferences string whose default is a JSON file bundled in assets. The
 * environment is re-derived from ServiceInfoStorage on every getUrl and refresh, and switching it
 * rebuilds both stores under that environment's cache keys. refresh fires one request per store;
 * replies are merged into the matching store on an io thread, while lookups try the Nvwa store
 * first, fall back to the ordinary one and prefix relative paths with the current host.
 */
package com.obronix.common.serviceinfo;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.quavatro.ingkee.base.utils.io.IoUtils;
import com.quavatro.ingkee.base.utils.io.Preferences;
import com.quavatro.ingkee.network.http.responser.RspInkeDefault;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import rx.Observable;
import rx.schedulers.Schedulers;

public class ServiceInfoManager {
    private static final String TAG = "ServiceInfoManager";
    static final boolean VALIDATE_CONTRACT = false;

    /**
     * Volatile because the subscriber in reqServiceInfo reads these references on an io thread
     * without taking the manager's lock.
     */
    private volatile ServiceInfoStore mServiceInfoStore;
    private volatile ServiceInfoStore mNvwaServiceStore;

    private final static ServiceInfoManager instance = new ServiceInfoManager();
    private Environment mEnv = null;
    ServiceInfoStateCallback mServiceInfoStateCallback;


    public enum Environment {
        TestEnv {
            @Override
            String getBuiltInServiceInfoConfig() {
                return readAssets("test_host.json");
            }

            @Override
            String getNvwaBuiltInServiceInfoConfig() {
                return readAssets("test_host_nvwa.json");
            }

            @Override
            String getLocalCacheKey() {
                return "service-info-cache-test-env-s";
            }

            @Override
            String getNvwaLocalCacheKey() {
                // Derived from the plain key, e.g. "service-info-cache-test-env-s-nvwa", so the
                // two stores never share a preference entry.
                return getLocalCacheKey() + "-nvwa";
            }

            @Override
            String getBackupUpdateUrl() {
                // A non-empty stored override wins over the fixed address; the public environment
                // follows the same rule.
                if (!TextUtils.isEmpty(ServiceInfoStorage.getTestUrl())) {
                    return ServiceInfoStorage.getTestUrl();
                }
                return "http://testapi.serviceinfo.example/api/v2/base/serviceinfo/info";
            }
        },
        PublicEnv {
            @Override
            String getBuiltInServiceInfoConfig() {
                return readAssets("public_host.json");
            }

            @Override
            String getNvwaBuiltInServiceInfoConfig() {
                return readAssets("public_host_nvwa.json");
            }

            @Override
            String getLocalCacheKey() {
                return "service-info-cache-public-env-s";
            }

            @Override
            String getNvwaLocalCacheKey() {
                return getLocalCacheKey() + "-nvwa";
            }

            @Override
            String getBackupUpdateUrl() {
                if (!TextUtils.isEmpty(ServiceInfoStorage.getPublicUrl())) {
                    return ServiceInfoStorage.getPublicUrl();
                }
                return "https://api.serviceinfo.example/api/v1/base/serviceinfo/info";
            }
        };

        /**
         * Reads the whole asset in 1024-char chunks with the default charset; an IOException is
         * printed and turns into "", which later parses to no model. Only IOException is caught,
         * so the app context must already be set.
         */
        private static String readAssets(String name) {
            BufferedReader bufferedReader = null;
            try {
                AssetManager assetManager = ServiceInfoContext.getAppContext().getAssets();
                bufferedReader = new BufferedReader(new InputStreamReader(assetManager.open(name)));
                StringBuilder stringBuilder = new StringBuilder();
                int len;
                char[] buf = new char[1024];
                while ((len = bufferedReader.read(buf)) != -1) {
                    stringBuilder.append(buf, 0, len);
                }
                return stringBuilder.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(bufferedReader);
            }
            return "";
        }

        abstract String getBuiltInServiceInfoConfig();

        abstract String getNvwaBuiltInServiceInfoConfig();

        abstract String getLocalCacheKey();

        abstract String getNvwaLocalCacheKey();

        abstract String getBackupUpdateUrl();
    }


    private ServiceInfoManager() {
    }

    public static ServiceInfoManager getInstance() {
        return instance;
    }

    private static <T> String getRawResult(RspInkeDefault<T> rid) {
        return rid == null ? "response == null" : rid.getRawResult();
    }

    private synchronized void makeSureEnvExists() {
        // Public env value 2 selects TestEnv and every other value PublicEnv; setEnv does nothing
        // when the choice is unchanged.
        if (ServiceInfoStorage.getPublicEnv() != 2) {
            setEnv(Environment.PublicEnv);
        } else {
            setEnv(Environment.TestEnv);
        }
    }

    /**
     * The primary request sends the store's cached md5; the backup request goes to the
     * environment's backup URL and answers the ordinary list, so only the ordinary store falls
     * back to it. The flag picks which store receives the result.
     */
    private void reqServiceInfo(final String md5, final boolean fromNvwaCache) {
        // concat subscribes to the backup only after the primary completes, and takeFirst stops at
        // the first successful reply with an entity, so a good primary reply means the backup is
        // never requested. An error from the primary ends the chain in the empty error handler
        // without trying the backup, and if no reply qualifies the sequence just completes.
        Observable.concat(
                WebService.reqServiceInfo(fromNvwaCache, md5),
                fromNvwaCache ? Observable.empty() : WebService.reqServiceInfoFromBackupHost(mEnv.getBackupUpdateUrl())
        ).takeFirst(rid -> rid != null && rid.isSuccess() && rid.getResultEntity() != null
        )
                .observeOn(Schedulers.io())
                .subscribe(rid -> {
                    // The store field is read when the reply arrives, so if the environment
                    // changed in the meantime the result goes into the new environment's store.
                    if (fromNvwaCache) {
                        mNvwaServiceStore.update(rid.getResultEntity());
                    } else {
                        mServiceInfoStore.update(rid.getResultEntity());
                    }
                }, throwable -> {
                }, () -> {
                });
    }

    public synchronized String getUrl(String key) {
        makeSureEnvExists();
        // Example: the Nvwa store has no entry and returns "", the ordinary store returns "/v1/x";
        // under env 2 the result is the test host followed by "/v1/x". Values starting with
        // "http", https included, and empty results come back untouched.
        String url = mNvwaServiceStore.getUrl(key);
        if (TextUtils.isEmpty(url)) {
            url = mServiceInfoStore.getUrl(key);
        }
        if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
            if (ServiceInfoStorage.getPublicEnv() == 2) {
                return ServiceInfoStorage.getTestHost() + url;
            }
            return ServiceInfoStorage.getPublicHost() + url;
        }
        return url;
    }

    public synchronized void refresh() {
        makeSureEnvExists();

        if (mEnv == null) {
            throw new IllegalStateException("还没有设置环境");
        }


        // Each store's current md5 goes with its own request; an empty cache sends "".
        reqServiceInfo(mServiceInfoStore.getMd5(), false);
        reqServiceInfo(mNvwaServiceStore.getMd5(), true);
    }

    public synchronized void setEnv(Environment env) {
        if (mEnv != env) {
            mEnv = env;

            // Only the outgoing ordinary store wipes its memory and disk cache; the previous Nvwa
            // cache stays on disk under its own key. Both stores are then rebuilt and load lazily
            // from the new keys or the bundled defaults.
            if (mServiceInfoStore != null) {
                mServiceInfoStore.clear();
            }

            mServiceInfoStore = new ServiceInfoStore(
                    Preferences.stringStore(mEnv.getLocalCacheKey(),
                            mEnv.getBuiltInServiceInfoConfig()));
            mNvwaServiceStore = new ServiceInfoStore(
                    Preferences.stringStore(mEnv.getNvwaLocalCacheKey(),
                            mEnv.getNvwaBuiltInServiceInfoConfig()));

        }
    }

    public void setEnvCallback(ServiceInfoStateCallback serviceInfoStateCallback) {
        mServiceInfoStateCallback = serviceInfoStateCallback;
    }
}
