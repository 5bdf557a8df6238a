package com.obronix.common.user.profile;

import com.obronix.common.user.api.NvwaUserModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers that act only on NvwaUserJsonModel; any other model type is left untouched.
 */
public class NvwaUserJsonHelper {
    public static <T extends NvwaUserModel<?>> void parseData(T userModel, String responseJson) {
        if (userModel instanceof NvwaUserJsonModel) {
            NvwaUserJsonModel jsonModel = (NvwaUserJsonModel) userModel;
            try {
                JSONObject jsonObject = new JSONObject(responseJson);
                // Stores the whole "data" object. If it is missing or not an object, profileJson
                // stays unchanged.
                JSONObject dataButtonJason = jsonObject.optJSONObject("data");
                if (dataButtonJason != null) {
                    jsonModel.profileJson = dataButtonJason.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static <T extends NvwaUserModel<?>> void mergeUserInfo(T userModel, String responseJson) {
        if (userModel instanceof NvwaUserJsonModel) {
            NvwaUserJsonModel jsonModel = (NvwaUserJsonModel) userModel;
            if (jsonModel.profileJson == null) {
                jsonModel.profileJson = "{}";
            }
            try {
                JSONObject originObject = new JSONObject(jsonModel.profileJson);
                JSONObject jsonObject = new JSONObject(responseJson);
                JSONObject dataJason = jsonObject.optJSONObject("data");
                if (dataJason != null) {
                    // Only "profile", "audit" (objects) and "bind_info" (array) are replaced
                    // wholesale. Other keys in the response are ignored, and other stored keys are
                    // kept.
                    JSONObject originButtonJason = dataJason.optJSONObject("profile");
                    if (originButtonJason != null) {
                        originObject.remove("profile");
                        originObject.put("profile", originButtonJason);
                    }
                    originButtonJason = dataJason.optJSONObject("audit");
                    if (originButtonJason != null) {
                        originObject.remove("audit");
                        originObject.put("audit", originButtonJason);
                    }
                    JSONArray originArrayJason = dataJason.optJSONArray("bind_info");
                    if (originArrayJason != null) {
                        originObject.remove("bind_info");
                        originObject.put("bind_info", originArrayJason);
                    }
                }
                // Written back only when every step succeeded; any exception leaves the old
                // profileJson in place.
                jsonModel.profileJson = originObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static <T extends NvwaUserModel<?>> void updateProfile(T userModel, String responseJson) {
        if (userModel instanceof NvwaUserJsonModel) {
            NvwaUserJsonModel jsonModel = (NvwaUserJsonModel) userModel;
            if (jsonModel.profileJson == null) {
                jsonModel.profileJson = "{}";
            }
            try {
                JSONObject oldJsonObject = new JSONObject(jsonModel.profileJson);
                // Unlike mergeUserInfo, the whole response becomes "profile": {"nick":"a"} is
                // stored as {"profile":{"nick":"a"},...}.
                JSONObject dataButtonJason = new JSONObject(responseJson);
                oldJsonObject.remove("profile");
                oldJsonObject.put("profile", dataButtonJason);
                jsonModel.profileJson = oldJsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
