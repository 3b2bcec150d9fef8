/*
 * Immutable snapshot of counters: an unseen count and three show counters, stored under an
 * optional row id. Equality and hashing cover all five values.
 */
package com.yandex.messaging.internal.storage.unseen;


import com.yandex.messaging.internal.storage.StringBuilders;
import com.yandex.messaging.internal.storage.StringConcat;

import kotlin.jvm.internal.Intrinsics;

public final class UnseenViewEntity {
    public final int threadsMentionShow;
    public final int threadsUnseenShow;
    /**
     * Boxed, so it can be null; equals compares it with Intrinsics.areEqual, and hashCode maps
     * null to 0.
     */
    public final Integer rowId;
    public final int unseen;
    public final int unseenShow;

    public UnseenViewEntity(Integer rowId, int unseen, int unseenShow, int threadsUnseenShow, int threadsMentionShow) {
        this.rowId = rowId;
        this.unseen = unseen;
        this.unseenShow = unseenShow;
        this.threadsUnseenShow = threadsUnseenShow;
        this.threadsMentionShow = threadsMentionShow;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("UnseenViewEntity(rowId=");
        builder.append(this.rowId);
        builder.append(", unseen=");
        builder.append(this.unseen);
        builder.append(", unseenShow=");
        // The helpers receive label and value fragments in field order, so renaming or adding a
        // field means updating these argument lists too.
        StringBuilders.appendStrings(builder, this.unseenShow, ", threadsUnseenShow=", this.threadsUnseenShow, ", threadsMentionShow=");
        return StringConcat.finish(builder, this.threadsMentionShow, ")");
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UnseenViewEntity)) {
            return false;
        }
        UnseenViewEntity unseenViewEntity = (UnseenViewEntity) obj;
        return Intrinsics.areEqual(this.rowId, unseenViewEntity.rowId) && this.unseen == unseenViewEntity.unseen && this.unseenShow == unseenViewEntity.unseenShow && this.threadsUnseenShow == unseenViewEntity.threadsUnseenShow && this.threadsMentionShow == unseenViewEntity.threadsMentionShow;
    }

    @Override
    public final int hashCode() {
        Integer num = this.rowId;
        int hashCode = (num == null ? 0 : num.hashCode()) * 31;
        // Ints are added directly, with the total multiplied by 31 between fields; e.g. null
        // rowId, unseen 2, unseenShow 1 and both thread counts 0 give ((2*31+1)*31+0)*31+0 =
        // 60543. Overflow simply wraps.
        return (((((hashCode + this.unseen) * 31) + this.unseenShow) * 31 + this.threadsUnseenShow) * 31) + this.threadsMentionShow;
    }
}
