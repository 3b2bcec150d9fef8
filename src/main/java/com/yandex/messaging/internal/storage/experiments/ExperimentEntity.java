/*
 * Immutable value pairing an internal id and an experiment name with optional JSON data; name must
 * be non-null, while data may be null, and all three fields take part in equals and hashCode.
 */
package com.yandex.messaging.internal.storage.experiments;

import com.yandex.messaging.experiments.ExperimentName;

import kotlinx.serialization.json.JsonObject;

import kotlin.jvm.internal.Intrinsics;

public final class ExperimentEntity {
    public final JsonObject data;
    public final long internalId;
    public final ExperimentName name;

    public ExperimentEntity(long internalId, ExperimentName name, JsonObject data) {
        Intrinsics.checkNotNullParameter(name, "name");
        this.internalId = internalId;
        this.name = name;
        this.data = data;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ExperimentEntity)) {
            return false;
        }
        ExperimentEntity that = (ExperimentEntity) other;
        if (this.internalId != that.internalId) {
            return false;
        }
        // name is compared by identity with != rather than with equals.
        if (this.name != that.name) {
            return false;
        }
        if (!Intrinsics.areEqual(this.data, that.data)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64 bits of internalId, then mixes in name and then data, which adds 0 when
        // null; the hash of a non-null data comes from JsonObject.
        return (((((int) (this.internalId ^ (this.internalId >>> 32))) * 31) + this.name.hashCode()) * 31)
                + (this.data == null ? 0 : this.data.hashCode());
    }

    @Override
    public String toString() {
        return "ExperimentEntity(internalId=" + this.internalId + ", name=" + this.name + ", data=" + this.data + ")";
    }
}
