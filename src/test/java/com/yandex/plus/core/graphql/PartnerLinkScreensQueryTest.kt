package com.yandex.plus.core.graphql

import okio.ByteString.Companion.encodeUtf8
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PartnerLinkScreensQueryTest {

    @Test
    fun screensAreReadFromTheResponseAndTheRequestCarriesTheVariables() {
        val query = PartnerLinkScreensQuery("RU", listOf("kinopoisk"))
        val screen = listOf(
            "buttonText", "darkButtonColor", "darkButtonTextColor", "darkIconUrl", "lightButtonColor",
            "lightButtonTextColor", "lightIconUrl", "optionId", "partnerUrl", "skipText", "subtitle", "title",
        ).joinToString(",") { "\"$it\":\"$it-value\"" }
        val json = """{"data":{"partnerLinkScreens":{"__typename":"PartnerLinkScreens","screens":[
            {"__typename":"Screen","linked":true,$screen}]}}}"""

        val data = query.parse(json.encodeUtf8()).data!!

        val parsed = data.partnerLinkScreens.screens.single()!!
        assertEquals(true, parsed.linked)
        assertEquals("partnerUrl-value", parsed.partnerUrl)
        assertEquals("title-value", parsed.title)
        val body = query.composeRequestBody().utf8()
        assertTrue(body, body.contains("\"optionNames\":[\"kinopoisk\"]") && body.contains("\"language\":\"RU\""))
    }
}
