package json

import com.google.gson.JsonElement
import com.google.gson.JsonObject

/** The element as a JSON object, or null when it is anything else (a primitive, an array, JSON null). */
val JsonElement.asJsonObjectOrNull: JsonObject?
    get() = if (isJsonObject) asJsonObject else null
