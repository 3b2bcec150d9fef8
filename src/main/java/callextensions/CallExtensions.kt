package callextensions

import retrofit2.Call

/** The method and path a call asks, e.g. "POST /v1/balance". */
fun Call<*>.requestName(): String = "${request().method} ${request().url.encodedPath}"
