/*
 * Keeps one logged-in user model per process, in memory and in a cache file, and reports login and
 * logout to registered LoginCallbacks. setModel and logout place each change of model between
 * start callbacks and success or finish callbacks. The fetch, refresh, save and JSON methods send
 * requests through LoginNetManager and write their results back into the same LoginResultVariable.
 * Reads go through loadModel, which fills the in-memory copy from the file on first use. Most
 * access to the stored model takes the instance lock, which is reentrant, so the getUid,
 * isLoggedIn and getModel calls made inside locked blocks do not block.
 */
package com.obronix.common.user.manager;

import android.text.TextUtils;

import com.wellara.core.framework.ComponentFramework;
import com.quavatro.ingkee.atom.AtomSdk;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.channelconfig.api.ChannelConfigService;
import com.obronix.common.pickle.api.PickleService;
import com.obronix.common.pickle.impl.PickleHelper;
import com.obronix.common.user.AppContext;
import com.obronix.common.user.api.BindInfo;
import com.obronix.common.user.api.FetchUserModelListener;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.SaveUserModelListener;
import com.obronix.common.user.api.UpdateUserProfileListener;
import com.obronix.common.user.callback.LoginCallbacks;
import com.obronix.common.user.profile.NvwaUserJsonHelper;
import com.obronix.common.user.profile.NvwaUserJsonModel;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 登录信息管理接口，负责登录操作，信息管理，获取等
 *
 */
public class UserManager<T extends NvwaUserModel> {
  /**
   * Shared by every call to getInstance; it is created from whichever model class is passed first.
   */
  private static UserManager instance;

  /**
   * Compared against uids by isUidChanged and returned by getUid when nobody is logged in; with
   * its value of 0, a uid of 0 counts as no user.
   */
  private long cachedUid = 0;
  /**
   * Package-visible holder of the current model, both in memory and on disk.
   */
  final LoginResultVariable<T> loginResult = new LoginResultVariable<>();
  /**
   * A LinkedHashSet, so a listener added twice is notified once, and listeners are called in the
   * order they were first added.
   */
  private final Set<LoginCallbacks> stateListeners = new LinkedHashSet<>();

  /**
   * Used to deserialize the cache file and server responses into the app's own model type.
   */
  private Class<T> modelClass;

  private UserManager(Class<T> modelClass) {
    this.modelClass = modelClass;
  }

  // 触发登录前回调
  private static final Action1<LoginCallbacks> beforeLogin = cb -> cb.onStart();
  // 触发登录成功回调
  private static final Action1<LoginCallbacks> afterLogin = cb -> cb.onSuccess();

  // 触发登出前回调
  private static final Action1<LoginCallbacks> beforeLogout = cb -> cb.onStart();
  // 触发登出成功回调
  private static final Action1<LoginCallbacks> afterLogout = cb -> cb.onFinish();

  /**
   * 内部使用API，设置当前用户model，慎用 <p>
   * 触发登录回调，流程：
   * <pre>
   *   {@link LoginCallbacks#onStart()}
   *        ↓
   *   更新model和atom登录
   *        ↓
   *   {@link LoginCallbacks#onSuccess()}
   * </pre>
   * @param model 用户model
   * @return 是否正确设置model
   */
  public boolean setModel(T model) {
    // Rejects null, a uid equal to cachedUid or an empty sid before any callback fires, so an
    // invalid model produces no onStart.
    if (!isValidModel(model)) return false;

    notifyListeners(beforeLogin);

    synchronized (this) {
      long oldUid = getUid();
      // If another user is logged in and the new model has a different uid, the old model and its
      // cache file are removed before the new one is written. Example: stored uid 5 and new uid 7
      // clears and then saves; stored uid 5 and new uid 5 just saves over it.
      if (isUidChanged(oldUid) && model != null && model.uid != oldUid) {
        clearUserModel();
      }
      // 更新用户model
      loginResult.saveModel(model);
    }

    //更新Atom
    AtomSdk.Builder atomBuilder = AtomSdk.getInstance().newBuilder();
    // Atom receives the uid as text together with the sid, after the lock has been released.
    atomBuilder.setUserInfo(String.valueOf(model.uid), model.sid);
    atomBuilder.apply();

    // Listeners run outside the lock, so they may call back into this manager.
    notifyListeners(afterLogin);
    return true;
  }

  /**
   * Same locked read as getModel.
   */
  public T getModelSync() {
    synchronized (this) {
      return loginResult.loadModel(modelClass);
    }
  }

  /**
   * 线程不安全，使用时外部需同步 <br>
   * 若当前未登录，返回空串，否则返回当前用户的sid
   */
  public String getSid() {
    // Returns "" both when no valid model is stored and when the model is gone between the check
    // and the read.
    if (isLoggedIn()) {
      T model = getModel();
      return model == null ? "" : model.sid;
    }
    return "";
  }

  /**
   * 线程不安全 当前用户的手机号绑定的开放平台的id（非app端 uid）
   * @return 如果当前没有绑定手机号，返回""；否则返回手机号绑定信息中的 unionid
   */
  public String getPhoneUnionId() {
    T model = getModel();
    if (model == null || model.bindInfo == null) {
      return "";
    }

    // Only the first entry whose plat is "phone" is used; null entries are skipped.
    for (BindInfo bindInfo : model.bindInfo) {
      if (bindInfo != null && TextUtils.equals(bindInfo.plat, "phone")) {
        return bindInfo.unionid;
      }
    }

    return "";
  }

  /**
   * 返回当前登录用户uid，未登录返回0L
   */
  public long getUid() {
    synchronized (this) {
      // Falls back to cachedUid both when the stored model is invalid and when it disappears
      // between the two reads.
      if (!isLoggedIn()) {
        return cachedUid;
      }

      T model = getModel();
      return model == null ? cachedUid : model.uid;
    }
  }

  /**
   * 当前是否登录，即以上所有信息是否可用
   */
  public boolean isLoggedIn() {
    synchronized (this) {
      // On the first call this loads the model from the cache file, so it can touch disk.
      return isValidModel(getModel());
    }
  }

  /**
   * 判断是否绑定了手机号
   * @return true, 已绑定手机号; false, 未绑定手机号
   */
  public boolean hasPhoneBind() {
    T model = getModel();
    if (model == null || model.bindInfo == null) {
      return false;
    }

    for (BindInfo info : model.bindInfo) {
      // A null entry is compared as an empty plat, so it never matches.
      if (TextUtils.equals(info == null ? "" : info.plat, "phone")) {
        return true;
      }
    }
    return false;
  }

  /**
   * 判断是否绑定了微信
   * @return true, 已绑定微信; false, 未绑定微信
   */
  public boolean hasWeixinBind() {
    T model = getModel();
    if (model == null || model.bindInfo == null) return false;

    for (BindInfo info : model.bindInfo) {
      if (TextUtils.equals(info == null ? "" : info.plat, "weixin")) {
        return true;
      }
    }

    return false;
  }

  /**
   * 执行登出操作
   * <p>
   *   1. 触发登出前回调 <br>
   *   2. 清除用户 model <br>
   *   3. 触发登出成功回调
   * </p>
   */
  public void logout() {
    // When nobody is logged in, no callbacks fire at all.
    if (!isLoggedIn()) {
      return;
    }

    notifyListeners(beforeLogout);

    synchronized (this) {
      clearUserModel();
    }

    // Logout ends with onFinish, while login ends with onSuccess.
    notifyListeners(afterLogout);
  }

  /**
   * 获取 UserManager 单例
   * @param type 用户 model 的 class
   */
  public synchronized static <T extends NvwaUserModel> UserManager<T> getInstance(Class<T> type) {
    // The class passed on the first call fixes modelClass; later type arguments only change the
    // cast on the returned reference.
    if (instance == null) {
      instance = new UserManager<T>(type);
    }
    return (UserManager<T>) instance;
  }

  /**
   * 从服务器拉取该用户最新 UserModel
   *
   * @param otherUid    需要查询的用户 id
   * @param listener    用户 Model 拉取的监听事件
   */
  public void fetchUserModel(long otherUid, FetchUserModelListener listener) {
    synchronized (this) {
      // Uid at request time; the success handler drops the result if the logged-in uid has changed
      // since then.
      final long curUid = getUid();
      final UserManager<T> self = this;

      LoginNetManager.getUserModel(getUid(), otherUid, modelClass)
          .subscribe(result -> {
            if (result.isSuccess) {
              // Reads the stored model again when the response arrives instead of using one
              // captured at request time.
              final T model = loginResult.loadModel(modelClass);
              NvwaUserModel newModel = result.getResultEntity();
              if (newModel != null) {
                // Example: the request is sent while uid 5 is logged in and the user switches to 7
                // before the reply, so nothing is stored and the listener is not called.
                if (self.getUid() != curUid) {
                  return;
                }
                // Nobody is logged in: there is no stored model to copy the fields onto.
                if (model == null) {
                  listener.onError(new NvwaError(-1, "no user model"));
                  return;
                }
                // Only profile and audit are replaced; uid, sid and the other stored fields are
                // kept.
                model.profile = newModel.profile;
                model.audit = newModel.audit;

                BindInfo[] bindInfos = newModel.bindInfo;
                // A response without bindInfo leaves the stored bindings unchanged.
                if (bindInfos != null) {
                  model.bindInfo = bindInfos;
                }
              }
              // The raw response is passed to mergeUserInfo with the model before it is persisted;
              // this also runs when the response has no entity.
              NvwaUserJsonHelper.mergeUserInfo(model, result.getRawResult());

              // storeModel writes the file even when the instance is unchanged, unlike saveModel.
              loginResult.storeModel(model);
              listener.onNewData(model);
            } else {
              listener.onError(new NvwaError(result.getErrorCode(), result.getErrorMessage()));
            }
          }, throwable -> {
            // 请求失败时忽略，不回调 listener
          });
    }
  }



  /**
   * 将NvwaUserModel 缓存在本地
   */
  public void cacheModel(T model) {
    // Writes to memory and disk at once, without a validity check or callbacks.
    this.loginResult.storeModel(model);
  }

  /**
   * 可能返回空
   */
  public T getModel() {
    // Locked, so a read of the cache file cannot put back a model that logout has just cleared.
    synchronized (this) {
      return loginResult.loadModel(modelClass);
    }
  }

  /**
   * 以 JsonString 形式更新部分个人信息，结果回调给 listener
   */
  public void refreshUserModel(String profileJson, UpdateUserProfileListener listener) {
    synchronized (this) {
      // The uid read now is handed to the success action with the listener; request errors go to
      // IgnoreErrorAction.
      final long oldUid = getUid();

      LoginNetManager.updatePartialProfile(profileJson, modelClass)
          .subscribe(new UpdateProfileResultAction(this, oldUid, listener), new IgnoreErrorAction(this));
    }
  }

  /**
   * 将用户修改的 NvwaUserModel 更新到服务端
   */
  public void saveUserModel(T newModel, SaveUserModelListener listener) {
    synchronized (this) {
      final long oldUid = getUid();

      // Only newModel.profile is sent; newModel itself goes to SaveModelSuccessAction together
      // with the uid read at request time.
      LoginNetManager.saveProfile(newModel.profile)
          .subscribe(new SaveModelSuccessAction(this, oldUid, newModel, listener),
              new SaveModelFailLogAction(this));
    }
  }

  /**
   * 从 JsonString 解析用户 model 并缓存，再处理其中的 profile，结果回调给 listener
   */
  public void loadUserModelFromJson(String profileJson, final SaveUserModelListener listener) {
    synchronized (this) {
      // Steps up to the map run on an io thread; the filter after observeOn and the final actions
      // run on the main thread.
      Observable.just(profileJson)
          .subscribeOn(Schedulers.io())
          .filter(json -> {
            // An empty string or a model class other than NvwaUserJsonModel stops the chain here,
            // and neither result action is invoked.
            if (TextUtils.isEmpty(json)) {
              return false;
            }

            // 严格执行本方法类型要求
            if (modelClass != NvwaUserJsonModel.class) {
              return false;
            }
            return true;
          }).map(json -> {
        T m;
        m = NwGson.get().fromJson(json, modelClass);
        ((NvwaUserJsonModel) m).profileJson = profileJson;

        // The parsed model is cached and written to disk before the profile is extracted, so it
        // stays stored even if a later step fails.
        loginResult.storeModel(m);

        try {
          // optJSONObject gives null when "profile" is missing or not an object, and that null is
          // passed on to JsonNotNullFilter.
          return new JSONObject(profileJson).optJSONObject("profile");
        } catch (Exception e) {
          // A malformed JSON string becomes an IllegalArgumentException, which ends the chain in
          // SaveModelErrorAction.
          throw new IllegalArgumentException(e.getMessage());
        }
      }).observeOn(AndroidSchedulers.mainThread())
          .filter(new JsonNotNullFilter(this, listener))
          .flatMap(new PostJsonLoginFunc(this))
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new SaveModelResultAction(this, listener), new SaveModelErrorAction(this, listener));
    }
  }

  /**
   * 直接以 JsonString 形式更新部分个人信息到服务端
   *
   * @param profileJson 要更新的数据
   * @param listener 结果回调
   */
  public void updateProfile(String profileJson, final UpdateUserProfileListener listener) {
    synchronized (this) {
      final long oldUid = getUid();

      // Sends the JSON string unparsed; the uid read now and the same string go to the success
      // action.
      LoginNetManager.postUserProfileJson(profileJson)
          .subscribe(new UpdateProfileSuccessAction(this, oldUid, profileJson, listener),
              new UpdateProfileIgnoreErrorAction(this));
    }
  }

  /**
   * 清除用户 model
   *
   */
  public void clearUserModel() {
    synchronized (this) {
      // Drops the in-memory model and clears the cache file without firing logout callbacks.
      loginResult.clearModel();
    }
  }


  /**
   * 线程不安全
   */
  public boolean isUidChanged(long oldUid) {
    // Example: with cachedUid 0, uid 42 gives true and uid 0 gives false.
    return oldUid != cachedUid;
  }

  /**
   * 线程不安全
   */
  public boolean isValidModel(T model) {
    // Valid means non-null, a uid other than cachedUid and a non-empty sid.
    return model != null
        && isUidChanged(model.uid)
        && !TextUtils.isEmpty(model.sid);
  }

  /**
   * 设置当前 UserModel 的 sid，慎用
   *
   * @param sid 新的用户 sid，为空时不生效
   */
  public void setSid(final String sid) {
    if (TextUtils.isEmpty(sid)) return;
    if (!isLoggedIn()) return;

    final T model = getModel();
    if (model == null) return;

    // Only the in-memory object changes; the cache file keeps the old sid until storeModel or
    // cacheModel writes the model, because saveModel skips an instance that is already cached.
    model.sid = sid;
  }

  public synchronized void addStateListener(LoginCallbacks listener) {
    stateListeners.add(listener);
  }

  private void notifyListeners(Action1<LoginCallbacks> fn) {
    List<LoginCallbacks> listeners;
    synchronized (this) {
      // Listeners are called on a copy taken under the lock, so a callback that adds a listener
      // cannot disturb the loop, and no callback runs while the lock is held.
      listeners = new ArrayList<>(stateListeners);
    }
    for (LoginCallbacks listener : listeners) {
      fn.call(listener);
    }
  }

  /**
   * Holds the current model in a volatile field and mirrors it into one cache file through
   * PickleService.
   */
  static class LoginResultVariable<T extends NvwaUserModel> {
    /**
     * volatile, because some readers (fetchUserModel's result) access it without locking.
     */
    private volatile T cachedModel = null;

    private LoginResultVariable() {
    }

    public static String getCacheDirectory() {
      String channelName;
      // 测试环境使用单独的目录
      if (ComponentFramework.getInstance()
          .getService(ChannelConfigService.class)
          .getPackageEnv() == 2) {
        // With package env 2 the cache goes in a separate directory named after the application
        // name plus "Test".
        channelName = AppContext.getContext().getApplicationInfo().name + "Test";
      } else {
        channelName = AppContext.getContext().getApplicationInfo().name;
      }
      // The result ends with a separator, for example root/AppName/.
      return PickleHelper.getStorageRoot() + File.separator + channelName + File.separator;
    }

    public static String getLoginCacheFile() {
      // Adds login/loginresult.cache beneath that directory.
      return getCacheDirectory() + File.separator + "login" + File.separator + "loginresult.cache";
    }

    @SuppressWarnings("unchecked")
    T loadModel(Class<T> modelClass) {
      // The file is read only while the in-memory copy is null; a failed read is swallowed and
      // leaves it null, so the next call tries the file again.
      if (cachedModel == null) {
        try {
          cachedModel = (T) ComponentFramework.getInstance()
              .getService(PickleService.class)
              .deserialize(getLoginCacheFile(), modelClass);
        } catch (Exception e) {
          //ignore
        }
      }
      return cachedModel;
    }

    void storeModel(T model) {
      // Memory is updated before the file, so readers see the new model while serialization is
      // still running.
      cachedModel = model;
      ComponentFramework.getInstance()
          .getService(PickleService.class)
          .serialize(getLoginCacheFile(), model);
    }

    void clearModel() {
      // With memory nulled and the file cleared, a later loadModel has nothing to reload.
      cachedModel = null;
      ComponentFramework.getInstance()
          .getService(PickleService.class)
          .clear(getLoginCacheFile());
    }

    void saveModel(T model) {
      // Skips the disk write when this same instance is already cached; an equal but separate
      // object is still written.
      if (cachedModel != null && cachedModel == model) {
        return;
      }

      cachedModel = model;
      ComponentFramework.getInstance()
          .getService(PickleService.class)
          .serialize(getLoginCacheFile(), model);
    }
  }
}
