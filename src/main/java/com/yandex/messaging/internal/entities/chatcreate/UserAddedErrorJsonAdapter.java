/*
 * Converts UserAddedError to and from a JSON object with two string properties, code and guid,
 * using Moshi. One nullable string adapter built in the constructor serves both properties.
 * fromJson records in a bitmask which names appeared and copies values onto a new UserAddedError
 * only for those names, while toJson writes both names in a fixed order.
 */
package com.yandex.messaging.internal.entities.chatcreate;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.util.Objects;

import kotlin.collections.EmptySet;

import kotlin.jvm.internal.Intrinsics;

public final class UserAddedErrorJsonAdapter extends JsonAdapter<UserAddedError> {
    private final JsonReader.Options options;
    private final JsonAdapter<String> nullableStringAdapter;

    public UserAddedErrorJsonAdapter(Moshi moshi) {
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        // The order here fixes the indexes selectName returns below: 0 means code and 1 means
        // guid, so reordering these strings means swapping the branches in fromJson.
        JsonReader.Options of = JsonReader.Options.of("code", "guid");
        Intrinsics.checkNotNullExpressionValue(of, "of(\"code\", \"guid\")");
        this.options = of;
        EmptySet emptySet = EmptySet.INSTANCE;
        JsonAdapter<String> adapter = moshi.adapter(String.class, emptySet, "code");
        Intrinsics.checkNotNullExpressionValue(adapter, "moshi.adapter(String::cl…      emptySet(), \"code\")");
        this.nullableStringAdapter = adapter;
    }

    public String toString() {
        return "GeneratedJsonAdapter(UserAddedError)";
    }

    public UserAddedError fromJson(JsonReader jsonReader) throws java.io.IOException {
        Intrinsics.checkNotNullParameter(jsonReader, "reader");
        jsonReader.beginObject();
        // Bit cleared once the matching property has been read
        int i = -1;
        String str = null;
        String str2 = null;
        while (jsonReader.hasNext()) {
            int selectName = jsonReader.selectName(this.options);
            if (selectName != -1) {
                if (selectName == 0) {
                    str = this.nullableStringAdapter.fromJson(jsonReader);
                    // Masking with -2 clears bit 0 and with -3 clears bit 1; for {"guid":"x"} i
                    // ends at -3, so guid is copied and code keeps whatever the constructor set.
                    i &= -2;
                } else if (selectName == 1) {
                    str2 = this.nullableStringAdapter.fromJson(jsonReader);
                    i &= -3;
                }
            } else {
                // Names not in options are skipped together with their values, so extra properties
                // are ignored.
                jsonReader.skipName();
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
        UserAddedError userAddedError = new UserAddedError();
        // A present key whose value is JSON null still clears its bit, so null is assigned instead
        // of keeping the default.
        if ((i & 1) == 0) {
            userAddedError.code = str;
        }
        if ((i & 2) == 0) {
            userAddedError.guid = str2;
        }
        return userAddedError;
    }

    public void toJson(JsonWriter jsonWriter, UserAddedError userAddedError) throws java.io.IOException {
        Intrinsics.checkNotNullParameter(jsonWriter, "writer");
        Objects.requireNonNull(userAddedError, "value_ was null! Wrap in .nullSafe() to write nullable values.");
        jsonWriter.beginObject();
        jsonWriter.name("code");
        this.nullableStringAdapter.toJson(jsonWriter, userAddedError.code);
        jsonWriter.name("guid");
        this.nullableStringAdapter.toJson(jsonWriter, userAddedError.guid);
        jsonWriter.endObject();
    }
}
