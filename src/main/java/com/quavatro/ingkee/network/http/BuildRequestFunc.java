/*
 * Rx map step that builds the request definition for a parameter entity. It reads the entity's
 * Path annotation, takes or creates a builder, collects the entity's instance fields, and lets the
 * definition parse them. A reflection failure surfaces as an IllegalStateException, which ends
 * this step with an error.
 */
package com.quavatro.ingkee.network.http;

import app.http.request.RequestDefinition;

import com.quavatro.ingkee.network.http.param.IParamEntity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

import rx.functions.Func1;

/**
 * Turns a request entity into its RequestDefinition: the entity's own builder, else a new one of
 * the class its {@link RequestDefinition.Path} names, filled from the Path and from the entity's
 * fields (those declared below the param package's base classes).
 */
final class BuildRequestFunc implements Func1<IParamEntity, RequestDefinition> {
    final RequestExecutor executor;

    BuildRequestFunc(RequestExecutor executor) {
        this.executor = executor;
    }

    @Override
    public RequestDefinition call(IParamEntity entity) {
        RequestDefinition.Path path = entity.getClass().getAnnotation(RequestDefinition.Path.class);
        RequestDefinition definition = entity.getBuilder();
        try {
            if (definition == null) {
                // The builder class needs an accessible no-argument constructor; any reflective
                // failure is rethrown with the class name.
                definition = path.builder().getDeclaredConstructor().newInstance();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("builder not created: " + path.builder(), e);
        }
        Map<String, Field> fields = new LinkedHashMap<>();
        Package base = IParamEntity.class.getPackage();
        // Walks from the entity's class up the hierarchy, stopping at the first class in
        // IParamEntity's package (compared by identity) or past Object.
        for (Class<?> c = entity.getClass(); c != null && c.getPackage() != base; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Subclasses are visited first, so a subclass field hides a superclass field of
                // the same name. Static and synthetic fields are skipped, and setAccessible lets
                // parse read private ones.
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic() && !fields.containsKey(field.getName())) {
                    field.setAccessible(true);
                    fields.put(field.getName(), field);
                }
            }
        }
        definition.parse(path, fields, entity);
        return definition;
    }
}
