/*
 * Converts a poll answer filter to and from a JSON object with keys AnswerId and MaxTimestamp.
 * fromJson reads keys in any order, skips unknown ones, and requires both keys with non-null
 * values. With no optional fields, it always builds the result through the two-argument
 * constructor and needs no bit mask. toJson writes both keys through the filter's getters.
 */
package com.yandex.messaging.internal.net;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.internal.Util;

import java.io.IOException;
import java.util.Objects;

import kotlin.collections.EmptySet;

public final class PollInfoMethod_Request_AnswerFilterJsonAdapter extends JsonAdapter<PollInfoMethod.Request.AnswerFilter> {
    private final JsonAdapter<Integer> intAdapter;
    private final JsonReader.Options options;
    private final JsonAdapter<Long> longAdapter;

    public PollInfoMethod_Request_AnswerFilterJsonAdapter(Moshi moshi) {
        JsonReader.Options options = JsonReader.Options.of("AnswerId", "MaxTimestamp");
        this.options = options;
        EmptySet emptySet = EmptySet.INSTANCE;
        JsonAdapter<Integer> adapter = moshi.adapter(Integer.TYPE, emptySet, "answerId");
        this.intAdapter = adapter;
        JsonAdapter<Long> adapter2 = moshi.adapter(Long.TYPE, emptySet, "maxTimestamp");
        this.longAdapter = adapter2;
    }

    @Override
    // com.squareup.moshi.JsonAdapter
    public PollInfoMethod.Request.AnswerFilter fromJson(JsonReader jsonReader) throws IOException {
        jsonReader.beginObject();
        Integer answerId = null;
        Long maxTimestamp = null;
        while (jsonReader.hasNext()) {
            // -1 means an unmatched name, 0 is AnswerId and 1 is MaxTimestamp, following the
            // options order. The assignment inside each condition reads the value and checks it
            // for JSON null in one step; a repeated key overwrites the earlier value.
            int selectName = jsonReader.selectName(this.options);
            if (selectName != -1) {
                if (selectName != 0) {
                    if (selectName == 1 && (maxTimestamp = this.longAdapter.fromJson(jsonReader)) == null) {
                        JsonDataException unexpectedNull = Util.unexpectedNull("maxTimestamp", "MaxTimestamp", jsonReader);
                        throw unexpectedNull;
                    }
                } else if ((answerId = this.intAdapter.fromJson(jsonReader)) == null) {
                    JsonDataException unexpectedNull2 = Util.unexpectedNull("answerId", "AnswerId", jsonReader);
                    throw unexpectedNull2;
                }
            } else {
                // selectName leaves an unmatched name unconsumed, so both the name and its value
                // are skipped.
                jsonReader.skipName();
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
        // Presence is checked only after the object closes; when both keys are absent the error
        // names AnswerId, because it is checked first.
        if (answerId == null) {
            JsonDataException missingProperty = Util.missingProperty("answerId", "AnswerId", jsonReader);
            throw missingProperty;
        }
        int intValue = answerId.intValue();
        if (maxTimestamp != null) {
            return new PollInfoMethod.Request.AnswerFilter(intValue, maxTimestamp.longValue());
        }
        JsonDataException missingProperty2 = Util.missingProperty("maxTimestamp", "MaxTimestamp", jsonReader);
        throw missingProperty2;
    }

    @Override
    // com.squareup.moshi.JsonAdapter
    public void toJson(JsonWriter jsonWriter, PollInfoMethod.Request.AnswerFilter answerFilter) throws IOException {
        // A null filter is rejected; writing nullable values needs the nullSafe wrapper.
        Objects.requireNonNull(answerFilter, "value_ was null! Wrap in .nullSafe() to write nullable values.");
        jsonWriter.beginObject();
        jsonWriter.name("AnswerId");
        this.intAdapter.toJson(jsonWriter, Integer.valueOf(answerFilter.getAnswerId()));
        jsonWriter.name("MaxTimestamp");
        this.longAdapter.toJson(jsonWriter, Long.valueOf(answerFilter.getMaxTimestamp()));
        jsonWriter.endObject();
    }

    @Override
    // com.squareup.moshi.JsonAdapter
    public String toString() {
        StringBuilder sb = new StringBuilder(50);
        sb.append("GeneratedJsonAdapter(");
        sb.append("PollInfoMethod.Request.AnswerFilter");
        sb.append(')');
        String result = sb.toString();
        return result;
    }
}
