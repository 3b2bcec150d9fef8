/*
 * Maps MeetingCallAccepted, which takes no properties, to and from JSON with Moshi. Reading
 * accepts any object and discards its contents, and writing always emits an empty object.
 */
package com.yandex.messaging.telemost.network;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class MeetingCallAcceptedJsonAdapter extends JsonAdapter<MeetingCallAccepted> {
    private final JsonReader.Options options;

    public MeetingCallAcceptedJsonAdapter(Moshi moshi) {
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        // An empty name table makes selectName return -1 for every key, so each property goes to
        // the skip branch below.
        JsonReader.Options of = JsonReader.Options.of(new String[0]);
        Intrinsics.checkNotNullExpressionValue(of, "of()");
        this.options = of;
    }

    public String toString() {
        return "GeneratedJsonAdapter(MeetingCallAccepted)";
    }

    public MeetingCallAccepted fromJson(JsonReader jsonReader) throws java.io.IOException {
        Intrinsics.checkNotNullParameter(jsonReader, "reader");
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            if (jsonReader.selectName(this.options) == -1) {
                jsonReader.skipName();
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
        return new MeetingCallAccepted();
    }

    public void toJson(JsonWriter jsonWriter, MeetingCallAccepted meetingCallAccepted) throws java.io.IOException {
        Intrinsics.checkNotNullParameter(jsonWriter, "writer");
        // Passing null fails here; a nullable slot needs this adapter wrapped with nullSafe(), as
        // the message says.
        Objects.requireNonNull(meetingCallAccepted, "value_ was null! Wrap in .nullSafe() to write nullable values.");
        jsonWriter.beginObject();
        jsonWriter.endObject();
    }
}
