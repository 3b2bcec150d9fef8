package jsonutils

import org.json.JSONObject

/** Puts a string value; a null value removes [name]. */
fun JSONObject.putString(name: String, value: String?): JSONObject = put(name, value)
