package com.yandex.messaging.attachments

/** What the messenger hands the Attachments feature module. */
interface AttachmentsDependencies
