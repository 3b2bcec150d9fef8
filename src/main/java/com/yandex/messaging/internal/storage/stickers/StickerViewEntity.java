/*
 * Defines a class with no instance fields whose equals checks only the type, whose hashCode is 0,
 * and whose toString prints fixed values for seven named properties. Any number of instances
 * therefore occupy a single entry in a hash-based set or map.
 */
package com.yandex.messaging.internal.storage.stickers;

// Every instance holds the same constant values, so all instances are equal.
public final class StickerViewEntity {

    @java.lang.Override
    public final boolean equals(@androidx.annotation.Nullable java.lang.Object other) {
        if (this == other) return true;
        if (!(other instanceof StickerViewEntity)) return false;
        // Each of these checks compares null with null, which areEqual treats as equal, so none of
        // them can return false.
        if (!kotlin.jvm.internal.Intrinsics.areEqual((Object) null, null)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual((Object) null, null)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual((Object) null, null)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual((Object) null, null)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual((Object) null, null)) return false;

        return true;
    }

    @java.lang.Override
    public final int hashCode() {
        // All instances are equal, so they share one hash code.
        return 0;
    }

    @java.lang.Override
    public final java.lang.String toString() {
        // No state is read here, so every instance prints the same text of zero and null values.
        return "StickerViewEntity(itemPosition=0, packId=null, originalPackId=null, packPosition=0, header=null, text=null, id=null)";
    }
}
