package com.yandex.bank.core.utils

/** How an image at a link is loaded. */
enum class ImageLoadOptions { Standard }
