package com.yandex.passport.sloth

import android.content.Intent
import android.os.Looper
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.yandex.passport.api.KPassportEnvironment
import com.yandex.passport.api.PassportUid
import com.yandex.passport.sloth.command.JsCommandDispatcher
import com.yandex.passport.sloth.data.SlothParams
import com.yandex.passport.sloth.data.SlothRegistrationType
import com.yandex.passport.sloth.data.SlothVariant
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class JsCommandDispatcherTest {

    private val events = EventSender()
    private val metrics = mutableListOf<SlothMetricaEvent>()

    private fun dispatcher(variant: SlothVariant) = JsCommandDispatcher.create(
        RuntimeEnvironment.getApplication(),
        SlothParams(variant), events, { metrics += it }, { SlothRegistrationType.Neophonish },
    )

    private fun message(name: String, id: String, data: String? = null) =
        """{"version":1,"message":"$name","requestId":"$id","data":${data ?: "null"}}"""

    @Test
    fun pageCommandsReachTheHost() = runBlocking {
        val uid = PassportUid.Factory.from(KPassportEnvironment.PRODUCTION, 42)
        val bridge = dispatcher(SlothVariant.DeletedAccount(uid))
        val ready = async(start = CoroutineStart.UNDISPATCHED) { events.events.first() }
        val request = async(start = CoroutineStart.UNDISPATCHED) { events.requests.first() }

        assertEquals("ok", bridge.handle(message("ready", "1", """{"status":"ok"}""")).getString("status"))
        bridge.handle(message("deletedAccountAuth", "2"))
        val answer = bridge.handle(message("finishWithUrl", "3", """{"url":"https://fuel.example/done"}"""))

        assertEquals("3", answer.getString("requestId"))
        assertEquals(SlothEvent.Ready(true), ready.await())
        assertEquals(SlothCommandRequest.DeletedAccountAuth(uid), request.await())
        assertEquals(FinishUrlEvent("https://fuel.example/done", null), events.results.first())
        assertEquals(listOf(SlothMetricaEvent.VariantSelected("relogin", SlothRegistrationType.Nothing)), metrics)
    }

    @Test
    fun registrationAsksTheProviderAndBadCommandsAreRefused() = runBlocking {
        val bridge = dispatcher(SlothVariant.Register(SlothRegistrationType.Portal))

        bridge.handle(message("ready", "1", """{"status":"ok"}"""))
        assertEquals(SlothMetricaEvent.VariantSelected("register", SlothRegistrationType.Neophonish), metrics.single())
        assertEquals("unsupported", bridge.handle(message("getOtp", "2", "{}")).getString("error"))
        // No Play services here: the phone-number picker cannot open.
        assertEquals("unavailable", bridge.handle(message("requestPhoneNumberHint", "4")).getString("error"))
        assertEquals("data must be not null", bridge.handle(message("finishWithUrl", "3")).getString("error"))
    }

    @Test
    fun closeEndsTheFlow() = runBlocking {
        val bridge = dispatcher(SlothVariant.Register(SlothRegistrationType.Portal))

        assertEquals("ok", bridge.handle(message("close", "2")).getString("status"))
        assertEquals(CloseEvent, events.results.first())
    }

    /** The page gets the texts of the terms it names; names the SDK has no text for are left out. */
    @Test
    fun eulaStringsAnswerTheKnownNamesAndTheAppType() = runBlocking {
        val answer = dispatcher(SlothVariant.Register(SlothRegistrationType.Portal))
            .handle(message("getCustomEulaStrings", "6", """{"keys":["privacyPolicyText","regFormat","cookiePolicyText"]}"""))

        assertEquals("privacy policy", answer.getString("privacyPolicyText"))
        assertEquals("By going on you accept the %1\$s and the %2\$s", answer.getString("regFormat"))
        assertEquals(listOf("appType", "privacyPolicyText", "regFormat", "requestId"), answer.keys().asSequence().sorted().toList())
        assertEquals("default", answer.getString("appType"))
    }

    @Test
    fun getSmsAnswersWithTheCodeOfTheRetrievedSms() = runBlocking {
        val bridge = dispatcher(SlothVariant.Register(SlothRegistrationType.Portal))
        val answer = async(start = CoroutineStart.UNDISPATCHED) { bridge.handle(message("getSms", "5")) }

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SmsRetriever.SEND_PERMISSION)
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
            .putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
            .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Your sign-in code: 482915"))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("482915", withTimeout(5000) { answer.await() }.getString("smsCode"))
    }

    /** Each command's bad input is answered with the reason under the same requestId, and the flow goes on. */
    @Test
    fun badInputIsRefusedCommandByCommand() = runBlocking {
        val bridge = dispatcher(SlothVariant.Register(SlothRegistrationType.Portal))
        val requests = mutableListOf<SlothCommandRequest>()
        val collecting = launch(start = CoroutineStart.UNDISPATCHED) { events.requests.collect { requests += it } }

        assertEquals("data must be not null", bridge.handle(message("ready", "1")).getString("error"))
        assertTrue(bridge.handle(message("ready", "2", "{}")).getString("error").contains("status"))
        assertTrue(bridge.handle(message("getCustomEulaStrings", "3", "\"terms\"")).has("error"))
        // A command this flow does not perform, and one no flow knows.
        assertEquals("unsupported", bridge.handle(message("finishWithItem", "4", """{"item":"settings"}""")).getString("error"))
        assertEquals("unsupported", bridge.handle(message("noSuchCommand", "5")).getString("error"))
        // Only a deleted account's relogin asks the host to sign it in again.
        assertEquals("ok", bridge.handle(message("deletedAccountAuth", "6")).getString("status"))
        yield()
        collecting.cancel()
        assertEquals(emptyList<SlothCommandRequest>(), requests)
        assertEquals(emptyList<SlothMetricaEvent>(), metrics)
    }
}
