/*
 * Reads a GeoPoint from a JSON array [longitude, latitude], a string "longitude,latitude" or null.
 * Any other token is skipped and read as null. Writing always produces the array form or null, so
 * a point read from a string comes back out as an array.
 */
package com.yandex.plus.home.network.adapter

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.yandex.plus.home.api.location.GeoPoint

internal class GeoPointTypeAdapter : TypeAdapter<GeoPoint>() {

    override fun read(reader: JsonReader): GeoPoint? {
        return when (reader.peek()) {
            JsonToken.BEGIN_ARRAY -> readArray(reader)
            JsonToken.STRING -> readString(reader)
            JsonToken.NULL -> readNull(reader)
            else -> {
                // Skipping the whole value keeps the reader positioned on the next token, so the
                // rest of the document still parses.
                reader.skipValue()
                null
            }
        }
    }

    private fun readArray(reader: JsonReader): GeoPoint? {
        reader.beginArray()
        // Longitude comes first: [37.6, 55.7] gives longitude 37.6 and latitude 55.7. An empty or
        // one-element array still reaches endArray and then yields null.
        val longitude = if (reader.hasNext()) reader.nextDouble() else null
        val latitude = if (reader.hasNext()) reader.nextDouble() else null
        reader.endArray()

        return if (longitude == null || latitude == null) {
            null
        } else {
            GeoPoint(longitude = longitude, latitude = latitude)
        }
    }

    private fun readString(reader: JsonReader): GeoPoint? {
        val string = reader.nextString() ?: return null
        // "37.6, 55.7" splits into "37.6" and " 55.7"; parts after the second are ignored.
        val coordinates = string.split(",".toRegex())
        if (coordinates.size < 2) {
            return null
        }
        return try {
            // Index 1 is latitude, matching the array order; the trim strips spaces and control
            // characters at or below ' '.
            val lat = coordinates[1].trim { it <= ' ' }.toDouble()
            val lon = coordinates[0].trim { it <= ' ' }.toDouble()
            val isValid = !lat.isNaN() && !lon.isNaN()

            if (isValid) GeoPoint(longitude = lon, latitude = lat) else null
        } catch (e: Exception) {
            null
        }
    }

    private fun readNull(reader: JsonReader): GeoPoint? {
        reader.nextNull()
        return null
    }

    override fun write(out: JsonWriter, value: GeoPoint?) {
        if (value != null) {
            out.beginArray()
                .value(value.longitude)
                .value(value.latitude)
                .endArray()
        } else {
            out.nullValue()
        }
    }
}
