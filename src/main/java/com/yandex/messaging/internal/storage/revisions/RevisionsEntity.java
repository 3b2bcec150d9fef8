/*
 * Defines a class with no instance fields. Its toString prints a fixed set of default property
 * values, and hashCode returns 0.
 */
package com.yandex.messaging.internal.storage.revisions;

// Every instance holds the same constant values, so all instances are equal.
public final class RevisionsEntity {

    @java.lang.Override
    public final java.lang.String toString() {
        return "RevisionsEntity(rowId=null, cacheOwner=null, bootstrapLastVersion=0, lastChatMessageTimestamp=0, lastThreadMessageTimestamp=0, maxRoleVersion=0)";
    }

    @java.lang.Override
    public final boolean equals(@androidx.annotation.Nullable java.lang.Object other) {
        if (this == other) return true;
        if (!(other instanceof RevisionsEntity)) return false;
        // Both checks compare null with null, which areEqual treats as equal, so only the type
        // test above can make equals return false.
        if (!kotlin.jvm.internal.Intrinsics.areEqual((Object) null, null)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual((Object) null, null)) return false;

        return true;
    }

    @java.lang.Override
    public final int hashCode() {
        return 0;
    }
}
