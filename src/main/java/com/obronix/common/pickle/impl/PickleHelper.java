/*
 * Static front end over the default Pickle from Pickles: read and write drop every exception, so
 * callers get null or a skipped write instead of a failure. remove deletes through the pickle and
 * then also deletes a plain file at the same literal path. Storage paths come from the Application
 * held by PickleContext, so PickleContext.init must have run before getStorageRoot or
 * getPickleDirectory is called.
 */
package com.obronix.common.pickle.impl;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.wellara.core.framework.ComponentFramework;
import com.obronix.common.channelconfig.api.ChannelConfigService;
import com.obronix.common.pickle.PickleContext;

import java.io.File;

/**
 * @description 存取文件, 依赖于 Pickle
 */
public class PickleHelper {

    public static final String PICKLE_CLASS_NAME = Pickles.class.getName();

    /**
     * 读取文件
     *
     * @return 如果文件格式和路径对应, 返回路径所指 value 对应的对象, 否则返回 null
     */
    public static Object read (String path, Class<?> classOfT) {

        Object object = null;

        try {

            // Any exception from load is dropped, so the result is null both on failure and when
            // load itself returns null.
            object = Pickles.getDefaultPickle().load(path, classOfT);
        } catch (Exception e) {
        }

        return object;
    }

    /**
     * get the absolute path of storage root
     *
     * @return absolute path of storage root
     */
    public static String getStorageRoot() {

        boolean mounted = false;

        try {

            // An exception here leaves mounted false, so the method falls back to internal
            // storage.
            mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

        } catch (Exception e) {
        }

        Context context = PickleContext.getContext();

        if (mounted) {
            // getExternalFilesDir can still return null when the volume is unavailable, hence the
            // second check before using it.
            File externalFilesDir = context.getExternalFilesDir(null);
            if (externalFilesDir != null) {
                return externalFilesDir.getAbsolutePath();
            }
        }

        return context.getFilesDir().getAbsolutePath();
    }

    public static void remove(String path) {

        if (TextUtils.isEmpty(path))
            return;

        Pickles.getDefaultPickle().delete(path);

        File file = new File(path);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    /**
     * 写文件
     *
     * @param path  文件路径
     * @param value 要写的对象  (默认使用的序列化器对对象类型是否支持请参考序列化器介绍)
     */
    public static synchronized void write(String path, Object value) {

        if (TextUtils.isEmpty(path) || value == null) {
            return;
        }

        try {

            Pickles.getDefaultPickle().save(path, value);
        } catch (Exception e) {
        }
    }

    public static String getPickleDirectory() {

        // Package env 2 appends "Test" to the application info name: for storage root R and name N
        // the result is R/NTest/, otherwise R/N/, always ending in a separator.
        String dir = ComponentFramework.getInstance().getService(ChannelConfigService.class).getPackageEnv() != 2 ? PickleContext.getContext().getApplicationInfo().name :
                PickleContext.getContext().getApplicationInfo().name.concat("Test");

        return getStorageRoot() + File.separator + dir + File.separator;
    }
}
