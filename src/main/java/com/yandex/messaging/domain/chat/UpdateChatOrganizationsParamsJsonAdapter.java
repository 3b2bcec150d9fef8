/*
 * Moshi adapter that converts UpdateChatOrganizationsParams to and from a JSON object with the
 * keys chat and organization_id. fromJson accepts the keys in any order, skips unknown ones and
 * throws a JsonDataException when either value is null or absent. toJson always writes both keys,
 * boxing the organization id for the Long adapter.
 */
package com.yandex.messaging.domain.chat;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.internal.Util;

import java.io.IOException;
import java.util.Objects;

import kotlin.collections.EmptySet;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateChatOrganizationsParamsJsonAdapter extends JsonAdapter<UpdateChatOrganizationsParams> {
    /**
     * Key order fixes selectName's results: 0 for chat, 1 for organization_id.
     */
    private final JsonReader.Options options;
    private final JsonAdapter<String> stringAdapter;
    /**
     * Requested for the primitive Long.TYPE, matching the long orgId property.
     */
    private final JsonAdapter<Long> longAdapter;

    public UpdateChatOrganizationsParamsJsonAdapter(Moshi moshi) {
        super();
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        JsonReader.Options options = JsonReader.Options.of("chat", "organization_id");
        Intrinsics.checkNotNullExpressionValue(options, "of(\"chat\", \"organization_id\")");
        this.options = options;
        JsonAdapter<String> adapter = moshi.adapter(String.class, EmptySet.INSTANCE, "chatId");
        Intrinsics.checkNotNullExpressionValue(adapter, "moshi.adapter(String::cl…ptySet(),\n      \"chatId\")");
        this.stringAdapter = adapter;
        JsonAdapter<Long> orgIdAdapter = moshi.adapter(Long.TYPE, EmptySet.INSTANCE, "orgId");
        Intrinsics.checkNotNullExpressionValue(orgIdAdapter, "moshi.adapter(Long::clas…ava, emptySet(), \"orgId\")");
        this.longAdapter = orgIdAdapter;
    }

    @Override
    public UpdateChatOrganizationsParams fromJson(JsonReader reader) throws IOException {
        Intrinsics.checkNotNullParameter(reader, "reader");
        reader.beginObject();
        String chatId = null;
        // Boxed Long so that null can mean the key has not been seen yet, which a primitive long
        // could not express.
        Long orgId = null;
        while (reader.hasNext()) {
            // Unknown keys return -1; for example, in {"chat":"c1","organization_id":42,"extra":1}
            // the extra pair is skipped and the result has chat "c1" and organization id 42.
            int selectName = reader.selectName(this.options);
            if (selectName == -1) {
                // Skipping both the name and the value keeps the reader positioned at the next
                // key.
                reader.skipName();
                reader.skipValue();
            } else if (selectName == 0) {
                // If the key appears twice, the later value replaces the earlier one.
                chatId = this.stringAdapter.fromJson(reader);
                if (chatId == null) {
                    JsonDataException e = Util.unexpectedNull("chatId", "chat", reader);
                    Intrinsics.checkNotNullExpressionValue(e, "unexpectedNull(\"chatId\",…hat\",\n            reader)");
                    throw e;
                }
            } else if (selectName == 1) {
                orgId = this.longAdapter.fromJson(reader);
                // An explicit null for organization_id is rejected here, before the object ends.
                if (orgId == null) {
                    JsonDataException e = Util.unexpectedNull("orgId", "organization_id", reader);
                    Intrinsics.checkNotNullExpressionValue(e, "unexpectedNull(\"orgId\",\n…organization_id\", reader)");
                    throw e;
                }
            }
        }
        reader.endObject();
        // Absent keys are caught only after endObject; {"chat":"c1"} fails with missingProperty
        // naming both orgId and organization_id.
        if (chatId == null) {
            JsonDataException e = Util.missingProperty("chatId", "chat", reader);
            Intrinsics.checkNotNullExpressionValue(e, "missingProperty(\"chatId\", \"chat\", reader)");
            throw e;
        }
        if (orgId == null) {
            JsonDataException e = Util.missingProperty("orgId", "organization_id", reader);
            Intrinsics.checkNotNullExpressionValue(e, "missingProperty(\"orgId\",…organization_id\", reader)");
            throw e;
        }
        // orgId is unboxed into the constructor's long parameter, which is safe because the check
        // above ensured it is non-null.
        return new UpdateChatOrganizationsParams(chatId, orgId);
    }

    @Override
    public void toJson(JsonWriter writer, UpdateChatOrganizationsParams updateChatOrganizationsParams) throws IOException {
        Intrinsics.checkNotNullParameter(writer, "writer");
        // A null value is rejected instead of being written as JSON null.
        Objects.requireNonNull(updateChatOrganizationsParams, "value_ was null! Wrap in .nullSafe() to write nullable values.");
        writer.beginObject();
        writer.name("chat");
        this.stringAdapter.toJson(writer, updateChatOrganizationsParams.getChatId());
        writer.name("organization_id");
        // The primitive getter result is boxed because the adapter is typed on Long.
        this.longAdapter.toJson(writer, Long.valueOf(updateChatOrganizationsParams.getOrgId()));
        writer.endObject();
    }

    @Override
    public String toString() {
        return "GeneratedJsonAdapter(UpdateChatOrganizationsParams)";
    }
}
