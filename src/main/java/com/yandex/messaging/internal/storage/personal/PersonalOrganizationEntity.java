/*
 * Describes an organization the user belongs to: numeric id, name, registration status and a
 * public flag. The constructor rejects a null name or status, so equals and hashCode never meet
 * null strings. Both methods use the same four fields, which keeps equal instances hashing
 * equally. toString prints every field in declaration order of the constructor arguments.
 */
package com.yandex.messaging.internal.storage.personal;

import support.ViewCacheFactory;


import kotlin.jvm.internal.Intrinsics;

public final class PersonalOrganizationEntity {
    public final boolean isPublic;
    public final long organizationId;
    public final String organizationName;
    public final String registrationStatus;

    public PersonalOrganizationEntity(long organizationId, String organizationName, String registrationStatus, boolean isPublic) {
        Intrinsics.checkNotNullParameter(organizationName, "organizationName");
        Intrinsics.checkNotNullParameter(registrationStatus, "registrationStatus");
        this.organizationId = organizationId;
        this.organizationName = organizationName;
        this.registrationStatus = registrationStatus;
        this.isPublic = isPublic;
    }

    @Override
    public final int hashCode() {
        long organizationId = this.organizationId;
        // The organizationId is folded to an int by XOR-ing its high and low 32 bits and scaled by
        // 31. ViewCacheFactory.combineHash then mixes in organizationName, and the result is
        // passed through combineHash again with registrationStatus.
        int hash = ViewCacheFactory.combineHash(this.registrationStatus, ViewCacheFactory.combineHash(this.organizationName, ((int) (organizationId ^ (organizationId >>> 32))) * 31, 31), 31);
        boolean isPublic = this.isPublic;
        // Both branches of the nested conditional give 1 when isPublic is true, so the flag adds
        // exactly 1 or 0 to the hash.
        return hash + (isPublic ? 1 : isPublic ? 1 : 0);
    }

    @Override
    public final String toString() {
        long organizationId = this.organizationId;
        String organizationName = this.organizationName;
        String registrationStatus = this.registrationStatus;
        boolean isPublic = this.isPublic;
        StringBuilder builder = new StringBuilder("PersonalOrganizationEntity(organizationId=").append(organizationId).append(", organizationName=").append(organizationName);
        builder.append(", registrationStatus=");
        builder.append(registrationStatus);
        builder.append(", isPublic=");
        builder.append(isPublic);
        builder.append(')');
        return builder.toString();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PersonalOrganizationEntity)) {
            return false;
        }
        PersonalOrganizationEntity personalOrganizationEntity = (PersonalOrganizationEntity) obj;
        // All four fields must match. The strings are compared by value through
        // Intrinsics.areEqual, and the id and flag by primitive equality.
        return this.organizationId == personalOrganizationEntity.organizationId && Intrinsics.areEqual((Object) this.organizationName, (Object) personalOrganizationEntity.organizationName) && Intrinsics.areEqual((Object) this.registrationStatus, (Object) personalOrganizationEntity.registrationStatus) && this.isPublic == personalOrganizationEntity.isPublic;
    }
}
