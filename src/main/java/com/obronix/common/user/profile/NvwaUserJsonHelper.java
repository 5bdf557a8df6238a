/*
 * Keeps a user's profile as a raw JSON string on NvwaUserJsonModel. parseData replaces the whole
 * string with a response's "data" object, mergeUserInfo overlays the profile, audit and bind_info
 * sections, and updateProfile replaces only the profile section. All three ignore other model
 * types. Each writes profileJson only as its last step, so a parse error leaves the stored string
 * as it was.
 */
package com.obronix.common.user.profile;

import com.obronix.common.user.api.NvwaUserModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NvwaUserJsonHelper {
    public static <T extends NvwaUserModel<?>> void parseData(T userModel, String responseJson) {
        // Any other NvwaUserModel subtype is ignored without an error.
        if (userModel instanceof NvwaUserJsonModel) {
            NvwaUserJsonModel jsonModel = (NvwaUserJsonModel) userModel;
            try {
                JSONObject jsonObject = new JSONObject(responseJson);
                JSONObject dataJson = jsonObject.optJSONObject("data");
                // A missing "data", or one that is not an object, keeps the old profileJson.
                // Otherwise the whole data object replaces it without merging.
                if (dataJson != null) {
                    jsonModel.profileJson = dataJson.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static <T extends NvwaUserModel<?>> void mergeUserInfo(T userModel, String responseJson) {
        if (userModel instanceof NvwaUserJsonModel) {
            NvwaUserJsonModel jsonModel = (NvwaUserJsonModel) userModel;
            // A null string counts as an empty object. This "{}" stays stored even if a later step
            // fails.
            if (jsonModel.profileJson == null) {
                jsonModel.profileJson = "{}";
            }
            try {
                JSONObject originObject = new JSONObject(jsonModel.profileJson);
                JSONObject jsonObject = new JSONObject(responseJson);
                JSONObject dataJson = jsonObject.optJSONObject("data");
                // Sections missing from the response keep their old values, and keys other than
                // these three are ignored.
                if (dataJson != null) {
                    JSONObject partJson = dataJson.optJSONObject("profile");
                    if (partJson != null) {
                        // Each section is replaced whole, not merged key by key. For example, an
                        // old profile {"nick":"a","age":3} overlaid with {"nick":"b"} becomes
                        // {"nick":"b"}.
                        originObject.remove("profile");
                        originObject.put("profile", partJson);
                    }
                    partJson = dataJson.optJSONObject("audit");
                    if (partJson != null) {
                        originObject.remove("audit");
                        originObject.put("audit", partJson);
                    }
                    JSONArray bindInfoJson = dataJson.optJSONArray("bind_info");
                    if (bindInfoJson != null) {
                        originObject.remove("bind_info");
                        originObject.put("bind_info", bindInfoJson);
                    }
                }
                // The new string is written only after every section has been applied, so an
                // exception earlier leaves the previous value.
                jsonModel.profileJson = originObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static <T extends NvwaUserModel<?>> void updateProfile(T userModel, String newProfileJson) {
        if (userModel instanceof NvwaUserJsonModel) {
            NvwaUserJsonModel jsonModel = (NvwaUserJsonModel) userModel;
            if (jsonModel.profileJson == null) {
                jsonModel.profileJson = "{}";
            }
            try {
                // If either the stored JSON or newProfileJson is malformed, the exception is
                // caught and profileJson stays unchanged.
                JSONObject oldJsonObject = new JSONObject(jsonModel.profileJson);
                // Unlike mergeUserInfo, the whole JSON becomes "profile": {"nick":"a"} is
                // stored as {"profile":{"nick":"a"},...}.
                JSONObject newProfile = new JSONObject(newProfileJson);
                oldJsonObject.remove("profile");
                oldJsonObject.put("profile", newProfile);
                jsonModel.profileJson = oldJsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
