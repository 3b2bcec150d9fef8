// Stand-in for DivKit's parsing environment (com.yandex.div.json): what div JSON is parsed in.
package com.yandex.div.json

interface ParsingEnvironment {
    fun logError(e: Exception) {}
}
