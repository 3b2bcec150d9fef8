package com.yandex.messaging.attachments

import pluginapi.Plugin

/** The Attachments feature module's entry, built by its class name; the module itself is not shipped here. */
interface AttachmentsPlugin : Plugin<AttachmentsDependencies>, AttachmentsComponent
