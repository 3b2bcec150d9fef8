/*
 * Carries one queued outgoing message row: the target chat request, ids, timestamp, sort key,
 * content and attachment references. toOutgoingAttachments turns the two stored attachment arrays
 * into the single OutgoingAttachment array that sending code uses. New upload ids come first and
 * already-existing attachments follow. Array fields are stored as passed, so the entity shares
 * them with the caller.
 */
package com.yandex.messaging.internal.storage.pending;

import com.yandex.messaging.internal.entities.ForwardMessageRef;
import com.yandex.messaging.internal.entities.MessageData;
import com.yandex.messaging.internal.entities.message.CustomPayload;
import com.yandex.messaging.internal.pending.OutgoingAttachment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

import kotlin.jvm.internal.Intrinsics;

public final class PendingMessageEntity {
    public final String[] attachmentIds;
    public final String chatRequestId;
    public final String chatSource;
    public final CustomPayload customPayload;
    public final OutgoingAttachment.ExistingAttachment[] existingAttachments;
    public final ForwardMessageRef[] forwardedMessages;
    public final boolean isThread;
    public final String[] mentions;
    public final MessageData messageData;
    public final String messageId;
    public final long messageTimestamp;
    public final long rowId;
    public final boolean silent;
    public final double sortKey;
    public final String stickerId;
    public final String text;

    /**
     * Only chatRequestId, messageId, messageData and chatSource are checked for null. Text,
     * sticker, payload, mentions, forwards and both attachment arrays may be null and are stored
     * unchanged.
     */
    public PendingMessageEntity(long rowId, String chatRequestId, String messageId, long messageTimestamp, double sortKey, MessageData messageData, String text, String[] attachmentIds, OutgoingAttachment.ExistingAttachment[] existingAttachments, String stickerId, CustomPayload customPayload, String[] mentions, boolean silent, String chatSource, ForwardMessageRef[] forwardedMessages, boolean isThread) {
        Intrinsics.checkNotNullParameter(chatRequestId, "chatRequestId");
        Intrinsics.checkNotNullParameter(messageId, "messageId");
        Intrinsics.checkNotNullParameter(messageData, "messageData");
        Intrinsics.checkNotNullParameter(chatSource, "chatSource");
        this.rowId = rowId;
        this.chatRequestId = chatRequestId;
        this.messageId = messageId;
        this.messageTimestamp = messageTimestamp;
        this.sortKey = sortKey;
        this.messageData = messageData;
        this.text = text;
        this.attachmentIds = attachmentIds;
        this.existingAttachments = existingAttachments;
        this.stickerId = stickerId;
        this.customPayload = customPayload;
        this.mentions = mentions;
        this.silent = silent;
        this.chatSource = chatSource;
        this.forwardedMessages = forwardedMessages;
        this.isThread = isThread;
    }

    public final OutgoingAttachment[] toOutgoingAttachments() {
        // A null result means the message has no attachment fields at all. An empty but non-null
        // array still takes this branch and yields an empty array rather than null.
        if (this.attachmentIds != null || this.existingAttachments != null) {
            String[] attachmentIds = this.attachmentIds;
            List existing = null;
            List newAttachments = attachmentIds != null ? new ArrayList(attachmentIds.length) : null;
            // EmptyList is immutable, but nothing is added to it: the loop below runs only when
            // attachmentIds is non-null, and in that case a real ArrayList was created.
            if (newAttachments == null) {
                newAttachments = EmptyList.INSTANCE;
            }
            if (attachmentIds != null) {
                // Each raw id is wrapped as an AttachmentId. For example, ids ["a","b"] with no
                // existing attachments give [AttachmentId(a), AttachmentId(b)].
                for (String attachmentId : attachmentIds) {
                    newAttachments.add(new OutgoingAttachment.AttachmentId(attachmentId));
                }
            }
            OutgoingAttachment.ExistingAttachment[] existingAttachments = this.existingAttachments;
            if (existingAttachments != null) {
                existing = ArraysKt.toList(existingAttachments);
            }
            if (existing == null) {
                existing = EmptyList.INSTANCE;
            }
            // plus builds a new collection with the wrapped ids first and the existing attachments
            // after them. This order fixes the order of the returned array.
            Collection all = CollectionsKt.plus(newAttachments, existing);
            return (OutgoingAttachment[]) all.toArray(new OutgoingAttachment[0]);
        }
        return null;
    }
}
