/*
 * Defines the contract a request type fulfils so the network layer can read its type, URL, params,
 * headers, retry, priority and cache settings. It also declares two annotations kept at runtime so
 * they can be read by reflection: NotNull on fields and Path on request types.
 */
package app.http.request;

import com.quavatro.ingkee.network.http.When;
import com.quavatro.ingkee.network.http.retry.RetryPolicy;
import com.quavatro.ingkee.network.http.param.IParamEntity;
import com.quavatro.ingkee.network.http.priority.Priority;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

public interface RequestDefinition {
    byte getReqType();

    boolean isParseSuccess();

    RetryPolicy getRetryStrategy();

    String getUrl();

    Map<String, Object> getCommonParams();

    Map<String, Object> getParams();

    /**
     * Takes the type-level Path annotation together with a map of the entity's reflected fields.
     */
    void parse(Path path, Map<String, Field> fields, IParamEntity entity);

    void parse(com.quavatro.ingkee.network.http.param.ParamEntityInternal.Path path, Map<String, String> paramEntry);

    Priority getPriority();

    String urlEncryption(String oldUrl); // 对URL加密的接口

    boolean isReTry();

    LinkedHashMap<String, String> getHeaderMap();

    long getCacheTimeout();

    String getCacheKey();

    Map<String, String> getHttpsCommonParams();

    /**
     * The optional fields listed in bind are checked together with the annotated field.
     */
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    @interface NotNull {
        String[] bind() default ""; // 判断不为空时，绑定字段

        When when() default When.ALWAYS; // 判断时机，哪一次不为空
    }

    @Target({ElementType.TYPE})
    @Retention(RetentionPolicy.RUNTIME)
    @interface Path {
        String url() default "";

        String urlKey() default "";

        Priority priority() default Priority.NORMAL;

        boolean isRetry() default false;

        // Names the class used to build the request; HttpRequest unless overridden.
        Class<? extends RequestDefinition> builder() default HttpRequest.class;

        // Given in milliseconds: 10 * 60 * 1000 = 600000.
        long cacheTimeout() default 10 * 60 * 1000; // 缓存时间，默认10分钟
    }
}
