package com.yandex.messaging.attachments

/** What the Attachments feature module offers the messenger once loaded. */
interface AttachmentsComponent
