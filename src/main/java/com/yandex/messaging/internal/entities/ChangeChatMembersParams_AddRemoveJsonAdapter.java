/*
 * Converts ChangeChatMembersParams.AddRemove to and from a JSON object with optional "add" and
 * "remove" string-array properties through Moshi. fromJson matches property names against a fixed
 * option list, skips unknown properties and records which known ones appeared in a bit mask. When
 * both appeared it calls the plain constructor; otherwise it calls a reflective constructor that
 * takes the mask. toJson always writes both properties, and both directions use one array adapter
 * obtained in the constructor.
 */
package com.yandex.messaging.internal.entities;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;
import com.squareup.moshi.internal.Util;

import java.io.IOException;
import java.lang.reflect.Constructor;

import kotlin.collections.EmptySet;

import kotlin.jvm.internal.Intrinsics;

public final class ChangeChatMembersParams_AddRemoveJsonAdapter extends JsonAdapter<ChangeChatMembersParams.AddRemove> {
    /**
     * Holds the reflective constructor after its first lookup so later partial reads skip the
     * lookup; it is volatile so a reference stored by one thread is seen by others.
     */
    private volatile Constructor<ChangeChatMembersParams.AddRemove> constructorRef;
    /**
     * The order here fixes the indices used in fromJson: selectName gives 0 for "add", 1 for
     * "remove" and -1 for any other name.
     */
    private final JsonReader.Options options = JsonReader.Options.of("add", "remove");
    private final JsonAdapter<String[]> nullableArrayOfStringAdapter;

    @Override
    public String toString() {
        return "GeneratedJsonAdapter(ChangeChatMembersParams.AddRemove)";
    }

    public ChangeChatMembersParams_AddRemoveJsonAdapter(Moshi moshi) {
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        // One adapter serves both properties because they share the type; the "add" name is only
        // the field name Moshi attaches to this adapter.
        JsonAdapter adapter = moshi.adapter(Types.arrayOf(String.class), EmptySet.INSTANCE, "add");
        Intrinsics.checkNotNullExpressionValue(adapter, "moshi.adapter(Types.arra\u2026java), emptySet(), \"add\")");
        this.nullableArrayOfStringAdapter = adapter;
    }

    @Override
    public ChangeChatMembersParams.AddRemove fromJson(JsonReader jsonReader) throws IOException {
        Intrinsics.checkNotNullParameter(jsonReader, "reader");
        // Each bit cleared marks a property that was present in the JSON.
        int mask = -1;
        jsonReader.beginObject();
        String[] add = null;
        String[] remove = add;
        while (jsonReader.hasNext()) {
            int selectName = jsonReader.selectName(this.options);
            if (selectName != -1) {
                if (selectName == 0) {
                    add = (String[]) this.nullableArrayOfStringAdapter.fromJson(jsonReader);
                    // -2 is all ones except bit 0, so this clears the "add" bit; -3 clears bit 1
                    // for "remove" the same way. A repeated name just clears the same bit again
                    // and keeps the last value.
                    mask &= -2;
                } else if (selectName == 1) {
                    remove = (String[]) this.nullableArrayOfStringAdapter.fromJson(jsonReader);
                    mask &= -3;
                }
            } else {
                jsonReader.skipName();
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
        // With both properties read, -1 & -2 & -3 gives -4, so the direct constructor applies.
        // With only "add" read, the mask stays -2 and the reflective path runs.
        if (mask == -4) {
            return new ChangeChatMembersParams.AddRemove(add, remove);
        }
        try {
            Constructor<ChangeChatMembersParams.AddRemove> constructor = this.constructorRef;
            if (constructor == null) {
                // The signature matches a Kotlin default-argument constructor: both arrays, then
                // the mask, whose set bits mark arguments to fill with defaults, then a marker
                // that is passed as null.
                Constructor declaredConstructor = ChangeChatMembersParams.AddRemove.class.getDeclaredConstructor(new Class[]{String[].class, String[].class, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER});
                this.constructorRef = declaredConstructor;
                Intrinsics.checkNotNullExpressionValue(declaredConstructor, "ChangeChatMembersParams.\u2026his.constructorRef = it }");
                constructor = declaredConstructor;
            }
            Object newInstance = constructor.newInstance(new Object[]{add, remove, Integer.valueOf(mask), null});
            Intrinsics.checkNotNullExpressionValue(newInstance, "localConstructor.newInst\u2026torMarker */ null\n      )");
            return (ChangeChatMembersParams.AddRemove) newInstance;
        } catch (ReflectiveOperationException e) {
            // Reflective failures leave as the original exception, unwrapped and undeclared.
            throw rethrow(e);
        }
    }

    @Override
    public void toJson(JsonWriter jsonWriter, ChangeChatMembersParams.AddRemove addRemove) throws IOException {
        Intrinsics.checkNotNullParameter(jsonWriter, "writer");
        if (addRemove != null) {
            jsonWriter.beginObject();
            jsonWriter.name("add");
            this.nullableArrayOfStringAdapter.toJson(jsonWriter, addRemove.getAdd());
            jsonWriter.name("remove");
            this.nullableArrayOfStringAdapter.toJson(jsonWriter, addRemove.getRemove());
            jsonWriter.endObject();
            return;
        }
        // A null instance is rejected rather than written as JSON null.
        throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
