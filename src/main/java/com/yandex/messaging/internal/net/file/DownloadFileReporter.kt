package com.yandex.messaging.internal.net.file

/** Reports file downloads. */
interface DownloadFileReporter
