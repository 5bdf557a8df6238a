/*
 * Holds the current parameter set as one volatile DeviceInfo reference that is replaced whole,
 * never edited in place. A Builder edits a private copy and apply() publishes it in a single
 * write, so readers always see a consistent set, either the old one or the new one. Two builders
 * open at once each start from the snapshot they copied, so the later apply() wins and drops the
 * other's changes. DeviceInfo turns its values into an ordered map, which is reused for headers
 * and for the Params JSON.
 */
package com.quavatro.ingkee.atom;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's common ("atom") parameters: who the user is (uid, sid) and what the device and build
 * are (smid, lc, cc, cv, ...). Components set them through a Builder; requests read them through
 * getDeviceInfo(), whose getAtomParams() gives them as query parameters.
 */
public final class AtomSdk {

    /**
     * Eagerly created singleton; all callers share its one deviceInfo reference.
     */
    private static final AtomSdk INSTANCE = new AtomSdk();

    /**
     * volatile so a set published by apply() on one thread is seen by getDeviceInfo() on others;
     * it starts empty apart from the user agent.
     */
    private volatile DeviceInfo deviceInfo = new DeviceInfo();

    private AtomSdk() {
    }

    public static AtomSdk getInstance() {
        return INSTANCE;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Starts from the current values; nothing changes until apply().
     */
    public Builder newBuilder() {
        // Snapshots the reference as it is now; an apply() by someone else after this point is
        // overwritten when this builder applies.
        return new Builder(deviceInfo);
    }

    public final class Builder {
        private final DeviceInfo info;

        Builder(DeviceInfo current) {
            // Copying leaves the published DeviceInfo untouched while setters run, so readers
            // never see a half-updated set.
            info = current.copy();
        }

        public Builder setUserInfo(String uid, String sid) {
            info.uid = uid;
            info.sid = sid;
            return this;
        }

        /** The anti-fraud device id. */
        public Builder setSmid(String smid) {
            info.smid = smid;
            return this;
        }

        /** The licence id. */
        public Builder setLc(String lc) {
            info.lc = lc;
            return this;
        }

        /** The channel code. */
        public Builder setCc(String cc) {
            info.cc = cc;
            return this;
        }

        /** The client version. */
        public Builder setCv(String cv) {
            info.cv = cv;
            return this;
        }

        public void apply() {
            // A single reference write publishes every change at once; calling apply() again
            // republishes the same object.
            deviceInfo = info;
        }
    }

    /**
     * One set of values. Unset values are null and are left out of the parameter maps.
     */
    public static final class DeviceInfo {
        String uid;
        String sid;
        String smid;
        String lc;
        String cc;
        String cv;
        String devi;
        String logId;
        String ndid;
        String oaid;
        String sourceInfo;
        String imei;
        /**
         * Taken from the JVM property at construction; when that property is unset this stays null
         * and ua is left out of the maps.
         */
        String userAgent = System.getProperty("http.agent");

        /**
         * Field-by-field copy of every value, so a new field must also be added here, or builders
         * will drop it on apply().
         */
        DeviceInfo copy() {
            DeviceInfo c = new DeviceInfo();
            c.uid = uid;
            c.sid = sid;
            c.smid = smid;
            c.lc = lc;
            c.cc = cc;
            c.cv = cv;
            c.devi = devi;
            c.logId = logId;
            c.ndid = ndid;
            c.oaid = oaid;
            c.sourceInfo = sourceInfo;
            c.imei = imei;
            c.userAgent = userAgent;
            return c;
        }

        public String getUid() {
            return uid;
        }

        public String getSid() {
            return sid;
        }

        public String getSmid() {
            return smid;
        }

        public String getLc() {
            return lc;
        }

        public String getCc() {
            return cc;
        }

        public String getCv() {
            return cv;
        }

        public String getDevi() {
            return devi;
        }

        public String getLogId() {
            return logId;
        }

        public String getNdid() {
            return ndid;
        }

        public String getOaid() {
            return oaid;
        }

        public String getSourceInfo() {
            return sourceInfo;
        }

        public String getImei() {
            return imei;
        }

        public String getUserAgent() {
            return userAgent;
        }

        /**
         * The common query parameters, in a new map on every call, so a caller may add its own.
         */
        public Map<String, String> getAtomParams() {
            // LinkedHashMap keeps insertion order, so keys always come out in the order listed
            // below, whatever subset is present.
            Map<String, String> map = new LinkedHashMap<>();
            put(map, "uid", uid);
            put(map, "sid", sid);
            put(map, "smid", smid);
            put(map, "lc", lc);
            put(map, "cc", cc);
            put(map, "cv", cv);
            put(map, "devi", devi);
            // The key is lower-case logid, while the field is logId.
            put(map, "logid", logId);
            put(map, "ndid", ndid);
            put(map, "oaid", oaid);
            put(map, "source_info", sourceInfo);
            put(map, "imei", imei);
            // Example: with only uid "7", sid null, cv "" and http.agent set, the map is {uid=7,
            // ua=<agent>}, since put skips null and empty values.
            put(map, "ua", userAgent);
            return map;
        }

        /**
         * The same values, for requests that carry them as headers.
         */
        public Map<String, String> getHeaders() {
            // Same keys and values as the query parameters, again in a fresh map.
            return getAtomParams();
        }

        public Params getParams() {
            // The fresh map is handed over, so a Params never shares its map with another caller.
            return new Params(getAtomParams());
        }

        private static void put(Map<String, String> map, String key, String value) {
            // An empty string counts as unset just as null does, so no key is ever sent with an
            // empty value.
            if (value != null && !value.isEmpty()) {
                map.put(key, value);
            }
        }
    }

    /**
     * The parameters as one JSON object (the long connection's login carries it).
     */
    public static final class Params {
        private final Map<String, String> values;

        Params(Map<String, String> values) {
            this.values = values;
        }

        public JSONObject toJson() {
            // Each present key becomes a JSON string member; absent values stay absent rather than
            // appearing as null.
            return new JSONObject(values);
        }
    }
}
