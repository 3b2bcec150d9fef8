/*
 * Immutable record linking a user id to an organization id, with an optional department name and
 * position. All four values are compared in equals and folded into the hash.
 */
package com.yandex.messaging.internal.storage.users;

import text.StringBuilderHelper;

import com.yandex.messaging.internal.storage.StringBuilders;

import kotlin.jvm.internal.Intrinsics;

public final class UserEmployeeEntity {
    public final String departmentName;
    public final String position;
    public final long organizationId;
    public final String userId;

    public UserEmployeeEntity(String userId, long organizationId, String departmentName, String position) {
        // Only userId is required, and checkNotNullParameter throws at construction if it is null;
        // hashCode relies on this when it calls userId.hashCode() directly.
        Intrinsics.checkNotNullParameter(userId, "userId");
        this.userId = userId;
        this.organizationId = organizationId;
        this.departmentName = departmentName;
        this.position = position;
    }

    @Override
    public final String toString() {
        // Label fragments go beside each value in field order; the closing parenthesis is appended
        // afterwards.
        StringBuilder builder = StringBuilderHelper.newBuilder("UserEmployeeEntity(userId=", this.userId, ", organizationId=", this.organizationId);
        StringBuilders.appendStrings(builder, ", departmentName=", this.departmentName, ", position=", this.position);
        return builder.append(")").toString();
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UserEmployeeEntity)) {
            return false;
        }
        UserEmployeeEntity userEmployeeEntity = (UserEmployeeEntity) other;
        return Intrinsics.areEqual(this.userId, userEmployeeEntity.userId) && this.organizationId == userEmployeeEntity.organizationId && Intrinsics.areEqual(this.departmentName, userEmployeeEntity.departmentName) && Intrinsics.areEqual(this.position, userEmployeeEntity.position);
    }

    @Override
    public final int hashCode() {
        int hashCode = this.userId.hashCode() * 31;
        long organizationId = this.organizationId;
        String departmentName = this.departmentName;
        // The organization id is folded like Long.hashCode, and a null department or position adds
        // 0 but is still multiplied by 31; e.g. userId hash h, organization 1 and both strings
        // null give ((h*31+1)*31)*31.
        int i = ((hashCode + (int) (organizationId ^ (organizationId >>> 32))) * 31 + (departmentName == null ? 0 : departmentName.hashCode())) * 31;
        String position = this.position;
        return i + (position != null ? position.hashCode() : 0);
    }
}
