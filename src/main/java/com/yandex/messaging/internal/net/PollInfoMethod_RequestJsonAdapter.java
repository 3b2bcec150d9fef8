/*
 * Converts a poll-info request to and from a JSON object with seven keys. fromJson reads keys in
 * any order through a name-index table, rejects JSON null for ChatId, Timestamp, ReturnResults and
 * Limit, and tracks in a bit mask which of the five other keys appeared. When all five appeared it
 * calls the plain constructor; otherwise it calls a reflectively found constructor that takes the
 * mask, so absent arguments get their declared defaults. toJson always writes all seven keys in a
 * fixed order.
 */
package com.yandex.messaging.internal.net;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.internal.Util;
import com.yandex.messaging.internal.entities.message.MessageRef;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Objects;

import kotlin.collections.EmptySet;

public final class PollInfoMethod_RequestJsonAdapter extends JsonAdapter<PollInfoMethod.Request> {
    /**
     * Defaults-taking constructor, looked up on the first decode that lacks some optional key and
     * reused afterwards; volatile so a reference stored by one thread is visible to others.
     */
    private volatile Constructor<PollInfoMethod.Request> constructorRef;
    private final JsonAdapter<PollInfoMethod.Request.AnswerFilter> nullableAnswerFilterAdapter;
    private final JsonAdapter<String> nullableStringAdapter;
    private final JsonAdapter<MessageRef> nullableMessageRefAdapter;
    /**
     * Index table for selectName: each index it returns is the key's position here, so the switch
     * cases in fromJson must follow this order.
     */
    private final JsonReader.Options options;
    private final JsonAdapter<Integer> intAdapter;
    private final JsonAdapter<String> stringAdapter;
    private final JsonAdapter<Long> longAdapter;
    private final JsonAdapter<Boolean> booleanAdapter;

    /**
     * stringAdapter and nullableStringAdapter come from the same lookup; they differ only in the
     * null checks that fromJson applies after reading.
     */
    public PollInfoMethod_RequestJsonAdapter(Moshi moshi) {
        JsonReader.Options options = JsonReader.Options.of("ChatId", "InviteHash", "Timestamp", "ForwardMessageRef", "ReturnResults", "Limit", "AnswerFilter");
        this.options = options;
        EmptySet emptySet = EmptySet.INSTANCE;
        JsonAdapter<String> adapter = moshi.adapter(String.class, emptySet, "chatId");
        this.stringAdapter = adapter;
        JsonAdapter<String> adapter2 = moshi.adapter(String.class, emptySet, "inviteHash");
        this.nullableStringAdapter = adapter2;
        JsonAdapter<Long> adapter3 = moshi.adapter(Long.TYPE, emptySet, "timestamp");
        this.longAdapter = adapter3;
        JsonAdapter<MessageRef> adapter4 = moshi.adapter(MessageRef.class, emptySet, "forwardMessageRef");
        this.nullableMessageRefAdapter = adapter4;
        JsonAdapter<Boolean> adapter5 = moshi.adapter(Boolean.TYPE, emptySet, "returnResults");
        this.booleanAdapter = adapter5;
        JsonAdapter<Integer> adapter6 = moshi.adapter(Integer.TYPE, emptySet, "limit");
        this.intAdapter = adapter6;
        JsonAdapter<PollInfoMethod.Request.AnswerFilter> adapter7 = moshi.adapter(PollInfoMethod.Request.AnswerFilter.class, emptySet, "answerFilter");
        this.nullableAnswerFilterAdapter = adapter7;
    }

    @Override
    // com.squareup.moshi.JsonAdapter
    public PollInfoMethod.Request fromJson(JsonReader jsonReader) {
        try {
            jsonReader.beginObject();
            // All bits start set. Each optional key clears its own bit when read: InviteHash bit
            // 1, ForwardMessageRef bit 3, ReturnResults bit 4, Limit bit 5, AnswerFilter bit 6.
            // Required ChatId and Timestamp leave bits 0 and 2 set.
            int mask = -1;
            // Placeholders for absent ReturnResults and Limit; on the reflective path their
            // still-set bits make the constructor use its own defaults instead.
            Boolean returnResults = Boolean.FALSE;
            Integer limit = 0;
            String chatId = null;
            Long timestamp = null;
            String inviteHash = null;
            MessageRef messageRef = null;
            PollInfoMethod.Request.AnswerFilter answerFilter = null;
            // A key that appears twice is read twice and the later value wins.
            while (jsonReader.hasNext()) {
                switch (jsonReader.selectName(this.options)) {
                    // Unmatched name: selectName did not consume it, so both the name and its
                    // value must be skipped.
                    case -1:
                        jsonReader.skipName();
                        jsonReader.skipValue();
                        continue;
                    case 0:
                        chatId = this.stringAdapter.fromJson(jsonReader);
                        // A JSON null for this required field fails at once, naming both the
                        // property and the JSON key.
                        if (chatId == null) {
                            JsonDataException unexpectedNull = Util.unexpectedNull("chatId", "ChatId", jsonReader);
                            throw unexpectedNull;
                        }
                        continue;
                    case 1:
                        inviteHash = this.nullableStringAdapter.fromJson(jsonReader);
                        // -3 is ~2, clearing bit 1; an explicit JSON null still counts as present
                        // and clears the bit.
                        mask &= -3;
                        continue;
                    case 2:
                        timestamp = this.longAdapter.fromJson(jsonReader);
                        if (timestamp == null) {
                            JsonDataException unexpectedNull2 = Util.unexpectedNull("timestamp", "Timestamp", jsonReader);
                            throw unexpectedNull2;
                        }
                        continue;
                    case 3:
                        messageRef = this.nullableMessageRefAdapter.fromJson(jsonReader);
                        mask &= -9;
                        continue;
                    case 4:
                        returnResults = this.booleanAdapter.fromJson(jsonReader);
                        if (returnResults == null) {
                            JsonDataException unexpectedNull3 = Util.unexpectedNull("returnResults", "ReturnResults", jsonReader);
                            throw unexpectedNull3;
                        }
                        mask &= -17;
                        break;
                    case 5:
                        limit = this.intAdapter.fromJson(jsonReader);
                        if (limit == null) {
                            JsonDataException unexpectedNull4 = Util.unexpectedNull("limit", "Limit", jsonReader);
                            throw unexpectedNull4;
                        }
                        mask &= -33;
                        break;
                    case 6:
                        answerFilter = this.nullableAnswerFilterAdapter.fromJson(jsonReader);
                        mask &= -65;
                        break;
                }
            }
            jsonReader.endObject();
            // -123 is ~122, where 122 = 2+8+16+32+64: every optional key appeared, so the plain
            // constructor is called. Required keys are still checked here because they never touch
            // the mask.
            if (mask == -123) {
                if (chatId == null) {
                    JsonDataException missingProperty = Util.missingProperty("chatId", "ChatId", jsonReader);
                    throw missingProperty;
                } else if (timestamp != null) {
                    return new PollInfoMethod.Request(chatId, inviteHash, timestamp.longValue(), messageRef, returnResults.booleanValue(), limit.intValue(), answerFilter);
                } else {
                    JsonDataException missingProperty2 = Util.missingProperty("timestamp", "Timestamp", jsonReader);
                    throw missingProperty2;
                }
            } else {
                // Some optional key was missing. Example: input with only ChatId, Timestamp and
                // Limit leaves mask = -1 & -33 = -33, so bits 1, 3, 4 and 6 make the constructor
                // default InviteHash, ForwardMessageRef, ReturnResults and AnswerFilter.
                Constructor<PollInfoMethod.Request> constructor = this.constructorRef;
                if (constructor == null) {
                    Class<PollInfoMethod.Request> cls = PollInfoMethod.Request.class;
                    // Signature is the seven parameters followed by the int mask and the marker
                    // type; a failed lookup is rethrown through the catch below.
                    constructor = cls.getDeclaredConstructor(String.class, String.class, Long.TYPE, MessageRef.class, Boolean.TYPE, Integer.TYPE, PollInfoMethod.Request.AnswerFilter.class, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER);
                    this.constructorRef = constructor;
                }
                Object[] objArr = new Object[9];
                if (chatId != null) {
                    objArr[0] = chatId;
                    objArr[1] = inviteHash;
                    if (timestamp != null) {
                        objArr[2] = timestamp.longValue();
                        objArr[3] = messageRef;
                        objArr[4] = returnResults;
                        objArr[5] = limit;
                        objArr[6] = answerFilter;
                        // The mask goes in the int slot, then null fills the marker parameter.
                        objArr[7] = Integer.valueOf(mask);
                        objArr[8] = null;
                        PollInfoMethod.Request request = constructor.newInstance(objArr);
                        return request;
                    }
                    JsonDataException missingProperty3 = Util.missingProperty("timestamp", "Timestamp", jsonReader);
                    throw missingProperty3;
                }
                JsonDataException missingProperty4 = Util.missingProperty("chatId", "ChatId", jsonReader);
                throw missingProperty4;
            }
        } catch (Throwable thrown) {
            // Rethrows checked exceptions, such as reflection failures, without declaring them,
            // since fromJson has no throws clause.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    // com.squareup.moshi.JsonAdapter
    public void toJson(JsonWriter jsonWriter, PollInfoMethod.Request request) throws IOException {
        // A null request is rejected; writing nullable values needs the nullSafe wrapper.
        Objects.requireNonNull(request, "value_ was null! Wrap in .nullSafe() to write nullable values.");
        // Every call writes all seven keys, nullable ones included, in the same order as the
        // options table.
        jsonWriter.beginObject();
        jsonWriter.name("ChatId");
        this.stringAdapter.toJson(jsonWriter, request.chatId);
        jsonWriter.name("InviteHash");
        this.nullableStringAdapter.toJson(jsonWriter, request.inviteHash);
        jsonWriter.name("Timestamp");
        this.longAdapter.toJson(jsonWriter, Long.valueOf(request.timestamp));
        jsonWriter.name("ForwardMessageRef");
        this.nullableMessageRefAdapter.toJson(jsonWriter, request.forwardMessageRef);
        jsonWriter.name("ReturnResults");
        this.booleanAdapter.toJson(jsonWriter, Boolean.valueOf(request.returnResults));
        jsonWriter.name("Limit");
        this.intAdapter.toJson(jsonWriter, Integer.valueOf(request.limit));
        jsonWriter.name("AnswerFilter");
        this.nullableAnswerFilterAdapter.toJson(jsonWriter, request.answerFilter);
        jsonWriter.endObject();
    }

    @Override
    // com.squareup.moshi.JsonAdapter
    public String toString() {
        // Returns a fixed label naming the adapted type.
        StringBuilder sb = new StringBuilder(43);
        sb.append("GeneratedJsonAdapter(");
        sb.append("PollInfoMethod.Request");
        sb.append(')');
        String result = sb.toString();
        return result;
    }

    // Rethrows any throwable unchanged, including checked reflection exceptions.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes this cast a no-op at run time; the RuntimeException return type only lets
        // callers write throw before the call.
        throw (T) thrown;
    }
}
