/*
 * Maps each way a web card can end to an activity result code with its extras, then finishes the
 * activity. fail wraps a message in an IllegalStateException and ends through the Error case.
 */
package com.yandex.passport.internal.ui.sloth.webcard

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.yandex.passport.internal.entities.Uid

/** How a web card ended. */
internal sealed class WebCardSlothResult {
    object Finished : WebCardSlothResult()
    object Cancelled : WebCardSlothResult()
    class UidResult(val uid: Uid) : WebCardSlothResult()
    class UrlPurpose(val url: String, val purpose: String) : WebCardSlothResult()
    class Url(val url: String) : WebCardSlothResult()
    class Error(val e: Throwable) : WebCardSlothResult()
}

/** Finishes with the card's [result], in the codes and extras WebCardSlothActivity.ResultContract reads. */
internal fun Activity.finishWithResult(result: WebCardSlothResult) {
    val data = Bundle()
    // The when covers every case of the sealed class, so no else branch is needed, and each case
    // has its own code. For example, a UrlPurpose gives 42 with url and purpose extras.
    val code = when (result) {
        WebCardSlothResult.Finished -> Activity.RESULT_OK
        WebCardSlothResult.Cancelled -> 666
        is WebCardSlothResult.UidResult -> 392.also {
            data.putInt("passport-result-environment", result.uid.environment.integer)
            data.putLong("passport-result-uid", result.uid.value)
        }
        is WebCardSlothResult.UrlPurpose -> 42.also {
            data.putString("passport-result-url", result.url)
            data.putString("passport-result-purpose", result.purpose)
        }
        is WebCardSlothResult.Url -> 43.also { data.putString("passport-result-url", result.url) }
        is WebCardSlothResult.Error -> 13.also { data.putSerializable("exception", result.e) }
    }
    // The extras are gathered in a Bundle and copied into a new Intent, so Finished and Cancelled
    // return an Intent with no extras.
    setResult(code, Intent().putExtras(data))
    finish()
}

/** A case the card does not handle: it ends failed. */
internal fun Activity.fail(message: String) = finishWithResult(WebCardSlothResult.Error(IllegalStateException(message)))
