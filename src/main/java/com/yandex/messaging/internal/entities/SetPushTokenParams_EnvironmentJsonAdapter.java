/*
 * Converts SetPushTokenParams.Environment to and from a JSON object whose only key is
 * "device_model", using Moshi. The constructor builds the key options and a String adapter once.
 * fromJson matches incoming keys against those options, and toJson writes the same key back, so
 * both directions rely on one key list.
 */
package com.yandex.messaging.internal.entities;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.util.Objects;

import kotlin.collections.EmptySet;

import kotlin.jvm.internal.Intrinsics;

public final class SetPushTokenParams_EnvironmentJsonAdapter extends JsonAdapter<SetPushTokenParams.Environment> {
    private final JsonReader.Options options;
    private final JsonAdapter<String> nullableStringAdapter;

    public SetPushTokenParams_EnvironmentJsonAdapter(Moshi moshi) {
        super();
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        // selectName returns index 0 of this list for "device_model", so adding keys here shifts
        // the indices that fromJson checks.
        JsonReader.Options of = JsonReader.Options.of("device_model");
        Intrinsics.checkNotNullExpressionValue(of, "of(\"device_model\")");
        this.options = of;
        JsonAdapter<String> adapter = moshi.adapter(String.class, EmptySet.INSTANCE, "deviceModel");
        Intrinsics.checkNotNullExpressionValue(adapter, "moshi.adapter(String::cl\u2026mptySet(), \"deviceModel\")");
        this.nullableStringAdapter = adapter;
    }

    @Override
    public final SetPushTokenParams.Environment fromJson(JsonReader jsonReader) throws IOException {
        Intrinsics.checkNotNullParameter(jsonReader, "reader");
        jsonReader.beginObject();
        String str = null;
        while (jsonReader.hasNext()) {
            int selectName = jsonReader.selectName(this.options);
            // An unknown key gives -1, and the key and its value are skipped, so extra fields in
            // the payload do not make parsing fail.
            if (selectName == -1) {
                jsonReader.skipName();
                jsonReader.skipValue();
            } else if (selectName == 0) {
                // A JSON null or a missing key leaves the device model null, and if the key
                // repeats, the last value wins.
                str = this.nullableStringAdapter.fromJson(jsonReader);
            }
        }
        jsonReader.endObject();
        return new SetPushTokenParams.Environment(str);
    }

    @Override
    public final void toJson(JsonWriter jsonWriter, SetPushTokenParams.Environment environment) throws IOException {
        Intrinsics.checkNotNullParameter(jsonWriter, "writer");
        // A null environment is rejected here, so callers must wrap the adapter with nullSafe() to
        // write a null value.
        Objects.requireNonNull(environment, "value_ was null! Wrap in .nullSafe() to write nullable values.");
        jsonWriter.beginObject();
        jsonWriter.name("device_model");
        // A null device model is written as a JSON null rather than being left out.
        this.nullableStringAdapter.toJson(jsonWriter, environment.getDeviceModel());
        jsonWriter.endObject();
    }

    @Override
    public final String toString() {
        return "GeneratedJsonAdapter(SetPushTokenParams.Environment)";
    }
}
