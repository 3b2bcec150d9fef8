/*
 * Moshi adapter for AddFilesResponse, whose only field is a required "files" array of
 * AddFilesResult. Reading walks the object, passes the matching key to a list adapter built by
 * Moshi, skips all other keys, and checks the list after the object ends. Writing emits the single
 * "files" field and refuses a null response.
 */
package com.yandex.messaging.network.dto;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;
import com.squareup.moshi.internal.Util;

import java.io.IOException;
import java.util.List;

import kotlin.collections.EmptySet;

import kotlin.jvm.internal.Intrinsics;

public final class AddFilesResponseJsonAdapter extends JsonAdapter<AddFilesResponse> {
    private final JsonAdapter<List<AddFilesResult>> listOfAddFilesResultAdapter;
    private final JsonReader.Options options;

    public AddFilesResponseJsonAdapter(Moshi moshi) {
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        JsonReader.Options options = JsonReader.Options.of("files");
        Intrinsics.checkNotNullExpressionValue(options, "of(\"files\")");
        this.options = options;
        // The parameterized List<AddFilesResult> type lets Moshi supply a collection adapter that
        // delegates each element to the AddFilesResult adapter.
        JsonAdapter<List<AddFilesResult>> adapter = moshi.adapter(Types.newParameterizedType(List.class, AddFilesResult.class), EmptySet.INSTANCE, "files");
        Intrinsics.checkNotNullExpressionValue(adapter, "moshi.adapter(Types.newP…     emptySet(), \"files\")");
        this.listOfAddFilesResultAdapter = adapter;
    }

    @Override
    public AddFilesResponse fromJson(JsonReader jsonReader) throws IOException {
        Intrinsics.checkNotNullParameter(jsonReader, "reader");
        jsonReader.beginObject();
        List<AddFilesResult> list = null;
        while (jsonReader.hasNext()) {
            int selectName = jsonReader.selectName(this.options);
            if (selectName == -1) {
                jsonReader.skipName();
                jsonReader.skipValue();
            } else if (selectName == 0 && (list = this.listOfAddFilesResultAdapter.fromJson(jsonReader)) == null) {
                JsonDataException unexpectedNull = Util.unexpectedNull("files", "files", jsonReader);
                Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(\"files\", \"files\", reader)");
                throw unexpectedNull;
            }
        }
        jsonReader.endObject();
        // An empty array is still a non-null list. For example, {"files":[],"extra":1} yields a
        // response with no results, and "extra" is skipped. Only a missing key reaches
        // missingProperty.
        if (list != null) {
            return new AddFilesResponse(list);
        }
        JsonDataException missingProperty = Util.missingProperty("files", "files", jsonReader);
        Intrinsics.checkNotNullExpressionValue(missingProperty, "missingProperty(\"files\", \"files\", reader)");
        throw missingProperty;
    }

    @Override
    public void toJson(JsonWriter jsonWriter, AddFilesResponse addFilesResponse) throws IOException {
        Intrinsics.checkNotNullParameter(jsonWriter, "writer");
        // Without nullSafe(), a null response throws instead of being written as JSON null.
        if (addFilesResponse != null) {
            jsonWriter.beginObject();
            jsonWriter.name("files");
            this.listOfAddFilesResultAdapter.toJson(jsonWriter, addFilesResponse.getFiles());
            jsonWriter.endObject();
            return;
        }
        throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
    }

    @Override
    public String toString() {
        return "GeneratedJsonAdapter(AddFilesResponse)";
    }
}
