package com.yandex.messaging.internal.storage.stickers;

// Every instance holds the same constant values, so all instances are equal.
public final class StickerPackViewEntity {

    @java.lang.Override
    public final boolean equals(@androidx.annotation.Nullable java.lang.Object other) {
        if (this == other) return true;
        if (!(other instanceof StickerPackViewEntity)) return false;
        // All four checks compare null with null, so they never fail, and any two instances are
        // equal.
        if (!kotlin.jvm.internal.Intrinsics.areEqual((Object) null, null)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual((Object) null, null)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual((Object) null, null)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual((Object) null, null)) return false;

        return true;
    }

    @java.lang.Override
    public final int hashCode() {
        // Returns the same value for every instance, since all instances are equal.
        return 0;
    }

    @java.lang.Override
    public final java.lang.String toString() {
        // Returns the same fixed text for every instance.
        return "StickerPackViewEntity(itemPosition=0, coverId=null, title=null, id=null, description=null, itemPositionInPanel=0)";
    }
}
