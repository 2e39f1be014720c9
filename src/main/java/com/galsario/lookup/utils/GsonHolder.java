/*
 * Builds one shared Gson instance whose int, long, float and double handling, boxed and primitive
 * alike, goes through lenient adapters. Each adapter reads the token as a string, so both a JSON
 * number such as 12 and a quoted "12" parse, a JSON null maps to null, and text that does not
 * parse is logged and read as null instead of failing the whole document. Writing emits either
 * null or the numeric value. The instance is created once in the static initializer and handed out
 * by getGson.
 */
package com.galsario.lookup.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GsonHolder {
    private static final Logger logger = LoggerFactory.getLogger("ST-Lookup");
    private GsonHolder() {
    }

    static Logger getLogger() {
        return logger;
    }

    private static Gson gson;

    /**
     * Reads through nextString, which accepts number and string tokens alike. For example "42"
     * gives 42, while "4.2" or "abc" makes Integer.valueOf throw NumberFormatException, which is
     * logged with its stack trace and yields null.
     */
    private static class IntegerAdapter extends TypeAdapter<Integer> {
        @Override
        public Integer read(JsonReader reader) throws IOException {
            // The null token must be consumed with nextNull, since nextString would throw while
            // the reader is positioned on it.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return null;
            }
            final String data = reader.nextString();
            try {
                return Integer.valueOf(data);
            } catch (NumberFormatException e) {
                getLogger().error("read value<{}> to int error\n", data, e);
            }
            return null;
        }

        @Override
        public void write(JsonWriter writer, Integer value) throws IOException {
            if (value == null) {
                writer.nullValue();
                return;
            }

            writer.value(value);
        }
    }

    /**
     * Same scheme as IntegerAdapter but with Long.valueOf, so values past the int range, such as
     * "3000000000", parse here.
     */
    private static class LongAdapter extends TypeAdapter<Long> {
        @Override
        public Long read(JsonReader reader) throws IOException {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return null;
            }
            final String data = reader.nextString();
            try {
                return Long.valueOf(data);
            } catch (NumberFormatException e) {
                getLogger().error("read value<{}> to long error\n", data, e);
            }
            return null;
        }

        @Override
        public void write(JsonWriter writer, Long value) throws IOException {
            if (value == null) {
                writer.nullValue();
                return;
            }

            writer.value(value);
        }
    }

    /**
     * Float.valueOf also accepts forms such as "1e3", which gives 1000.0, and "NaN".
     */
    private static class FloatAdapter extends TypeAdapter<Float> {
        @Override
        public Float read(JsonReader reader) throws IOException {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return null;
            }
            final String data = reader.nextString();
            try {
                return Float.valueOf(data);
            } catch (NumberFormatException e) {
                getLogger().error("read value<{}> to float error\n", data, e);
            }
            return null;
        }

        @Override
        public void write(JsonWriter writer, Float value) throws IOException {
            if (value == null) {
                writer.nullValue();
                return;
            }

            writer.value(value);
        }
    }

    private static class DoubleAdapter extends TypeAdapter<Double> {
        @Override
        public Double read(JsonReader reader) throws IOException {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return null;
            }
            final String data = reader.nextString();
            try {
                return Double.valueOf(data);
            } catch (NumberFormatException e) {
                getLogger().error("read value<{}> to double error\n", data, e);
            }
            return null;
        }

        @Override
        public void write(JsonWriter writer, Double value) throws IOException {
            if (value == null) {
                writer.nullValue();
                return;
            }

            writer.value(value);
        }
    }

    static {
        // Each adapter is registered for both the wrapper class and the primitive class, because
        // Gson matches registered adapters by exact type and int fields would otherwise skip the
        // Integer adapter.
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Integer.class, new IntegerAdapter());
        builder.registerTypeAdapter(int.class, new IntegerAdapter());
        builder.registerTypeAdapter(Long.class, new LongAdapter());
        builder.registerTypeAdapter(long.class, new LongAdapter());
        builder.registerTypeAdapter(Float.class, new FloatAdapter());
        builder.registerTypeAdapter(float.class, new FloatAdapter());
        builder.registerTypeAdapter(Double.class, new DoubleAdapter());
        builder.registerTypeAdapter(double.class, new DoubleAdapter());
        gson = builder.create();
    }

    /**
     * Returns the instance built at class load; a Gson instance can be shared across threads.
     */
    public static Gson getGson() {
        return gson;
    }

}
