/*
 * Keeps one named set of settings twice: in the app's private SharedPreferences and in a
 * WrappedPrefs store under a directory on external storage. The constructor compares stamps kept
 * under "t" or "t2" in each copy, overwrites one copy with the other, and then writes a "t2" stamp
 * when needed. putString and remove buffer each change in both editors. commit writes both copies
 * and opens the file store late if storage has become mounted. getString reads SharedPreferences
 * first and falls back to the file store.
 */
package com.ta.utdid2.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.ta.utdid2.common.util.StringUtils;

import java.io.File;
import java.util.Map;

public class DualPreferences {
    private SharedPreferences prefs = null;
    private SharedPreferences.Editor prefsEditor = null;
    private String prefName = "";
    private String dirName = "";
    private boolean sharedFlag = false;
    /**
     * Set from the storage state: mounted makes both true, read-only makes only extWritable true,
     * and any other state makes both false.
     */
    private boolean extWritable = false;
    private boolean extMounted = false;
    private WrappedPrefs fileStore = null;
    private WrappedPrefs.WrappedEditor fileEditor = null;
    private Context context = null;
    private WrappedPrefsFactory fileFactory = null;
    /**
     * Chooses the stamp that drives syncing: false uses "t", where the newer copy wins, and true
     * uses "t2".
     */
    private boolean useSecondTimestamp = false;

    public DualPreferences(Context context, String dirName, String prefName, boolean sharedFlag, boolean useSecondTimestamp) {
        this.sharedFlag = sharedFlag;
        this.useSecondTimestamp = useSecondTimestamp;
        this.prefName = prefName;
        this.dirName = dirName;
        this.context = context;
        long tsPref = 0;
        if(this.context != null) {
            prefs = this.context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            // Stamp "t" of prefs; it stays 0 without a context.
            tsPref = prefs.getLong("t", 0);
        }
        String state = null;
        try {
            state = Environment.getExternalStorageState();
        } catch(Exception e) {
            e.printStackTrace();
        }
        if(StringUtils.isEmpty(state)) {
            this.extMounted = false;
            this.extWritable = false;
        } else {
            if(state.equals(Environment.MEDIA_MOUNTED)) {
                this.extMounted = true;
                this.extWritable = true;
            } else if(state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                this.extMounted = false;
                this.extWritable = true;
            } else {
                this.extMounted = false;
                this.extWritable = false;
            }
        }
        long tsFile = 0;
        // The file store is opened only when storage is mounted or read-only, a context exists and
        // dirName is non-empty; otherwise tsFile stays 0.
        if((this.extWritable || this.extMounted) && context != null && false == StringUtils.isEmpty(dirName)) {
            fileFactory = openFileStore(dirName);
            if(null != fileFactory) {
                try {
                    fileStore = fileFactory.open(prefName, Context.MODE_PRIVATE);
                    tsFile = fileStore.getLong("t", 0);
                    if(!useSecondTimestamp) {
                        // 以较新的一方为准同步两份数据
                        if(tsPref > tsFile) {
                            copyPrefsToFile(prefs, fileStore);
                            fileStore = fileFactory.open(prefName, Context.MODE_PRIVATE);
                        } else if(tsPref < tsFile) {
                            copyFileToPrefs(fileStore, prefs);
                            prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
                        } else if(tsPref == tsFile) {
                            copyPrefsToFile(prefs, fileStore);
                            fileStore = fileFactory.open(prefName, Context.MODE_PRIVATE);
                        }
                    } else {
                        try {
                            // Both "t2" stamps replace the "t" values here and are also what the
                            // check after this block compares.
                            tsPref = prefs.getLong("t2", 0);
                            tsFile = fileStore.getLong("t2", 0);
                            // In this mode the copy with the smaller non-zero stamp overwrites the
                            // other, a copy with stamp 0 is overwritten by the other, and equal
                            // stamps copy prefs into the file. Example: tsPref 100 and tsFile 200
                            // make prefs overwrite the file; tsPref 0 and tsFile 200 make the file
                            // overwrite prefs.
                            if(tsPref < tsFile && tsPref > 0) {
                                copyPrefsToFile(prefs, fileStore);
                                fileStore = fileFactory.open(prefName, Context.MODE_PRIVATE);
                            } else if(tsPref > tsFile && tsFile > 0) {
                                copyFileToPrefs(fileStore, prefs);
                                prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
                            } else if(tsPref == 0 && tsFile > 0) {
                                copyFileToPrefs(fileStore, prefs);
                                prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
                            } else if(tsFile == 0 && tsPref > 0) {
                                copyPrefsToFile(prefs, fileStore);
                                fileStore = fileFactory.open(prefName, Context.MODE_PRIVATE);
                            } else if(tsPref == tsFile) {
                                copyPrefsToFile(prefs, fileStore);
                                fileStore = fileFactory.open(prefName, Context.MODE_PRIVATE);
                            }
                        } catch(Exception e) {
                        }
                    }
                } catch(Exception e) {
                }
            }
        }
        // Equal non-zero stamps mean no new stamp is written. Otherwise "t" mode writes the
        // current time as "t2" into both copies, while "t2" mode does so only when both stamps are
        // 0. Example: in "t" mode, tsPref 5 and tsFile 0 give both copies "t2" = now.
        if(tsPref == tsFile && !(tsPref == 0 && tsFile == 0)) {
            return;
        } else {
            long ts2 = System.currentTimeMillis();
            if(!useSecondTimestamp || (useSecondTimestamp && tsPref == 0 && tsFile == 0)) {
                if(prefs != null) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong("t2", ts2);
                    editor.commit();
                }
                try {
                    if(fileStore != null) {
                        WrappedPrefs.WrappedEditor fe = fileStore.edit();
                        fe.putLong("t2", ts2);
                        fe.commit();
                    }
                } catch(Exception e) {
                }
            }
        }
    }

    private WrappedPrefsFactory openFileStore(String fileStorageDir) {
        File path = this.ensureExternalDir(fileStorageDir);
        if(null != path) {
            // Also keeps the factory in fileFactory, which commit later uses to reopen the store.
            fileFactory = new WrappedPrefsFactory(path.getAbsolutePath());
            return fileFactory;
        }
        return null;
    }

    private void prepareEditors() {
        if(this.prefsEditor == null && this.prefs != null) {
            this.prefsEditor = this.prefs.edit();
        }
        // The file editor is created only when storage was fully mounted at construction.
        if(this.extMounted && this.fileEditor == null && this.fileStore != null) {
            this.fileEditor = this.fileStore.edit();
        }
        // Flushes the file store on every put or remove, and a failed flush triggers a full
        // commit.
        this.syncFileStore();
    }

    private boolean syncFileStore() {
        boolean isSucc = false;
        if(this.fileStore != null) {
            // Commits the store itself, not fileEditor; a false result leads to commit().
            isSucc = this.fileStore.commit();
            if(!isSucc) {
                this.commit();
            }
        }
        return isSucc;
    }

    public boolean commit() {
        boolean isSuccess = true;
        long curTime = System.currentTimeMillis();
        if(this.prefsEditor != null) {
            if(!this.useSecondTimestamp && this.prefs != null) {
                // Only prefs receives "t" = now; the file copy's "t" changes only when prefs are
                // copied into it, so at the next construction prefs count as newer and overwrite
                // the file.
                this.prefsEditor.putLong("t", curTime);
            }
            if(!this.prefsEditor.commit()) {
                isSuccess = false;
            }
        }
        // Reloads prefs after the write, but only when both prefs and context exist.
        if(this.prefs != null && this.context != null) {
            this.prefs = this.context.getSharedPreferences(this.prefName, Context.MODE_PRIVATE);
        }
        String state = null;
        try {
            state = Environment.getExternalStorageState();
        } catch(Exception e) {
            e.printStackTrace();
        }
        if(StringUtils.isEmpty(state)) {
            // Without a readable storage state, only the prefs result is returned.
            return isSuccess;
        } else {
            if(state.equals(Environment.MEDIA_MOUNTED)) {
                // When the file store opens late, it is seeded from prefs in "t" mode, or prefs
                // from it in "t2" mode once it holds a "t2" stamp; a fresh store is seeded from
                // prefs. Edits buffered before this reached prefs only.
                if(this.fileStore == null) {
                    WrappedPrefsFactory factory = openFileStore(this.dirName);
                    if(factory != null) {
                        this.fileStore = factory.open(this.prefName, Context.MODE_PRIVATE);
                        if(!this.useSecondTimestamp || this.fileStore.getLong("t2", 0) == 0) {
                            copyPrefsToFile(this.prefs, this.fileStore);
                        } else {
                            copyFileToPrefs(this.fileStore, prefs);
                        }
                        this.fileEditor = this.fileStore.edit();
                    }
                } else {
                    try {
                        // An exception from the file commit counts as a failure, the same as a
                        // false result.
                        if(this.fileEditor != null) {
                            if(!this.fileEditor.commit()) {
                                isSuccess = false;
                            }
                        }
                    } catch(Exception e) {
                        isSuccess = false;
                    }
                }
            }
            // Reopens the file store so later reads see what was just written; in the read-only
            // state this happens only if a store is already open.
            if(state.equals(Environment.MEDIA_MOUNTED) || (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY) && this.fileStore != null)) {
                try {
                    if(fileFactory != null) {
                        fileStore = fileFactory.open(this.prefName, Context.MODE_PRIVATE);
                    }
                } catch(Exception e) {
                }
            }
        }
        return isSuccess;
    }

    public String getString(String key) {
        // Flushes the file store first, which can trigger commit().
        this.syncFileStore();
        if(prefs != null) {
            String str = prefs.getString(key, "");
            // An empty value in prefs counts as missing. Example: prefs holding "" and the file
            // holding "abc" returns "abc".
            if(!StringUtils.isEmpty(str)) {
                return str;
            }
        }
        if(this.fileStore != null) {
            return fileStore.getString(key, "");
        }
        return "";
    }

    public void putString(String key, String value) {
        // Empty keys and "t" are ignored, so callers cannot overwrite the sync stamp; nothing is
        // persisted until commit().
        if(!(StringUtils.isEmpty(key) || key.equals("t"))) {
            this.prepareEditors();
            if(this.prefsEditor != null) {
                this.prefsEditor.putString(key, value);
            }
            if(this.fileEditor != null) {
                this.fileEditor.putString(key, value);
            }
        }
    }

    public void remove(String key) {
        // Same key rules as putString; the removal takes effect on commit().
        if(!(StringUtils.isEmpty(key) || key.equals("t"))) {
            this.prepareEditors();
            if(this.prefsEditor != null) {
                this.prefsEditor.remove(key);
            }
            if(this.fileEditor != null) {
                this.fileEditor.remove(key);
            }
        }
    }

    private File ensureExternalDir(String relativeDir) {
        File sdDir = Environment.getExternalStorageDirectory();
        if(sdDir != null) {
            // Builds the external root, a separator and relativeDir; the path is returned whether
            // or not mkdirs succeeds.
            File path = new File(String.format("%s%s%s", sdDir.getAbsolutePath(), File.separator, relativeDir));
            if(!path.exists()) {
                path.mkdirs();
            }
            return path;
        }
        return null;
    }

    private void copyPrefsToFile(SharedPreferences srcPrefs, WrappedPrefs fs) {
        if(srcPrefs == null || fs == null) {
            return;
        } else {
            WrappedPrefs.WrappedEditor we = fs.edit();
            if(we != null) {
                // The target is cleared first, so keys missing from the source disappear. Only
                // String, Integer, Long, Float and Boolean values are copied, and any other type
                // is dropped.
                we.clear();
                Map<String, ?> srcEntries = srcPrefs.getAll();
                for(Map.Entry<String, ?> entry : srcEntries.entrySet()) {
                    String key = entry.getKey();
                    Object val = entry.getValue();
                    if(val instanceof String) {
                        we.putString(key, (String)val);
                    } else if(val instanceof Integer) {
                        we.putInt(key, (Integer)val);
                    } else if(val instanceof Long) {
                        we.putLong(key, (Long)val);
                    } else if(val instanceof Float) {
                        we.putFloat(key, (Float)val);
                    } else if(val instanceof Boolean) {
                        we.putBoolean(key, (Boolean)val);
                    }
                }
                try {
                    // A failed commit is swallowed and reported nowhere.
                    we.commit();
                } catch(Exception e) {
                }
            }
        }
    }

    private void copyFileToPrefs(WrappedPrefs fs, SharedPreferences tarPrefs) {
        if(fs == null || tarPrefs == null) {
            return;
        } else {
            SharedPreferences.Editor editor = tarPrefs.edit();
            if(editor != null) {
                // Same clear-then-copy rules as copyPrefsToFile, in the other direction.
                editor.clear();
                Map<String, ?> srcEntries = fs.getAll();
                for(Map.Entry<String, ?> entry : srcEntries.entrySet()) {
                    String key = entry.getKey();
                    Object val = entry.getValue();
                    if(val instanceof String) {
                        editor.putString(key, (String)val);
                    } else if(val instanceof Integer) {
                        editor.putInt(key, (Integer)val);
                    } else if(val instanceof Long) {
                        editor.putLong(key, (Long)val);
                    } else if(val instanceof Float) {
                        editor.putFloat(key, (Float)val);
                    } else if(val instanceof Boolean) {
                        editor.putBoolean(key, (Boolean)val);
                    }
                }
                // The boolean result of this commit is not checked.
                editor.commit();
            }
        }
    }
}
