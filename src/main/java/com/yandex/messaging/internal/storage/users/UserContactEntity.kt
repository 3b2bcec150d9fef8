/*
 * Holds one user contact row and compares rows only by user, organization, type and value, so
 * hash-based collections treat rows that differ just in rowId as the same entry.
 */
package com.yandex.messaging.internal.storage.users

internal class UserContactEntity(
    @JvmField val rowId: Long?,
    @JvmField val userId: String,
    @JvmField val organizationId: Long,
    @JvmField val type: String,
    @JvmField val value: String
) {

    // rowId is not part of equality: two rows with the same contact data are equal
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (UserContactEntity::class.java != other?.javaClass) return false
        other as UserContactEntity
        if (userId != other.userId) return false
        if (organizationId != other.organizationId) return false
        if (type != other.type) return false
        if (value != other.value) return false
        return true
    }

    override fun hashCode(): Int {
        // The hash combines the same four fields that equals checks, leaving rowId out so that
        // equal objects always get equal hashes.
        var result = userId.hashCode()
        result = 31 * result + organizationId.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + value.hashCode()
        return result
    }

    /**
     * Unlike equals and hashCode, the text form includes rowId, which helps tell apart rows that
     * compare equal.
     */
    override fun toString(): String =
        "UserContactEntity(rowId=$rowId, userId=$userId, organizationId=$organizationId, type=$type, value=$value)"
}
