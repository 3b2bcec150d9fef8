package com.yandex.messaging.internal.search

import searchui.SearchTracer

/** A search of the server for what [params] ask, timed by [tracer]. */
class GlobalSearchRequest(val params: SearchParams, val tracer: SearchTracer)
