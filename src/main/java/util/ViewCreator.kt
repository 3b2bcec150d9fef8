package util

import retrofit2.Call
import rtm.RtmReporter

/** What the SDK's calls report by: a call's address and where its errors go. */
object ViewCreator {

    val rtmReporter = RtmReporter()

    fun requestUrl(call: Call<*>): String = call.request().url.toString()
}
