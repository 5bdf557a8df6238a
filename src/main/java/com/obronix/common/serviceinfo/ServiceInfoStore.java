/*
 * Caches one ServiceInfoModel in memory and as JSON in a preferences string, loading from disk
 * lazily on first read. update accepts only models with at least one server, ignores a reply whose
 * md5 matches the cached one, and otherwise merges: new entries win and old entries whose key the
 * new list lacks are kept. getMd5 supplies the md5 sent with the next request, and getUrl looks
 * entries up by key, answering "" when nothing matches.
 */
package com.obronix.common.serviceinfo;

import com.quavatro.ingkee.base.utils.StringUtils;
import com.quavatro.ingkee.base.utils.collection.CollectionUtils;
import com.quavatro.ingkee.base.utils.io.Preferences;
import com.obronix.common.serviceinfo.model.ServerUrlModel;
import com.obronix.common.serviceinfo.model.ServiceInfoData;
import com.obronix.common.serviceinfo.model.ServiceInfoModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rx.functions.Func1;

class ServiceInfoStore {
    private final Preferences.StringStore mDiskCache;
    ServiceInfoModel memCache = null;

    ServiceInfoStore(Preferences.StringStore diskCache) {
        mDiskCache = diskCache;
    }

    /**
     * Linear scan returning the first element the predicate accepts, or null when none does or the
     * collection is empty.
     */
    static <T> T find(Collection<T> list, Func1<T, Boolean> predicate) {
        for (T e : list) {
            if (predicate.call(e)) {
                return e;
            }
        }

        return null;
    }

    private boolean isValid(ServiceInfoModel value) {
        if (value == null) {
            return false;
        }
        ServiceInfoData data = value.data;

        return !(data == null || CollectionUtils.isEmpty(data.servers));
    }

    private ServiceInfoModel merge(ServiceInfoModel oldValue, ServiceInfoModel newValue) {
        if (oldValue == null || oldValue.data == null) {
            return newValue;
        }

        if (newValue == null || newValue.data == null) {
            return oldValue;
        }

        // Example: old servers a=/1, b=/2 and new a=/3, c=/4 give a=/3, c=/4, b=/2 with the new
        // md5; the new list is copied first, so the incoming model is left unchanged.
        ServiceInfoModel result = new ServiceInfoModel();
        result.data = new ServiceInfoData();

        result.data.md5 = newValue.data.md5;
        result.data.servers = new ArrayList<>(newValue.data.servers);

        if (!CollectionUtils.isEmpty(oldValue.data.servers)) {
            for (ServerUrlModel old : oldValue.data.servers) {
                boolean containing = find(result.data.servers, (newItem) -> StringUtils.isEqual(newItem.key, old.key)) != null;
                if (!containing) {
                    result.data.servers.add(old);
                }
            }
        }

        return result;
    }

    private synchronized void updateCache(ServiceInfoModel newModel) {
        memCache = newModel;
        // The disk copy is the merged model, so after a restart the lazy load restores the same
        // merged state.
        mDiskCache.set(Parser.toJson(newModel));
    }

    synchronized void clear() {
        memCache = null;
        mDiskCache.clear();
    }

    synchronized ServiceInfoModel getCachedModel() {
        if (memCache != null) {
            return memCache;
        }

        // If the stored string fails to parse, memCache stays null and the next call parses again.
        memCache = Parser.parse(mDiskCache.get());
        return memCache;
    }

    String getMd5() {
        ServiceInfoModel model = getCachedModel();
        return model != null && model.data != null ? model.data.md5 : "";
    }

    String getUrl(final String key) {
        ServiceInfoModel model = getCachedModel();

        if (model == null || model.data == null) {
            return "";
        }

        List<ServerUrlModel> servers = model.data.servers;
        if (CollectionUtils.isEmpty(servers)) {
            return "";
        }
        ServerUrlModel item = ServiceInfoStore.find(servers, serverUrlModel -> StringUtils.isEqual(serverUrlModel.key, key));

        Contract.warnIf(item == null, "没有发现和key: %s 相关的ServiceInfo url配置", key);

        return item == null ? "" : item.url;

    }

    synchronized void update(ServiceInfoModel newModel) {
        // A reply without servers leaves the store as it is.
        if (!isValid(newModel)) {
            return;
        }
        ServiceInfoModel oldModel = getCachedModel();

        // An equal md5 skips both the merge and the disk write.
        boolean isSameModel = oldModel != null && oldModel.data != null && StringUtils.isEqual(oldModel.data.md5, newModel.data.md5);

        if (isSameModel) {
            return;
        }

        ServiceInfoModel mergedModel = merge(oldModel, newModel);
        updateCache(mergedModel);
    }
}
