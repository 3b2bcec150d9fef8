/*
 * Reads and writes MeetingRingingMessage through Moshi, where the JSON key MeetingInfo holds a
 * nested object handled by a MeetingInfoResponse adapter taken from the same Moshi instance.
 * fromJson requires that key with a non-null value, throws JsonDataException otherwise and ignores
 * other keys. toJson writes the single key back with the same capitalised spelling.
 */
package com.yandex.messaging.telemost.network;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.internal.Util;

import java.util.Objects;

import kotlin.collections.EmptySet;

import kotlin.jvm.internal.Intrinsics;

public final class MeetingRingingMessageJsonAdapter extends JsonAdapter<MeetingRingingMessage> {
    private final JsonAdapter<MeetingInfoResponse> meetingInfoResponseAdapter;
    private final JsonReader.Options options;

    public MeetingRingingMessageJsonAdapter(Moshi moshi) {
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        // The JSON name is capitalised, unlike the property name meetingInfo that the error
        // messages report.
        JsonReader.Options of = JsonReader.Options.of("MeetingInfo");
        Intrinsics.checkNotNullExpressionValue(of, "of(\"MeetingInfo\")");
        this.options = of;
        JsonAdapter<MeetingInfoResponse> adapter = moshi.adapter(MeetingInfoResponse.class, EmptySet.INSTANCE, "meetingInfo");
        Intrinsics.checkNotNullExpressionValue(adapter, "moshi.adapter(MeetingInf…mptySet(), \"meetingInfo\")");
        this.meetingInfoResponseAdapter = adapter;
    }

    public String toString() {
        return "GeneratedJsonAdapter(MeetingRingingMessage)";
    }

    public MeetingRingingMessage fromJson(JsonReader jsonReader) throws java.io.IOException {
        Intrinsics.checkNotNullParameter(jsonReader, "reader");
        jsonReader.beginObject();
        MeetingInfoResponse meetingInfoResponse = null;
        while (jsonReader.hasNext()) {
            int selectName = jsonReader.selectName(this.options);
            if (selectName == -1) {
                jsonReader.skipName();
                jsonReader.skipValue();
            } else if (selectName == 0 && (meetingInfoResponse = this.meetingInfoResponseAdapter.fromJson(jsonReader)) == null) {
                JsonDataException unexpectedNull = Util.unexpectedNull("meetingInfo", "MeetingInfo", jsonReader);
                Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(\"meetingI…\", \"MeetingInfo\", reader)");
                throw unexpectedNull;
            }
        }
        jsonReader.endObject();
        // The value is still null here only when the key never appeared, which is reported as a
        // missing property rather than an unexpected null.
        if (meetingInfoResponse != null) {
            return new MeetingRingingMessage(meetingInfoResponse);
        }
        JsonDataException missingProperty = Util.missingProperty("meetingInfo", "MeetingInfo", jsonReader);
        Intrinsics.checkNotNullExpressionValue(missingProperty, "missingProperty(\"meeting…nfo\",\n            reader)");
        throw missingProperty;
    }

    public void toJson(JsonWriter jsonWriter, MeetingRingingMessage meetingRingingMessage) throws java.io.IOException {
        Intrinsics.checkNotNullParameter(jsonWriter, "writer");
        Objects.requireNonNull(meetingRingingMessage, "value_ was null! Wrap in .nullSafe() to write nullable values.");
        jsonWriter.beginObject();
        jsonWriter.name("MeetingInfo");
        // The value from getMeetingInfo goes straight to the nested adapter, which decides how it
        // is written.
        this.meetingInfoResponseAdapter.toJson(jsonWriter, meetingRingingMessage.getMeetingInfo());
        jsonWriter.endObject();
    }
}
