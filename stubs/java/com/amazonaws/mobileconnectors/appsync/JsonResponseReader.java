/*
 * Part of the AppSync client stand-in (the client is not served by the registry): reads a GraphQL answer's JSON
 * for the generated classes' own mappers.
 */
package com.amazonaws.mobileconnectors.appsync;

import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseReader;
import com.apollographql.apollo.api.ScalarType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class JsonResponseReader implements ResponseReader {

    private final JSONObject json;

    JsonResponseReader(JSONObject json) {
        this.json = json;
    }

    private Object value(ResponseField field) {
        Object value = json.opt(field.responseName());
        return value == JSONObject.NULL ? null : value;
    }

    @Override
    public String readString(ResponseField field) {
        return new Item(value(field)).readString();
    }

    @Override
    public Integer readInt(ResponseField field) {
        return new Item(value(field)).readInt();
    }

    @Override
    public Long readLong(ResponseField field) {
        return new Item(value(field)).readLong();
    }

    @Override
    public Double readDouble(ResponseField field) {
        return new Item(value(field)).readDouble();
    }

    @Override
    public Boolean readBoolean(ResponseField field) {
        return new Item(value(field)).readBoolean();
    }

    @Override
    public <T> T readObject(ResponseField field, ObjectReader<T> objectReader) {
        return new Item(value(field)).readObject(objectReader);
    }

    @Override
    public <T> List<T> readList(ResponseField field, ListReader<T> listReader) {
        return new Item(value(field)).readList(listReader);
    }

    @Override
    public <T> T readCustomType(ResponseField.CustomTypeField field) {
        return new Item(value(field)).readCustomType(field.scalarType());
    }

    @Override
    public <T> T readConditional(ResponseField field, ConditionalTypeReader<T> conditionalTypeReader) {
        Object value = value(field);
        return value == null ? null : conditionalTypeReader.read(value.toString(), this);
    }

    /** One JSON value, as a field's value or a list's item. */
    static class Item implements ListItemReader {
        private final Object value;

        Item(Object value) {
            this.value = value == JSONObject.NULL ? null : value;
        }

        @Override
        public String readString() {
            return value == null ? null : value.toString();
        }

        @Override
        public Integer readInt() {
            return value == null ? null : ((Number) value).intValue();
        }

        @Override
        public Long readLong() {
            return value == null ? null : ((Number) value).longValue();
        }

        @Override
        public Double readDouble() {
            return value == null ? null : ((Number) value).doubleValue();
        }

        @Override
        public Boolean readBoolean() {
            return (Boolean) value;
        }

        /** A scalar read as its Java type: AWSJSON arrives as JSON text or as JSON and is kept as text. */
        @Override
        @SuppressWarnings("unchecked")
        public <T> T readCustomType(ScalarType scalarType) {
            // No type adapter is used here, unlike Apollo's own reader, which decodes a custom
            // scalar with the adapter registered for its type. This only turns a non-null value
            // into text when the scalar's Java type is String; otherwise it hands back the raw
            // JSON value, such as a JSONObject or a Number.
            return (T) (value != null && scalarType.javaType() == String.class ? value.toString() : value);
        }

        @Override
        public <T> T readObject(ObjectReader<T> objectReader) {
            return value == null ? null : objectReader.read(new JsonResponseReader((JSONObject) value));
        }

        @Override
        public <T> List<T> readList(ListReader<T> listReader) {
            if (value == null) {
                return null;
            }
            JSONArray array = (JSONArray) value;
            List<T> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                Item item = new Item(array.opt(i));
                list.add(item.value == null ? null : listReader.read(item));
            }
            return list;
        }
    }
}
