package com.yandex.passport.common.url

/** A URL as the backend is given it. */
class Url2(val urlString: String)
