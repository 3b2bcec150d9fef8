/*
 * Checks that GeoPointTypeAdapter reads a JSON array or a quoted comma-separated string as
 * longitude then latitude. It returns null for a single number or a JSON object.
 */
package com.yandex.plus.home.network.adapter

import com.yandex.plus.home.api.location.GeoPoint
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GeoPointTypeAdapterTest {

    @Test
    fun pointsAreReadLongitudeFirstFromArraysAndStrings() {
        val adapter = GeoPointTypeAdapter()
        assertEquals(
            listOf(GeoPoint(latitude = 55.75, longitude = 37.62), GeoPoint(latitude = 55.75, longitude = 37.62), null, null, null),
            listOf("[37.62, 55.75]", "\"37.62, 55.75\"", "[37.62]", "\"37.62\"", "{\"a\":1}").map { adapter.fromJson(it) }
        )
    }
}
