/*
 * Part of the AppSync client stand-in (the client is not served by the registry): writes an operation's
 * variables, through the generated classes' own marshallers, as the JSON of a GraphQL request.
 */
package com.amazonaws.mobileconnectors.appsync;

import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.ScalarType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

class JsonInputFieldWriter implements InputFieldWriter {

    private final JSONObject json;

    JsonInputFieldWriter(JSONObject json) {
        this.json = json;
    }

    private void put(String name, Object value) throws IOException {
        try {
            json.put(name, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void writeString(String fieldName, String value) throws IOException {
        put(fieldName, value);
    }

    @Override
    public void writeInt(String fieldName, Integer value) throws IOException {
        put(fieldName, value);
    }

    @Override
    public void writeLong(String fieldName, Long value) throws IOException {
        put(fieldName, value);
    }

    @Override
    public void writeDouble(String fieldName, Double value) throws IOException {
        put(fieldName, value);
    }

    @Override
    public void writeBoolean(String fieldName, Boolean value) throws IOException {
        put(fieldName, value);
    }

    /**
     * The scalar type is ignored here, so the value goes into the JSON as it stands; Apollo's own
     * writer instead encodes a custom scalar through the type adapter registered for that scalar
     * type.
     */
    @Override
    public void writeCustom(String fieldName, ScalarType scalarType, Object value) throws IOException {
        put(fieldName, value);
    }

    @Override
    public void writeObject(String fieldName, InputFieldMarshaller marshaller) throws IOException {
        put(fieldName, object(marshaller));
    }

    @Override
    public void writeList(String fieldName, ListWriter listWriter) throws IOException {
        put(fieldName, list(listWriter));
    }

    static JSONObject object(InputFieldMarshaller marshaller) throws IOException {
        if (marshaller == null) {
            return null;
        }
        JSONObject object = new JSONObject();
        marshaller.marshal(new JsonInputFieldWriter(object));
        return object;
    }

    static JSONArray list(ListWriter listWriter) throws IOException {
        if (listWriter == null) {
            return null;
        }
        final JSONArray array = new JSONArray();
        listWriter.write(new ListItemWriter() {
            private void add(Object value) {
                array.put(value == null ? JSONObject.NULL : value);
            }

            @Override
            public void writeString(String value) {
                add(value);
            }

            @Override
            public void writeInt(Integer value) {
                add(value);
            }

            @Override
            public void writeLong(Long value) {
                add(value);
            }

            @Override
            public void writeDouble(Double value) {
                add(value);
            }

            @Override
            public void writeBoolean(Boolean value) {
                add(value);
            }

            // As in writeCustom above, the scalar type of a list item is ignored and no type
            // adapter encodes the value.
            @Override
            public void writeCustom(ScalarType scalarType, Object value) {
                add(value);
            }

            @Override
            public void writeObject(InputFieldMarshaller marshaller) throws IOException {
                add(object(marshaller));
            }
        });
        return array;
    }
}
