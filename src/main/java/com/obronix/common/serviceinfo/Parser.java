/*
 * Holds one Gson shared by the service-info code, built on first use and handed out through a
 * synchronized memoizing supplier. parse turns a JSON string into a ServiceInfoModel and maps any
 * exception to null, which ServiceInfoStore and WebService treat as no data; toJson serializes
 * with the same instance. Server lists typed ArrayList<ServerUrlModel> go through GsonListAdapter,
 * which in turn asks that same Gson for the element adapter.
 */
package com.obronix.common.serviceinfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.quavatro.ingkee.base.utils.guava.Supplier;
import com.quavatro.ingkee.base.utils.guava.Suppliers;
import com.obronix.common.serviceinfo.model.ServerUrlModel;
import com.obronix.common.serviceinfo.model.ServiceInfoModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class Parser {
    private Parser() {}

    private static final Supplier<Gson> gsonSupplier = Suppliers.synchronizedSupplier(Suppliers.memoize(new Supplier<Gson>() {
        @Override
        public Gson get() {
            return new GsonBuilder()
                    .registerTypeAdapter(new TypeToken<ArrayList<ServerUrlModel>>(){}.getType(),
                            new GsonListAdapter<ServerUrlModel>() {
                                @Override
                                protected Class<ServerUrlModel> getType() {
                                    return ServerUrlModel.class;
                                }
                            })
                    .create();
        }
    }));

    static ServiceInfoModel parse(String jsonStr) {
        try {
            // Malformed JSON gives null instead of an exception, and Gson also returns null for
            // empty input.
            return gsonSupplier.get().fromJson(jsonStr, ServiceInfoModel.class);
        } catch (Exception e) {
            return null;
        }
    }

    static String toJson(Object object) {
        return gsonSupplier.get().toJson(object);
    }

    abstract static class GsonListAdapter<T> extends TypeAdapter<List<T>> {
        abstract protected Class<T> getType();

        private TypeAdapter<T> getAdapter() {
            // Looked up on each element read or written, once the memoized Gson already exists, by
            // asking it for the adapter of getType().
            return gsonSupplier.get().getAdapter(getType());
        }

        @Override
        public List<T> read(JsonReader reader) throws IOException {
            List<T> list = new ArrayList<>();
            reader.beginArray();
            while (reader.hasNext()) {
                list.add(getAdapter().read(reader));
            }
            reader.endArray();
            return list;
        }

        @Override
        public void write(JsonWriter writer, List<T> value) throws IOException {
            // A null list writes nothing at all, not even a JSON null.
            if (value == null) {
                return;
            }

            writer.beginArray();
            for (T t : value) {
                getAdapter().write(writer, t);
            }
            writer.endArray();
        }
    }
}
