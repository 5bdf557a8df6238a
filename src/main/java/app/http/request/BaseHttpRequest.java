/*
 * Turns a request description into the URL, parameters, priority, retry flag, cache timeout and
 * headers that the getters hand out. Either parse overload refills the common map from
 * getAtomParamsMap, then empties and refills paramsMap, then runs parseAfter before marking
 * success, so subclass hooks are called in that order. All state lives in fields that the next
 * parse overwrites, and getHeaderMap asks the subclass for atom headers again on each call.
 */
package app.http.request;

import com.quavatro.ingkee.network.http.param.IParamEntity;
import com.quavatro.ingkee.network.http.param.ParamEntity;
import com.quavatro.ingkee.network.http.param.ParamEntityInternal;
import com.quavatro.ingkee.network.http.priority.Priority;
import com.quavatro.ingkee.network.http.retry.DefaultRetryPolicy;
import com.quavatro.ingkee.network.http.retry.RetryPolicy;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the request builders: parse fills the URL, the common (atom) parameters, the entity's
 * parameters and headers, and the Path's priority, retry and cache settings; subclasses supply
 * how parameters are read, the atom maps and the URL lookup.
 */
public abstract class BaseHttpRequest implements RequestDefinition {
    protected String url;
    protected Map<String, Object> commonParamsMap = new LinkedHashMap<>();
    protected Map<String, Object> paramsMap = new LinkedHashMap<>();
    /**
     * Set only when the entity is a ParamEntity. Neither the other overload nor a parse with a
     * non-ParamEntity resets it, so headers from an earlier entity parse stay in effect.
     */
    private LinkedHashMap<String, String> entityHeaders;
    /**
     * NORMAL until a parse changes it; the internal overload keeps the current value when its Path
     * has no priority.
     */
    private Priority priority = Priority.NORMAL;
    private boolean isRetry;
    private long cacheTimeout;
    private boolean parseSuccess;

    public BaseHttpRequest() {
    }

    /**
     * The entity's requestUrl when set, else the Path's url as given, else its urlKey through
     * parseUrlInterceptor.
     */
    @Override
    public void parse(Path path, Map<String, Field> fields, IParamEntity entity) {
        String requestUrl = entity instanceof ParamEntity ? ((ParamEntity) entity).requestUrl : null;
        // An empty requestUrl counts as unset. For example, requestUrl "" with Path url "" and
        // urlKey k gives parseUrlInterceptor(k), while Path url u gives u.
        url = requestUrl != null && !requestUrl.isEmpty() ? requestUrl
                : path.url().isEmpty() ? parseUrlInterceptor(path.urlKey()) : path.url();
        priority = path.priority();
        isRetry = path.isRetry();
        cacheTimeout = path.cacheTimeout();
        if (entity instanceof ParamEntity) {
            entityHeaders = ((ParamEntity) entity).headerMap;
        }
        // Also clears paramsMap, so it has to come before parseParams fills that map.
        parseCommonParams();
        parseParams(fields, entity, paramsMap);
        parseAfter();
        // Set last, so if parseParams or parseAfter throws, the flag keeps its earlier value.
        parseSuccess = true;
    }

    @Override
    public void parse(ParamEntityInternal.Path path, Map<String, String> paramEntry) {
        // Taken as is, with no interceptor. This overload never touches isRetry or cacheTimeout,
        // so they keep their earlier values.
        url = path.url;
        if (path.priority != null) {
            priority = path.priority;
        }
        parseCommonParams();
        if (paramEntry != null) {
            // A null paramEntry leaves paramsMap empty, since parseCommonParams has just cleared
            // it.
            paramsMap.putAll(paramEntry);
        }
        parseAfter();
        parseSuccess = true;
    }

    private void parseCommonParams() {
        commonParamsMap.clear();
        Map<String, String> atomParams = getAtomParamsMap();
        if (atomParams != null) {
            commonParamsMap.putAll(atomParams);
        }
        paramsMap.clear();
    }

    /**
     * Copies the entity's values into params.
     */
    protected abstract void parseParams(Map<String, Field> fieldMap, IParamEntity entity, Map<String, Object> params);

    /**
     * Runs last in parse, when the URL and all parameters are known.
     */
    protected void parseAfter() {
    }

    /**
     * Turns the Path's urlKey into the request URL.
     */
    public abstract String parseUrlInterceptor(String url);

    protected abstract LinkedHashMap<String, String> getAtomHeaderMap(String retryTimes);

    protected abstract Map<String, String> getAtomParamsMap();

    @Override
    public boolean isParseSuccess() {
        return parseSuccess;
    }

    @Override
    public RetryPolicy getRetryStrategy() {
        return new DefaultRetryPolicy();
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Map<String, Object> getCommonParams() {
        // The live map is returned, not a copy; changes a caller makes persist until the next
        // parse clears it.
        return commonParamsMap;
    }

    @Override
    public Map<String, Object> getParams() {
        return paramsMap;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public boolean isReTry() {
        return isRetry;
    }

    @Override
    public long getCacheTimeout() {
        return cacheTimeout;
    }

    /**
     * A new map on every call: the atom headers, then the entity's own headers.
     */
    @Override
    public LinkedHashMap<String, String> getHeaderMap() {
        LinkedHashMap<String, String> headers = new LinkedHashMap<>();
        LinkedHashMap<String, String> atomHeaders = getAtomHeaderMap("0");
        if (atomHeaders != null) {
            headers.putAll(atomHeaders);
        }
        if (entityHeaders != null) {
            // Added after the atom headers, so on a shared key the entity's value replaces the
            // atom one.
            headers.putAll(entityHeaders);
        }
        return headers;
    }
}
