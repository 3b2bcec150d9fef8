/*
 * A pair of min and max timestamps, mapped to JSON "Min" and "Max" and to protobuf tags 1 and 2,
 * with value equality over both bounds.
 */
package com.yandex.messaging.internal.entities;

import com.squareup.moshi.Json;


import proto.ProtoField;

public final class TimestampRange {
    @Json(name = "Max")
    @ProtoField(tag = 2)
    public long max;
    @Json(name = "Min")
    @ProtoField(tag = 1)
    public long min;

    static {
        new TimestampRange();
    }

    @Override
    public final boolean equals(Object obj) {
        boolean z = true;
        if (!(obj instanceof TimestampRange)) {
            // For any object that is not a TimestampRange, this falls back to Object.equals, which
            // compares identity and so returns false.
            return super.equals(obj);
        }
        TimestampRange timestampRange = (TimestampRange) obj;
        if (timestampRange.min != this.min || timestampRange.max != this.max) {
            z = false;
        }
        return z;
    }

    @Override
    public final int hashCode() {
        // The XOR makes (a, b) and (b, a) hash alike. For example, new TimestampRange(5) hashes to
        // 0, as does any range whose min equals its max.
        return Long.hashCode(this.min) ^ Long.hashCode(this.max);
    }

    public TimestampRange() {
    }

    /**
     * Builds a range covering a single timestamp, with min and max equal.
     */
    public TimestampRange(long timestampMcs) {
        this.min = timestampMcs;
        this.max = timestampMcs;
    }

    public TimestampRange(long min, long max) {
        this.min = min;
        this.max = max;
    }
}
