/*
 * Holds a participant count for one chat, keyed by the chat's internal id. Value equality and the
 * hash both use the two longs, so instances can serve as map keys or be compared in tests.
 */
package com.yandex.messaging.internal.storage.participants;



public final class ParticipantsCountEntity {
    public final long chatInternalId;
    public final long count;

    public ParticipantsCountEntity(long chatInternalId, long count) {
        this.chatInternalId = chatInternalId;
        this.count = count;
    }

    @Override
    public final String toString() {
        return new StringBuilder("ParticipantsCountEntity(chatInternalId=").append(this.chatInternalId).append(", count=").append(this.count).append(")").toString();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ParticipantsCountEntity)) {
            return false;
        }
        ParticipantsCountEntity participantsCountEntity = (ParticipantsCountEntity) obj;
        return this.chatInternalId == participantsCountEntity.chatInternalId && this.count == participantsCountEntity.count;
    }

    @Override
    public final int hashCode() {
        long chatInternalId = this.chatInternalId;
        // Each long is folded to an int by XOR-ing its high and low halves. The first result is
        // scaled by 31 before the second is added: chatInternalId 5 and count 3 give 5*31 + 3 =
        // 158.
        int result = ((int) (chatInternalId ^ (chatInternalId >>> 32))) * 31;
        long count = this.count;
        return result + ((int) ((count >>> 32) ^ count));
    }
}
