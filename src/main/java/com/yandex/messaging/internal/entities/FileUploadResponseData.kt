package com.yandex.messaging.internal.entities

import com.squareup.moshi.Json

/** The server's answer to an uploaded file: the id it keeps the file under. */
class FileUploadResponseData(@Json(name = "file_id") val fileId: String)
