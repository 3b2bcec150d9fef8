/*
 * Immutable name/value pair with structural equality on both fields and a non-null fieldName
 * enforced at construction.
 */
package com.yandex.messaging.internal.storage.bucket;

import kotlin.jvm.internal.Intrinsics;

public final class PrivacyEntity {
    public final String fieldName;
    public final int value;

    public PrivacyEntity(String fieldName, int value) {
        Intrinsics.checkNotNullParameter(fieldName, "fieldName");
        this.fieldName = fieldName;
        this.value = value;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PrivacyEntity)) {
            return false;
        }
        PrivacyEntity that = (PrivacyEntity) other;
        if (!Intrinsics.areEqual(this.fieldName, that.fieldName)) {
            return false;
        }
        if (this.value == that.value) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The result is fieldName's hash times 31 plus the raw int value, with no folding needed
        // since value is already an int. For example, fieldName "a" (97) and value 2 give 97*31+2
        // = 3009.
        return (this.fieldName.hashCode() * 31) + this.value;
    }

    @Override
    public final String toString() {
        return "PrivacyEntity(fieldName=" + this.fieldName + ", value=" + this.value + ")";
    }
}
