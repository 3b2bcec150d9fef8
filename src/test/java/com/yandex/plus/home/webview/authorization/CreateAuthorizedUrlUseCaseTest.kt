/*
 * Checks CreateAuthorizedUrlUseCase with a host lambda that records the top-level domain and uid
 * it is asked for. Depending on the link, the lambda authorizes it, throws or returns null.
 */
package com.yandex.plus.home.webview.authorization

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CreateAuthorizedUrlUseCaseTest {

    @Test
    fun theHostAuthorizesTheLinkForItsTopLevelDomainAndFailuresKeepTheLink() = runBlocking {
        val asked = mutableListOf<String>()
        val useCase = CreateAuthorizedUrlUseCase(Dispatchers.Unconfined) { url, tld, uid ->
            asked += "$tld/$uid"
            when {
                url.contains("fail") -> error("host failed")
                url.contains("none") -> null
                else -> "$url&auth=1"
            }
        }

        assertEquals("https://plus.example.ru/p?a=1&auth=1", useCase("https://plus.example.ru/p?a=1", 42L))
        // A throwing host, or a null answer on the next line, leaves the link as it was.
        assertEquals("https://plus.example.com/fail", useCase("https://plus.example.com/fail", 42L))
        assertEquals("https://plus.example.com/none", useCase("https://plus.example.com/none", 42L))
        // A link without a host never reaches the lambda, so asked holds three entries, not four.
        assertEquals("no-host", useCase("no-host", 42L))
        assertEquals(listOf("ru/42", "com/42", "com/42"), asked)
    }
}
