/*
 * Moshi adapter for AddFilesParams: a JSON object with a required string "chat_id" and a required
 * "files" array of AddFilesParam. The array is handled by a list adapter that Moshi builds from
 * the element type. Reading accepts the two keys in any order and skips unknown ones. Presence is
 * checked only after the object ends. Writing emits "chat_id" and then "files".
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

public final class AddFilesParamsJsonAdapter extends JsonAdapter<AddFilesParams> {
    private final JsonAdapter<List<AddFilesParam>> listOfAddFilesParamAdapter;
    private final JsonReader.Options options;
    private final JsonAdapter<String> stringAdapter;

    public AddFilesParamsJsonAdapter(Moshi moshi) {
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        // Option index 0 is "chat_id" and index 1 is "files". Any other key maps to -1.
        JsonReader.Options options = JsonReader.Options.of("chat_id", "files");
        Intrinsics.checkNotNullExpressionValue(options, "of(\"chat_id\", \"files\")");
        this.options = options;
        // The property name "chatId" differs from the JSON key "chat_id". Both are passed into the
        // error helpers below, so messages can name either one.
        JsonAdapter<String> adapter = moshi.adapter(String.class, EmptySet.INSTANCE, "chatId");
        Intrinsics.checkNotNullExpressionValue(adapter, "moshi.adapter(String::cl…ptySet(),\n      \"chatId\")");
        this.stringAdapter = adapter;
        // Types.newParameterizedType builds the List<AddFilesParam> type, so Moshi returns a
        // collection adapter that delegates each element to the AddFilesParam adapter.
        JsonAdapter<List<AddFilesParam>> listAdapter = moshi.adapter(Types.newParameterizedType(List.class, AddFilesParam.class), EmptySet.INSTANCE, "files");
        Intrinsics.checkNotNullExpressionValue(listAdapter, "moshi.adapter(Types.newP…     emptySet(), \"files\")");
        this.listOfAddFilesParamAdapter = listAdapter;
    }

    @Override
    public AddFilesParams fromJson(JsonReader jsonReader) throws IOException {
        Intrinsics.checkNotNullParameter(jsonReader, "reader");
        jsonReader.beginObject();
        String chatId = null;
        List<AddFilesParam> list = null;
        while (jsonReader.hasNext()) {
            int selectName = jsonReader.selectName(this.options);
            if (selectName == -1) {
                jsonReader.skipName();
                jsonReader.skipValue();
            } else if (selectName != 0) {
                // With only two options, any index other than -1 and 0 is 1. The list is assigned
                // inside the condition, and an explicit "files": null throws. An empty array is
                // non-null and is accepted.
                if (selectName == 1 && (list = this.listOfAddFilesParamAdapter.fromJson(jsonReader)) == null) {
                    JsonDataException unexpectedNull = Util.unexpectedNull("files", "files", jsonReader);
                    Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(\"files\", \"files\", reader)");
                    throw unexpectedNull;
                }
            } else {
                // A repeated "chat_id" overwrites the earlier value. Null is rejected right away.
                chatId = this.stringAdapter.fromJson(jsonReader);
                if (chatId == null) {
                    JsonDataException unexpectedNullChatId = Util.unexpectedNull("chatId", "chat_id", jsonReader);
                    Intrinsics.checkNotNullExpressionValue(unexpectedNullChatId, "unexpectedNull(\"chatId\",…       \"chat_id\", reader)");
                    throw unexpectedNullChatId;
                }
            }
        }
        jsonReader.endObject();
        // chatId is checked before files, so {} reports the missing chatId. {"chat_id":"c"} passes
        // that check and then reports the missing files.
        if (chatId == null) {
            JsonDataException missingProperty = Util.missingProperty("chatId", "chat_id", jsonReader);
            Intrinsics.checkNotNullExpressionValue(missingProperty, "missingProperty(\"chatId\", \"chat_id\", reader)");
            throw missingProperty;
        } else if (list != null) {
            return new AddFilesParams(chatId, list);
        } else {
            JsonDataException missingFiles = Util.missingProperty("files", "files", jsonReader);
            Intrinsics.checkNotNullExpressionValue(missingFiles, "missingProperty(\"files\", \"files\", reader)");
            throw missingFiles;
        }
    }

    @Override
    public void toJson(JsonWriter jsonWriter, AddFilesParams addFilesParams) throws IOException {
        Intrinsics.checkNotNullParameter(jsonWriter, "writer");
        // A null value throws NullPointerException instead of writing JSON null. nullSafe() is
        // needed for that case.
        if (addFilesParams != null) {
            jsonWriter.beginObject();
            jsonWriter.name("chat_id");
            this.stringAdapter.toJson(jsonWriter, addFilesParams.getChatId());
            jsonWriter.name("files");
            this.listOfAddFilesParamAdapter.toJson(jsonWriter, addFilesParams.getFiles());
            jsonWriter.endObject();
            return;
        }
        throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
    }

    @Override
    public String toString() {
        return "GeneratedJsonAdapter(AddFilesParams)";
    }
}
