/*
 * Collects every file under a set of log directories, packs them into one zip named by the current
 * millisecond, and can post a single file's description to the provider's token URL. The listener
 * hears about progress only through runnables posted to the main-thread handler. start puts a
 * LogZipRunnable on a new thread; uploadDirs walks the directories with collectFiles and passes
 * the result to zipFiles, which reports to a ZipListener. uploadFile fills in the file's size,
 * task id and digest before the POST. UploadParams carries the uid from uploadDirs to the URL
 * built in uploadFile.
 */
package app.log.upload;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.quavatro.ingkee.file.upload.model.ReqUploadUrlModel;
import com.quavatro.ingkee.file.upload.model.ReqUploadUrlParamEntity;
import com.quavatro.ingkee.file.upload.model.UploadFileModel;
import com.quavatro.ingkee.file.upload.model.UploadUrlResultEntity;
import com.quavatro.ingkee.tracker.Trackers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.json.JsonUtils;
import file.md5.FileDirUtil;
import file.md5.Md5Util;

/**
 * 收集 log 文件，将其压缩为 zip 文件并上传
 * 使用时直接构建本类实例，然后调用 start() 即可
 */
public class LogUploadTask {

    private LogUploadConfig provider; //配置提供者
    /**
     * Kept from the constructor; uploadDirs walks the set it is given as an argument, not this
     * field.
     */
    CopyOnWriteArraySet logDirs; //log 所在目录们
    /**
     * May be null, in which case no callback is ever posted.
     */
    LogUploadCallback listener; //log 发送结果回调
    /**
     * Main-thread handler, so listener callbacks posted from the upload thread run on the main
     * thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()); // 主线程 handler

    /**
     * @param provider 配置提供者
     * @param paths log 所在目录们
     * @param listener log 发送结果回调
     */
    public LogUploadTask(LogUploadConfig provider, CopyOnWriteArraySet paths, LogUploadCallback listener){
        this.provider = provider;
        this.logDirs = paths;
        this.listener = listener;
    }

    // 供上传线程调用
    static void runUpload(LogUploadTask uploader, CopyOnWriteArraySet dirs) {
        // Static, so code outside the instance can reach the private uploadDirs. All the work,
        // zipping included, runs synchronously on the calling thread.
        uploader.uploadDirs(dirs);
    }

    /**
     * Each call starts a new "LogUploadTask" thread; collection and zipping never run on the
     * caller's thread.
     */
    public void start() {
        Thread thread = new Thread(new LogZipRunnable(this));
        thread.setName("LogUploadTask");
        thread.start();
    }

    /**
     * The start callback is posted before any check, so the listener sees it even when a NoPaths
     * or EmptyPath callback follows.
     */
    private void uploadDirs(CopyOnWriteArraySet<String> dirs){
        if (listener != null){
            handler.post(new StartCallbackRunnable(this));
        }
        // A null or empty set ends here, after the start callback and before any zip file is made.
        if (dirs == null || dirs.size() <= 0){
            if (listener != null){
                handler.post(new NoPathsRunnable(this));
            }
            return;
        }
        final ArrayList<File> files = new ArrayList();
        // The uid goes into the shared UploadParams singleton and is read back when uploadFile
        // builds the request URL.
        UploadParams.getInstance().setUid(provider.getUid());
        // The zip is named by the current millisecond. If creating it fails, that is only logged;
        // opening it in zipFiles then reports through onZipError.
        final File zipFile = new File(FileDirUtil.getLogZipDir(provider.getContext()) + File.separator + System.currentTimeMillis() + ".zip");
        if (zipFile.exists() == false) {
            try {
                zipFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        //将所有的文件路径收集，准备压缩
        final ArrayList allFiles = new ArrayList<File>();
        // CopyOnWriteArraySet iterates over a snapshot, so paths added during the walk are not
        // seen, and equal path strings appear only once.
        Iterator<String> it = dirs.iterator();
        String s;
        while(it.hasNext()){
            s = it.next();
            File dir = new File(s);
            if (dir.exists() && dir.isDirectory() && dir.listFiles() != null){
                // One list is reused for every directory. Clearing it is harmless because addAll
                // has already copied the earlier references into allFiles.
                files.clear();
                // For example, dirs {/a, /b}, where /a holds x.log and sub/y.log and /b is
                // missing, gives allFiles with x.log and y.log, in the order listFiles returns
                // them.
                ArrayList<File> fs = collectFiles(s, files);
                if (fs != null){
                    allFiles.addAll(fs);
                }
            }
        }
        // Reached when every directory was missing, unreadable or empty.
        if (allFiles.size() <= 0){
            if (listener != null){
                handler.post(new EmptyPathRunnable(this));
            }
            return;
        }
        //开始压缩
        zipFiles(zipFile, allFiles, new ZipListener(this));
    }


    /**
     * 输入目录路径，收集目录下面的所有文件
     * @param s 目录路径
     * @param collected 在递归过程中创建新的 ArrayList 消耗比较大，因此将其提前, 由调用方清空复用
     * @return 收集到的文件列表，路径无效时为 null
     */
    private ArrayList<File> collectFiles(final String s, final ArrayList<File> collected) {
        // Appends files from all subdirectories into collected and returns that same list, so the
        // recursive return values can be ignored. Returns null for an empty path or a
        // non-directory.
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        File root = new File(s);
        // A path that names a file rather than a directory returns null; uploadDirs has already
        // filtered those out at the top level.
        if (root.exists() && root.isDirectory()) {
            File[] children = root.listFiles();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    File f = children[i];
                    if (f.isDirectory()) {
                        // Recursion depth equals the nesting depth of the log directories.
                        collectFiles(f.getAbsolutePath(), collected);
                    } else if (f.isFile()) {
                        // Entries that are neither plain files nor directories are skipped.
                        collected.add(f);
                    }
                }
            }
            return collected;
        } else {
            return null;
        }
    }

    /**
     * 压缩文件回调
     */
    public interface ZipFileListener {
        void onZipped(final File file);

        void onZipError(final Exception e);
    }

    /**
     * 将所有的 log 压缩
     * @param out 压缩的文件
     * @param files 所有 log 文件
     * @param listener 压缩完成回调
     */
    public void zipFiles(final File out, final Iterable<File> files, final ZipFileListener listener) {
        // Entries are named "index_basename", counting from 1 over non-null files, so same-named
        // logs from different directories don't collide, e.g. 1_a.log and 2_a.log. A path without
        // '/' keeps its full name and uses no index. Any IOException stops the whole zip; onZipped
        // fires only after finish and close.
        try (ZipOutputStream s = new ZipOutputStream(new FileOutputStream(out))) {
            final Iterator iterator = files.iterator();
            int index = 1;
            while (iterator.hasNext()) {
                final File file = (File) iterator.next();
                if (null == file) {
                    continue;
                }
                final String name = file.getAbsolutePath();
                // Only '/' is searched for. For example, /data/log/app.log as the third file
                // becomes entry 3_app.log.
                int lastP = name.lastIndexOf("/");
                String entryName;
                if (lastP != -1){ //为每一个 log 文件添加前缀
                    entryName = index++ + "_" + name.substring(lastP+1);
                }else{
                    entryName =  name;
                }
                
                s.putNextEntry(new ZipEntry(entryName));
                // Each input stream closes before its entry is closed. An error here ends the zip
                // through onZipError, and the partly written archive is not deleted.
                try (FileInputStream in = new FileInputStream(file)) {
                    copyStream(in, s);
                }
                s.closeEntry();
            }
            s.finish();
            s.close();
            if (listener != null) {
                // Called on the zipping thread, not posted to the main thread.
                listener.onZipped(out);
            }
        } catch (IOException e) {
            if (listener != null) {
                listener.onZipError(e);
            }
            e.printStackTrace();
        }
    }

    /**
     * Copies in 2048-byte chunks until EOF. Neither stream is closed here.
     */
    public static void copyStream(final InputStream in, final OutputStream out) throws IOException {
        final byte[] buffer = new byte[2048];
        while (true) {
            final int count = in.read(buffer);
            if (count == -1) {
                break;
            }
            out.write(buffer, 0, count);
        }
    }

    /**
     * 删除文件
     * @param file 要删除的文件
     */
    public static void deleteFile(final File file) {
        // A failed delete is only logged, and any exception (including a null file) is swallowed.
        try {
            if (!file.delete()) {
                Log.w("Uploader", "delete file failed, file = " + file);
            }
        } catch (Exception e) {
        }
    }


    /**
     * 将上传文件集转为 JSONArray
     */
    private JSONArray toJsonArray(List<UploadFileModel> modelList) {
        // Returns null for a null or empty list. An item whose put throws is left out. The "md5"
        // key carries the Base64 digest, not hex.
        if (modelList != null && modelList.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (UploadFileModel item : modelList) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("type", item.type);
                    obj.put("length", item.length);
                    obj.put("md5", item.base64);
                    obj.put("task", item.task);
                    jsonArray.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return jsonArray;
        }
        return null;
    }


    /**
     * Builds a one-file upload description and posts it asynchronously as text; the reply is
     * parsed as an UploadUrlResultEntity.
     */
    final void uploadFile(final File file) {
        final ReqUploadUrlModel requestModel = new ReqUploadUrlModel();
        final UploadFileModel fileModel = new UploadFileModel();
        fileModel.filePath = file.getAbsolutePath();
        fileModel.type = "log";
        // File.length gives 0 for a missing file, so a file that has vanished is described with
        // length 0.
        fileModel.length = file.length();
        // The task id is the app key plus the current millis, e.g. "key/<millis>".
        fileModel.task = this.provider.getAppKey() + "/" + System.currentTimeMillis();
        // Taken from the provider here, while the uid in the URL comes from UploadParams.
        requestModel.uid = this.provider.getUid();
        // Has to run before toJsonArray, which reads base64 into the md5 key.
        this.fillFileInfo(fileModel, file);
        final ArrayList<UploadFileModel> fileList = new ArrayList<UploadFileModel>();
        fileList.add(fileModel);
        requestModel.entityList = fileList;
        final HashMap<String, Object> params = new HashMap<String, Object>();
        // toJsonArray is non-null here because the list always holds one file.
        params.put("resource", JsonUtils.fromJsonList(this.toJsonArray(requestModel.entityList).toString(), ReqUploadUrlParamEntity.class));
        final BaseRequest baseRequest = new BaseRequest();
        baseRequest.reqUrl = Trackers.getInstance().makeUrl(this.provider.getTokenUrl(), UploadParams.getInstance().getParams());
        baseRequest.reqType = IKNetworkManager.REQ_TYPE.POST;
        baseRequest.buildType = IKNetworkManager.BUILD_TYPE.TEXT;
        baseRequest.reqBody = params;
        final BaseResponse res = new BaseResponse<UploadUrlResultEntity>(UploadUrlResultEntity.class);
        // The outcome is handled by TokenCallback, which gets the zip file and the request model.
        IKNetworkManager.getInstance().postAsyncHttp(baseRequest, res, new TokenCallback(this, file, requestModel));
    }

    /**
     * If the digest cannot be computed, realMd5 and base64 stay unset. If Base64 encoding throws,
     * base64 is left empty.
     */
    private void fillFileInfo(final UploadFileModel model, final File file) {
        final byte[] md5 = Md5Util.computeFileMd5(file);

        if (null != md5) {
            // Hex form of the 16-byte MD5, which is 32 characters. The Base64 form below is 24
            // characters, and NO_WRAP keeps it free of line breaks.
            model.realMd5 = Md5Util.toHex(md5);
            String base64 = "";
            try {
                base64 = Base64.encodeToString(md5, Base64.NO_WRAP);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            model.base64 = base64;
        }
    }
}
