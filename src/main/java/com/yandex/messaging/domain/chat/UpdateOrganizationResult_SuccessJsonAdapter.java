/*
 * Moshi adapter for UpdateOrganizationResult.Success, which is a JSON object whose single required
 * key "chat" holds a ChatData. The nested value is decoded and encoded by whatever adapter Moshi
 * resolves for ChatData, so its format is defined there. Other keys are skipped, and a null or
 * absent chat raises a JsonDataException.
 */
package com.yandex.messaging.domain.chat;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.internal.Util;
import com.yandex.messaging.internal.entities.ChatData;

import java.io.IOException;
import java.util.Objects;

import kotlin.collections.EmptySet;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateOrganizationResult_SuccessJsonAdapter extends JsonAdapter<UpdateOrganizationResult.Success> {
    private final JsonReader.Options options;
    /**
     * Delegate for the nested chat object, resolved once in the constructor and reused for every
     * read and write.
     */
    private final JsonAdapter<ChatData> chatDataAdapter;

    public UpdateOrganizationResult_SuccessJsonAdapter(Moshi moshi) {
        super();
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        JsonReader.Options options = JsonReader.Options.of("chat");
        Intrinsics.checkNotNullExpressionValue(options, "of(\"chat\")");
        this.options = options;
        JsonAdapter<ChatData> adapter = moshi.adapter(ChatData.class, EmptySet.INSTANCE, "chat");
        Intrinsics.checkNotNullExpressionValue(adapter, "moshi.adapter(ChatData::…      emptySet(), \"chat\")");
        this.chatDataAdapter = adapter;
    }

    @Override
    public UpdateOrganizationResult.Success fromJson(JsonReader reader) throws IOException {
        Intrinsics.checkNotNullParameter(reader, "reader");
        reader.beginObject();
        ChatData chat = null;
        while (reader.hasNext()) {
            // With a single listed name, any key other than "chat" gives -1 and is skipped.
            int selectName = reader.selectName(this.options);
            if (selectName == -1) {
                reader.skipName();
                reader.skipValue();
            } else if (selectName == 0) {
                // A repeated "chat" key is decoded again, and the last value wins.
                chat = this.chatDataAdapter.fromJson(reader);
                // {"chat":null} is rejected here with unexpectedNull.
                if (chat == null) {
                    JsonDataException e = Util.unexpectedNull("chat", "chat", reader);
                    Intrinsics.checkNotNullExpressionValue(e, "unexpectedNull(\"chat\", \"chat\",\n            reader)");
                    throw e;
                }
            }
        }
        reader.endObject();
        // Runs only after the object is closed, so {} or {"other":1} fails with missingProperty
        // for chat.
        if (chat == null) {
            JsonDataException e = Util.missingProperty("chat", "chat", reader);
            Intrinsics.checkNotNullExpressionValue(e, "missingProperty(\"chat\", \"chat\", reader)");
            throw e;
        }
        return new UpdateOrganizationResult.Success(chat);
    }

    @Override
    public void toJson(JsonWriter writer, UpdateOrganizationResult.Success success) throws IOException {
        Intrinsics.checkNotNullParameter(writer, "writer");
        // A null Success is rejected with the nullSafe hint instead of being written as JSON null.
        Objects.requireNonNull(success, "value_ was null! Wrap in .nullSafe() to write nullable values.");
        writer.beginObject();
        writer.name("chat");
        // The ChatData adapter writes the nested object in place, right after the "chat" name.
        this.chatDataAdapter.toJson(writer, success.getChat());
        writer.endObject();
    }

    @Override
    public String toString() {
        return "GeneratedJsonAdapter(UpdateOrganizationResult.Success)";
    }
}
