package com.yandex.bank.feature.redirect.url.api

/** Whether a page opened from a redirect needs the user's account signed in on it first. */
enum class RedirectUrlAuth { NONE, YANDEX }
