/*
 * Moshi adapter that converts OutOrganizationUser to and from a JSON object with the keys guid,
 * avatar_id and display_name. fromJson reads the keys in any order and skips unknown ones. guid
 * and display_name must be present and non-null, while avatar_id may be absent or null. toJson
 * writes all three keys in a fixed order through the same two String adapters.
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

public final class OutOrganizationUserJsonAdapter extends JsonAdapter<OutOrganizationUser> {
    /**
     * The order of names here fixes the indices 0, 1 and 2 that selectName returns in fromJson.
     */
    private final JsonReader.Options options;
    private final JsonAdapter<String> stringAdapter;
    /**
     * Obtained with the same String type as stringAdapter; the difference is only that fromJson
     * accepts its null result.
     */
    private final JsonAdapter<String> nullableStringAdapter;

    public OutOrganizationUserJsonAdapter(Moshi moshi) {
        super();
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        JsonReader.Options options = JsonReader.Options.of("guid", "avatar_id", "display_name");
        Intrinsics.checkNotNullExpressionValue(options, "of(\"guid\", \"avatar_id\",\n      \"display_name\")");
        this.options = options;
        JsonAdapter<String> adapter = moshi.adapter(String.class, EmptySet.INSTANCE, "guid");
        Intrinsics.checkNotNullExpressionValue(adapter, "moshi.adapter(String::cl…emptySet(),\n      \"guid\")");
        this.stringAdapter = adapter;
        JsonAdapter<String> avatarIdAdapter = moshi.adapter(String.class, EmptySet.INSTANCE, "avatarId");
        Intrinsics.checkNotNullExpressionValue(avatarIdAdapter, "moshi.adapter(String::cl…  emptySet(), \"avatarId\")");
        this.nullableStringAdapter = avatarIdAdapter;
    }

    @Override
    public OutOrganizationUser fromJson(JsonReader reader) throws IOException {
        Intrinsics.checkNotNullParameter(reader, "reader");
        reader.beginObject();
        String guid = null;
        String displayName = null;
        String avatarId = null;
        while (reader.hasNext()) {
            // selectName returns the index of a listed key, or -1 for any other key.
            int selectName = reader.selectName(this.options);
            if (selectName == -1) {
                // Both the unknown name and its whole value must be consumed so that the next
                // hasNext call lands on the following key.
                reader.skipName();
                reader.skipValue();
            } else if (selectName == 0) {
                // A repeated key overwrites the earlier value, so the last occurrence wins.
                guid = this.stringAdapter.fromJson(reader);
                // This catches an explicit JSON null, as in {"guid":null}, which is reported as
                // unexpectedNull with the property and JSON names.
                if (guid == null) {
                    JsonDataException e = Util.unexpectedNull("guid", "guid", reader);
                    Intrinsics.checkNotNullExpressionValue(e, "unexpectedNull(\"guid\", \"guid\",\n            reader)");
                    throw e;
                }
            } else if (selectName == 1) {
                // No null check, so a null or missing avatar_id leaves avatarId null.
                avatarId = this.nullableStringAdapter.fromJson(reader);
            } else if (selectName == 2) {
                displayName = this.stringAdapter.fromJson(reader);
                if (displayName == null) {
                    JsonDataException e = Util.unexpectedNull("displayName", "display_name", reader);
                    Intrinsics.checkNotNullExpressionValue(e, "unexpectedNull(\"displayN…, \"display_name\", reader)");
                    throw e;
                }
            }
        }
        reader.endObject();
        // These checks run after the whole object is read and catch absent keys: {"guid":"a"}
        // fails with missingProperty for displayName, whereas {"guid":"a","display_name":null}
        // already failed inside the loop.
        if (guid == null) {
            JsonDataException e = Util.missingProperty("guid", "guid", reader);
            Intrinsics.checkNotNullExpressionValue(e, "missingProperty(\"guid\", \"guid\", reader)");
            throw e;
        }
        if (displayName == null) {
            JsonDataException e = Util.missingProperty("displayName", "display_name", reader);
            Intrinsics.checkNotNullExpressionValue(e, "missingProperty(\"display…ame\",\n            reader)");
            throw e;
        }
        // The constructor takes avatarId between guid and displayName, unlike the order of the
        // locals.
        return new OutOrganizationUser(guid, avatarId, displayName);
    }

    @Override
    public void toJson(JsonWriter writer, OutOrganizationUser outOrganizationUser) throws IOException {
        Intrinsics.checkNotNullParameter(writer, "writer");
        // A null value is rejected outright, and the message suggests wrapping the adapter with
        // nullSafe.
        Objects.requireNonNull(outOrganizationUser, "value_ was null! Wrap in .nullSafe() to write nullable values.");
        writer.beginObject();
        // Keys are always emitted as guid, avatar_id, display_name, whatever order the input JSON
        // used.
        writer.name("guid");
        this.stringAdapter.toJson(writer, outOrganizationUser.getGuid());
        writer.name("avatar_id");
        this.nullableStringAdapter.toJson(writer, outOrganizationUser.getAvatarId());
        writer.name("display_name");
        this.stringAdapter.toJson(writer, outOrganizationUser.getDisplayName());
        writer.endObject();
    }

    @Override
    public String toString() {
        return "GeneratedJsonAdapter(OutOrganizationUser)";
    }
}
