/*
 * Runs the phone-number account flows: login, binding, old-phone rebinding and new-phone
 * rebinding, plus logoff and session checks. Each of the four flows is a pair of calls: a
 * send-code call, then a verify call. When the send call succeeds, the request_id from the reply
 * is stored in codeSources under a key for that flow, and the verify call reads it back through
 * getCodeSource, so the send must succeed first. Before each send or verify request, the country
 * code and phone number are joined and encrypted. Results reach the caller's listener through
 * inline lambdas or through the package's handler classes, which also write to codeSources and
 * UserManager.
 */
package com.obronix.common.user.phonelogin;

import android.text.TextUtils;

import com.quavatro.ingkee.base.utils.crypto.RsaUtils;
import com.quavatro.ingkee.base.utils.encode.ByteEncoder;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.AppContext;
import com.obronix.common.user.api.BaseLoginExec;
import com.obronix.common.user.api.Callback;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.PhoneBindInfoModel;
import com.obronix.common.user.api.SessionCheckListener;
import com.obronix.common.user.api.SessionCheckRespondModel;
import com.obronix.common.user.api.login.LogoffListener;
import com.obronix.common.user.api.login.NewPhoneRebindCodeListener;
import com.obronix.common.user.api.login.NewPhoneRebindListener;
import com.obronix.common.user.api.login.OldPhoneRebindCodeListener;
import com.obronix.common.user.api.login.OldPhoneRebindListener;
import com.obronix.common.user.api.login.PhoneBindCodeListener;
import com.obronix.common.user.api.login.PhoneBindListener;
import com.obronix.common.user.api.login.PhoneLoginCodeListener;
import com.obronix.common.user.api.login.PhoneLoginListener;
import com.obronix.common.user.manager.LoginNetManager;
import com.obronix.common.user.manager.UserManager;
import com.obronix.common.user.profile.NvwaUserJsonHelper;

import java.nio.charset.Charset;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends verification codes and performs phone login, phone bind and rebind,
 * logoff and session check requests. Phone numbers are RSA-encrypted before sending.
 */
public class PhoneLoginExec<T extends NvwaUserModel> extends BaseLoginExec {

    /**
     * The field is volatile so that a thread skipping the lock in getInstance sees a fully built
     * instance.
     */
    private static volatile PhoneLoginExec instance;

    /**
     * Maps each flow key to the request_id from its latest successful code send. Every caller of
     * the singleton shares this map.
     */
    Map<String, String> codeSources = new HashMap<>();

    private PhoneLoginExec() {
        super();
    }

    /**
     * Returns the stored id. If no code was sent for that key, or release has cleared it, this
     * returns an empty string.
     */
    private String getCodeSource(String key) {
        if (codeSources.containsKey(key)) {
            return codeSources.get(key);
        }
        return "";
    }

    /**
     * Example: "+86" is stripped to "86" and gives "cn". "+1" gives "other", and so does null,
     * because a stripped null never equals "86".
     */
    private String getRegionCode(String phoneCountryCode) {
        if ("86".equals(stripPlusSign(phoneCountryCode))) {
            return "cn";
        }
        return "other";
    }

    /**
     * The instance is shared, so release drops the pending ids of all four flows at once.
     */
    @Override
    public void release() {
        // Clears the stored request ids; the map stays for later sends.
        if (null != codeSources) {
            codeSources.clear();
        }
    }

    /**
     * @return Singleton of this class.
     */
    public static PhoneLoginExec getInstance() {
        // Double-checked locking: the outer test skips the lock once the instance exists. The
        // inner test stops two threads that both saw null from each creating an instance.
        if (null == instance) {
            synchronized (PhoneLoginExec.class) {
                if (null == instance) {
                    instance = new PhoneLoginExec();
                }
            }
        }
        return instance;
    }

    public void sendPhoneLoginCode(String phoneCountryCode, String phoneNum,
                                   final PhoneLoginCodeListener listener) {
        // On success the id is stored under the key that phoneLogin reads.
        LoginNetManager.sendPhoneLoginCode(encryptPhone(phoneCountryCode, phoneNum), getRegionCode(phoneCountryCode)).subscribe(response -> {
            if (response.isSuccess) {
                codeSources.put("code_source_phone_login", response.getResultEntity().data.request_id);
                listener.onSuccess();
            } else {
                listener.onError(new NvwaError(response.getErrorCode(), response.getErrorMessage()));
            }
        }, throwable -> {
            listener.onError(new NvwaError(-1, throwable.getMessage()));
        });
    }

    public void sendPhoneBindCode(String phoneCountryCode, String phoneNum, final PhoneBindCodeListener listener) {
        LoginNetManager.sendPhoneBindCode(encryptPhone(phoneCountryCode, phoneNum), getRegionCode(phoneCountryCode)).subscribe(
                new PhoneBindCodeResultHandler(this, listener), new PhoneBindCodeErrorHandler(this, listener)
        );
    }

    public void sendOldPhoneRebindCode(String phoneCountryCode, String phoneNum, long uid, final OldPhoneRebindCodeListener listener) {
        // Here the region comes before the encrypted phone, which is the reverse of the login and
        // bind code sends.
        LoginNetManager.sendOldPhoneRebindCode(getRegionCode(phoneCountryCode), encryptPhone(phoneCountryCode, phoneNum), uid).subscribe(
                new OldPhoneRebindCodeResultHandler(this, listener), new OldPhoneRebindCodeErrorHandler(this, listener)
        );
    }

    public void sendNewPhoneRebindCode(String phoneCountryCode, String phoneNum, long uid, int force, String seqId, final NewPhoneRebindCodeListener listener) {
        // Only phoneNum goes through encryptPhone. The force and seqId values are passed on
        // unchanged.
        LoginNetManager.sendNewPhoneRebindCode(
                getRegionCode(phoneCountryCode),
                encryptPhone(phoneCountryCode, phoneNum),
                uid, force,
                seqId
        ).subscribe(
                new NewPhoneRebindCodeResultHandler(this, listener), new NewPhoneRebindCodeErrorHandler(this, listener)
        );
    }

    public void phoneLogin(String phoneCountryCode, String phoneNum, String code, final
    Class<T> userClass, final PhoneLoginListener listener) {
        // Login finishes in two stages. This reply only fills UserManager, and the listener is
        // called once PhoneLoginUserHandler receives the full user model that is fetched next.
        LoginNetManager.phoneLogin(
                encryptPhone(phoneCountryCode, phoneNum),
                code,
                getCodeSource("code_source_phone_login"),
                userClass
        ).subscribe(response -> {
            if (response.isSuccess) {
                if (response.getResultEntity() != null) {
                    T model = response.getResultEntity();
                    NvwaUserJsonHelper.parseData(model, response.getRawResult());
                    UserManager.getInstance(userClass).setModel(model);
                    // The uid is read from UserManager after setModel has stored the login model,
                    // and the full user model is then fetched for that uid.
                    UserManager.getInstance(userClass).fetchUserModel(
                            UserManager.getInstance(userClass).getUid(),
                            new PhoneLoginUserHandler(this, listener)
                    );
                } else {
                    // A reply that reports success but has no entity is still sent to the listener
                    // as an error with code -1.
                    listener.onError(new NvwaError(-1, "null entity"));
                }
            } else {
                listener.onError(new NvwaError(response.getErrorCode(), response.getErrorMessage()));
            }
        }, new PhoneLoginErrorHandler(this, listener));
    }

    public void bindPhone(String phoneCountryCode, String phoneNum, String code, long uid, final
    Class<T> userClass, PhoneBindListener listener) {
        // Uses the id stored by sendPhoneBindCode.
        LoginNetManager.bindPhone(
                encryptPhone(phoneCountryCode, phoneNum),
                code,
                getCodeSource("code_source_phone_bind"),
                uid
        ).subscribe(new PhoneBindResultHandler(this, userClass, listener), new PhoneBindErrorHandler(this, listener));
    }

    public void rebindOldPhone(String phoneCountryCode, String phoneNum, String code, long
            uid, final OldPhoneRebindListener listener) {
        // Verifies the code sent by sendOldPhoneRebindCode. The reply entity is passed on as it
        // is.
        LoginNetManager.checkOldPhoneRebind(
                uid,
                code,
                getCodeSource("code_source_old_phone_rebind"),
                encryptPhone(phoneCountryCode, phoneNum)
        ).subscribe(new OldPhoneRebindResultHandler(this, listener), new OldPhoneRebindErrorHandler(this, listener));
    }

    public void rebindNewPhone(String phoneCountryCode, String phoneNum, String code, long
            uid, final Class<T> userClass, final NewPhoneRebindListener listener) {
        // Verifies the code sent by sendNewPhoneRebindCode.
        LoginNetManager.checkNewPhoneRebind(
                uid,
                code,
                getCodeSource("code_source_new_phone_rebind"),
                encryptPhone(phoneCountryCode, phoneNum)
        ).subscribe(new NewPhoneRebindResultHandler(this, userClass, listener), new NewPhoneRebindErrorHandler(this, listener));
    }

    public void logoff(final Class<T> userClass, final LogoffListener listener) {
        // Logout runs only after the server confirms, and before the listener is told. A failed or
        // thrown request leaves the local user as it was.
        LoginNetManager.logoff().subscribe(result -> {
            if (result.isSuccess) {
                UserManager.getInstance(userClass).logout();
                listener.onSuccess();
            } else {
                listener.onError(new NvwaError(result.getErrorCode(), result.getErrorMessage()));
            }

        }, throwable -> {
            listener.onError(new NvwaError(-1, throwable.getMessage()));
        });
    }

    public void checkSession(String sid, final Class<T> userClass, final SessionCheckListener listener) {
        // The sid is stored only if three checks pass in turn: the transport reports success, the
        // model's isSuccess holds, and the sid is non-empty.
        LoginNetManager.checkSession(sid).subscribe(respond -> {
            if (respond.isSuccess) {
                SessionCheckRespondModel model = respond.getResultEntity();

                if (model.isSuccess()) {

                    if (!model.data.sid.isEmpty()) {

                        // 同步最新sid和修改user的sid
                        UserManager.getInstance(userClass).setSid(respond.getResultEntity().data.sid);
                        listener.onNewData(respond.getResultEntity());
                    } else {
                        // A successful reply with an empty sid is reported as error 604 with an
                        // empty message.
                        listener.onError(new NvwaError(604, ""));
                    }

                } else {
                    listener.onError(new NvwaError(model.dm_error, model.error_msg));
                }
            } else {
                listener.onError(new NvwaError(respond.getErrorCode(), respond.getErrorMessage()));
            }
        }, throwable -> {
            listener.onError(new NvwaError(-1, throwable.getMessage()));
        });
    }

    /**
     * Removes every "+", so "+86" becomes "86". Null or empty input is returned unchanged.
     */
    private String stripPlusSign(String phoneCountryCode) {
        if (!TextUtils.isEmpty(phoneCountryCode)) {
            return phoneCountryCode.replace("+", "");
        }
        return phoneCountryCode;
    }

    /**
     * Removes spaces from the number, puts the stripped country code in front, encrypts the result
     * with the public key from the rsa_public_key.pem asset and returns the encoded text. Example:
     * "+1" and "555 0100" become "15550100" before encryption. A null or empty number is returned
     * unchanged.
     */
    private String encryptPhone(String phoneCountryCode, String phoneNum) {
        if (!TextUtils.isEmpty(phoneNum)) {
            phoneNum = phoneNum.replace(" ", "");
            phoneNum = stripPlusSign(phoneCountryCode) + phoneNum;
            try {
                PublicKey publicKey = RsaUtils.loadPublicKey(
                        AppContext.getContext().getResources().getAssets().open("rsa_public_key.pem")
                );
                byte[] data = phoneNum.getBytes(Charset.forName("UTF-8"));
                phoneNum = ByteEncoder.encodeToString(RsaUtils.encrypt(data, publicKey));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return phoneNum;
    }

    public void fetchBindInfo(final Callback<PhoneBindInfoModel, String> l) {
        // Nothing to fetch for phone login.
    }
}
