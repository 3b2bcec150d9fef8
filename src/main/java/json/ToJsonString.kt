package json

import com.google.gson.Gson

/** The value as JSON text, for logs. */
fun Any.toJsonString(): String = Gson().toJson(this)
