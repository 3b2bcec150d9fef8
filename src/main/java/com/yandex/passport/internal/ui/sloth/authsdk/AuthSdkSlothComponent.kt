/*
 * Wires the web OAuth consent screen and turns its outcome into an activity result. The component
 * reads session params from the launch bundle and builds the UI from a Dagger sloth UI component,
 * whose cancel wish finishes the activity as Cancelled. finishWithResult maps each outcome to a
 * result code and extras. ResultErrors writes and reads the uid extras under one matching pair of
 * keys.
 */
package com.yandex.passport.internal.ui.sloth.authsdk

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.ui.sloth.DependenciesFactory
import com.yandex.passport.internal.ui.sloth.webcard.WebCardSlothResult
import com.yandex.passport.sloth.MetricaReporter
import com.yandex.passport.sloth.data.SlothParams
import com.yandex.passport.sloth.ui.DaggerSlothUiComponent
import flowresult.FlowResultHelper

/** How the web OAuth consent ended. */
internal sealed class AuthSdkResult {
    class Success(val uid: Uid) : AuthSdkResult()
    class Relogin(val uid: Uid) : AuthSdkResult()
    object Cancelled : AuthSdkResult()
    class Token(val value: String, val type: String, val expiresIn: Long) : AuthSdkResult()
    class Failure(val exception: Throwable) : AuthSdkResult()
}

internal class AuthSdkSlothComponentArgs(val activity: AuthSdkSlothActivity, val bundle: Bundle)

internal class AuthSdkSlothComponent(args: AuthSdkSlothComponentArgs, reporter: MetricaReporter) {
    val params = SlothParams.from(args.bundle)
    val ui = DaggerSlothUiComponent.builder().apply {
        // A cancel wish from the screen ends the activity with Cancelled, which maps to
        // RESULT_CANCELED.
        dependencies = DependenciesFactory(args.activity, reporter).create { args.activity.finishWithResult { AuthSdkResult.Cancelled } }
    }.build().let { AuthSdkSlothUi(it.slab) }
}

internal class AuthSdkSlothUi(val slab: com.yandex.passport.sloth.ui.SlothSlab) {
    val root get() = slab.root
}

/** Any button of the fatal-error dialog closes the consent unanswered. */
internal class FatalErrorListener(private val activity: Activity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) = activity.finish()
}

/** Finishes with the consent's [result], in the codes and extras AuthSdkResultContract reads. */
internal fun Activity.finishWithResult(result: () -> Any) {
    val data = Intent()
    // The lambda is called once, and its value picks the code. For example, a Token fills the
    // token, type and expiry extras and gives RESULT_OK. Success and Relogin both write
    // environment and uid through putUid, each with its own code.
    val code = when (val value = result()) {
        is AuthSdkResult.Token -> Activity.RESULT_OK.also {
            data.putExtra("passport-result-token", value.value).putExtra("passport-result-token-type", value.type)
                .putExtra("passport-result-expires-in", value.expiresIn)
        }
        AuthSdkResult.Cancelled -> Activity.RESULT_CANCELED
        is AuthSdkResult.Success -> 666.also { ResultErrors.putUid(data, value.uid) }
        is AuthSdkResult.Relogin -> 392.also { ResultErrors.putUid(data, value.uid) }
        is AuthSdkResult.Failure -> FlowResultHelper.RESULT_FAILED.also { data.putExtra("exception", value.exception) }
        is WebCardSlothResult.Error -> FlowResultHelper.RESULT_FAILED.also { data.putExtra("exception", value.e) }
        else -> error("$value is no result of the consent")
    }
    setResult(code, data)
    finish()
}

/** A case the consent does not handle: it ends failed. */
internal fun Activity.fail(message: String) = finishWithResult { AuthSdkResult.Failure(IllegalStateException(message)) }

internal object ResultErrors {
    fun missingField(field: String) = AuthSdkResult.Failure(IllegalStateException("missing $field in the result"))

    /**
     * putUid and uidFrom share the same two keys, so a uid written here reads back through
     * uidFrom. Keys that are absent read as 0 from getInt and getLong.
     */
    fun putUid(data: Intent, uid: Uid) {
        data.putExtra("passport-result-environment", uid.environment.integer).putExtra("passport-result-uid", uid.value)
    }

    fun uidFrom(extras: Bundle) = Uid(Environment.from(extras.getInt("passport-result-environment")), extras.getLong("passport-result-uid"))
}
