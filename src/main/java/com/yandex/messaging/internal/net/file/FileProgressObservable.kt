package com.yandex.messaging.internal.net.file

/** Tells listeners how far file uploads and downloads got. */
interface FileProgressObservable
