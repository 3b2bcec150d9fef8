/*
 * Drives the consent screen through its result contract. open builds the launch intent from sloth
 * params for one fixed account, starts the activity under Robolectric and waits for its web view
 * to load. Tests then post page messages into that web view and read the activity's result code
 * and intent back through the same contract. parseResult is also fed hand-made codes and extras,
 * to pin down which combinations read as failure and which as success. The readiness test skips
 * the activity and drives the ready-command performer directly, collecting every event it sends.
 */
package com.yandex.passport.internal.ui.sloth

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import com.yandex.passport.api.KPassportEnvironment
import com.yandex.passport.api.PassportUid
import com.yandex.passport.internal.entities.toUid
import com.yandex.passport.internal.ui.sloth.authsdk.AuthSdkResult
import com.yandex.passport.internal.ui.sloth.authsdk.AuthSdkSlothActivity
import com.yandex.passport.sloth.EventSender
import com.yandex.passport.sloth.SlothEvent
import com.yandex.passport.sloth.command.data.ReadyCommandData
import com.yandex.passport.sloth.command.performers.ReadyCommandPerformer
import com.yandex.passport.sloth.data.SlothParams
import com.yandex.passport.sloth.data.SlothTheme
import com.yandex.passport.sloth.data.SlothVariant
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.yandex.passport.internal.waitFor
import com.yandex.passport.internal.loadedWebView
import com.yandex.passport.internal.postToPage

/**
 * The SDK's web OAuth consent contract opens the consent page; a page finishing with a token answers it.
 * The app opens no such screen: the test opens it by its contract, under the app's own start.
 */
@RunWith(RobolectricTestRunner::class)
class AuthSdkSlothTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * One contract instance both builds the launch intent and parses results, so both directions
     * share its mapping of codes and extras.
     */
    private val contract = AuthSdkSlothActivity.AuthSdkResultContract()
    /**
     * The test below expects an environment extra of 1 with uid 42 to read back as exactly this
     * account.
     */
    private val uid = PassportUid.Factory.from(KPassportEnvironment.PRODUCTION, 42)

    @Test
    fun theTokenThePageFinishesWithIsTheAnswer() {
        val (consent, webView) = open()
        // The activity loads the variant's URL unchanged.
        assertEquals(CONSENT, shadowOf(webView).lastLoadedUrl)

        // The page ends with a URL whose fragment carries the token fields; expires_in=3600 must
        // come back as the Long 3600L.
        webView.postToPage("""{"version":1,"message":"finishWithUrl","requestId":"1","data":{"url":"https://fuel.example/done#access_token=tok-1&token_type=bearer&expires_in=3600"}}""")
        waitFor { consent.isFinishing }

        // The cast fails the test if parseResult answers any kind other than Token.
        val token = contract.parseResult(shadowOf(consent).resultCode, shadowOf(consent).resultIntent) as AuthSdkResult.Token
        assertEquals(listOf("tok-1", "bearer", 3600L), listOf(token.value, token.type, token.expiresIn))
    }

    /** A closed page is a cancel; answers that lack what their code needs, or have a code of none, fail. */
    @Test
    fun aClosedPageCancelsAndIncompleteAnswersFail() {
        val (consent, webView) = open()
        webView.postToPage("""{"version":1,"message":"close","requestId":"1","data":null}""")
        waitFor { consent.isFinishing }
        assertEquals(AuthSdkResult.Cancelled, contract.parseResult(shadowOf(consent).resultCode, shadowOf(consent).resultIntent))

        // RESULT_OK with only a token extra, and none of its other fields, reads as Failure.
        assertTrue(contract.parseResult(Activity.RESULT_OK, Intent().putExtra("passport-result-token", "t")) is AuthSdkResult.Failure)
        // Code 666 with a uid but no environment fails. With the environment added as well, it
        // succeeds, so this code needs both extras.
        assertTrue(contract.parseResult(666, Intent().putExtra("passport-result-uid", 42L)) is AuthSdkResult.Failure)
        // Code 7 with no intent is one the contract does not treat as any known answer.
        assertTrue(contract.parseResult(7, null) is AuthSdkResult.Failure)
        val chosen = contract.parseResult(666, Intent().putExtra("passport-result-environment", 1).putExtra("passport-result-uid", 42L))
        assertEquals(uid.toUid(), (chosen as AuthSdkResult.Success).uid)
    }

    /** A page that says it is not ready tells the host so once. */
    @Test
    fun aPageNotReadySaysSoOnce() = runBlocking {
        val sender = EventSender()
        val events = mutableListOf<SlothEvent>()
        // UNDISPATCHED starts collecting before performCommand runs, so an event sent at once is
        // not missed. toList never returns by itself, so the job is cancelled below.
        val collecting = launch(start = CoroutineStart.UNDISPATCHED) { sender.events.toList(events) }
        // The performer gets the same account variant as the screen. The last two arguments are a
        // no-op and an identity function.
        ReadyCommandPerformer(SlothParams(SlothVariant.Account(CONSENT, uid, SlothTheme.LIGHT)), sender, {}, { it })
            .performCommand(ReadyCommandData("error"))
        // Yielding lets the collector take the sent event before it is cancelled.
        yield()
        collecting.cancel()
        // The exact list proves that a "error" status gives Ready(false), and that it is sent only
        // once.
        assertEquals(listOf(SlothEvent.Ready(false)), events)
    }

    /**
     * Answers the started consent activity together with its web view, already loaded by
     * loadedWebView.
     */
    private fun open(): Pair<AuthSdkSlothActivity, WebView> {
        val intent = contract.createIntent(context, SlothParams(SlothVariant.Account(CONSENT, uid, SlothTheme.LIGHT)))
        val consent = Robolectric.buildActivity(AuthSdkSlothActivity::class.java, intent).setup().get()
        return consent to consent.loadedWebView()
    }

    private companion object {
        const val CONSENT = "https://fuel.example/auth/sdk?client_id=app"
    }
}
