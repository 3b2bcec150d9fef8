/*
 * Moshi adapter that reads and writes AddFilesParam as a JSON object with a single required string
 * field, "location". Reading matches each key against a prepared option list, skips keys it does
 * not know, and rejects the field if it is null or missing. Writing emits that one field and
 * refuses a null value.
 */
package com.yandex.messaging.network.dto;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.internal.Util;

import java.io.IOException;

import kotlin.collections.EmptySet;

import kotlin.jvm.internal.Intrinsics;

public final class AddFilesParamJsonAdapter extends JsonAdapter<AddFilesParam> {
    private final JsonReader.Options options;
    private final JsonAdapter<String> stringAdapter;

    public AddFilesParamJsonAdapter(Moshi moshi) {
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        // Option index 0 is "location". selectName returns that index, or -1 for any other key.
        JsonReader.Options options = JsonReader.Options.of("location");
        Intrinsics.checkNotNullExpressionValue(options, "of(\"location\")");
        this.options = options;
        // The empty set means a plain String adapter with no qualifier annotations. The last
        // argument names the field in Moshi's error messages.
        JsonAdapter<String> adapter = moshi.adapter(String.class, EmptySet.INSTANCE, "location");
        Intrinsics.checkNotNullExpressionValue(adapter, "moshi.adapter(String::cl…ySet(),\n      \"location\")");
        this.stringAdapter = adapter;
    }

    @Override
    public AddFilesParam fromJson(JsonReader jsonReader) throws IOException {
        Intrinsics.checkNotNullParameter(jsonReader, "reader");
        jsonReader.beginObject();
        String location = null;
        while (jsonReader.hasNext()) {
            int selectName = jsonReader.selectName(this.options);
            // An unknown key has both its name and its value skipped, so extra fields from the
            // server do not break parsing.
            if (selectName == -1) {
                jsonReader.skipName();
                jsonReader.skipValue();
            } else if (selectName == 0) {
                location = this.stringAdapter.fromJson(jsonReader);
                // An explicit "location": null throws here, and the error carries the reader's
                // path.
                if (location == null) {
                    JsonDataException unexpectedNull = Util.unexpectedNull("location", "location", jsonReader);
                    Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(\"location…      \"location\", reader)");
                    throw unexpectedNull;
                }
            } else {
                continue;
            }
        }
        jsonReader.endObject();
        // If the key appears twice, the later value wins. For example,
        // {"location":"a","location":"b"} yields "b". If the key never appears, location stays
        // null and missingProperty is thrown.
        if (location != null) {
            return new AddFilesParam(location);
        }
        JsonDataException missingProperty = Util.missingProperty("location", "location", jsonReader);
        Intrinsics.checkNotNullExpressionValue(missingProperty, "missingProperty(\"location\", \"location\", reader)");
        throw missingProperty;
    }

    @Override
    public void toJson(JsonWriter jsonWriter, AddFilesParam addFilesParam) throws IOException {
        Intrinsics.checkNotNullParameter(jsonWriter, "writer");
        // A null value throws NullPointerException. Callers that need to write null must wrap the
        // adapter with nullSafe().
        if (addFilesParam != null) {
            jsonWriter.beginObject();
            jsonWriter.name("location");
            this.stringAdapter.toJson(jsonWriter, addFilesParam.getLocation());
            jsonWriter.endObject();
            return;
        }
        throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
    }

    @Override
    public String toString() {
        return "GeneratedJsonAdapter(AddFilesParam)";
    }
}
