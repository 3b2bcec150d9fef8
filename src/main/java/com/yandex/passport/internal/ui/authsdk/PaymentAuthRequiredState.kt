/*
 * Handles the step of the auth SDK flow where payment authorization is required, by starting
 * either a companion app or a web page and then waiting. proceed first looks for an activity that
 * handles the payment-authorization action, is listed in the arguments' target packages and is
 * signed like this app. If one is found, it is launched with the payment URL and the account uid.
 * Otherwise an auth URL is opened with ACTION_VIEW. Both paths post to showActivityEvent with the
 * same request code and hand off to WaitingPaymentAuthState, which carries the same three values.
 */
package com.yandex.passport.internal.ui.authsdk

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import collection.KeyValueMap
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.analytics.AnalyticsEvents
import com.yandex.passport.internal.entities.PackageSignature
import com.yandex.passport.internal.network.response.ExternalApplicationPermissionsResult
import com.yandex.passport.internal.network.response.PaymentAuthArguments
import com.yandex.passport.internal.ui.base.ShowActivityInfo
import kotlinx.parcelize.Parcelize

@Parcelize
internal class PaymentAuthRequiredState(
    override val masterAccount: MasterAccount,
    val permissionsResult: ExternalApplicationPermissionsResult,
    val arguments: PaymentAuthArguments
) : BaseState() {

    override fun proceed(viewModel: AuthSdkViewModel): BaseState {
        val context = viewModel.applicationContext
        val paymentAuthArguments = arguments
        val uid = masterAccount.uid

        // The same Intent is used first to query for handlers and then to launch; it is given a
        // package and extras only when a match is found.
        val intent = Intent("com.yandex.passport.client.PAYMENT_AUTHORIZATION")
        var paymentIntent: Intent? = null
        // MATCH_DEFAULT_ONLY limits the list to activities that accept CATEGORY_DEFAULT, which are
        // the ones an implicit startActivity could reach.
        val packages = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        for (resolveInfo in packages) {
            val targetPackage = resolveInfo.activityInfo.packageName

            // A candidate needs both conditions: it is listed in the arguments and its signature
            // matches this app's. The first match ends the loop.
            if (paymentAuthArguments.targetPackageNames.contains(targetPackage)) {
                val clientIdentifier = PackageSignature.fromPackage(context.packageManager, targetPackage)
                val ourIdentifier = PackageSignature.fromPackage(context.packageManager, context.packageName)

                if (clientIdentifier.matches(ourIdentifier)) {
                    // Pinning the package makes the launch go only to the verified app, never to
                    // another handler of the same action.
                    intent.setPackage(resolveInfo.activityInfo.packageName)
                    intent.putExtra("payment_auth_url", paymentAuthArguments.paymentAuthUrl)
                    intent.putExtra("uid", uid.value)
                    paymentIntent = intent
                    break
                }
            }
        }

        if (paymentIntent != null) {
            val params = KeyValueMap<String, String>()
            // The package cannot be null here, because it was set just before paymentIntent was
            // assigned.
            params.put("package", paymentIntent.`package`!!)
            viewModel.eventReporter.analyticsTracker.trackEvent(AnalyticsEvents.AuthSdk.PAYMENT_AUTH_APP, params)
            viewModel.showActivityEvent.post(ShowActivityInfo({ intent }, REQUEST_PAYMENT_AUTH_ACTIVITY))
        } else {
            viewModel.eventReporter.analyticsTracker.trackEvent(
                AnalyticsEvents.AuthSdk.PAYMENT_AUTH_WEBVIEW,
                KeyValueMap<String, String>()
            )

            // This is the fallback when no installed app qualifies. personProfileHelper wraps the
            // payment URL in an auth URL for the account's uid.
            val url = viewModel.personProfileHelper.createAuthUrl(masterAccount.uid, arguments.paymentAuthUrl).toString()
            viewModel.showActivityEvent.post(
                ShowActivityInfo({ Intent(Intent.ACTION_VIEW, Uri.parse(url)) }, REQUEST_PAYMENT_AUTH_ACTIVITY)
            )
        }

        // The returned state is returned on either launch path, since both await the result of the
        // activity just requested.
        return WaitingPaymentAuthState(masterAccount, permissionsResult, arguments)
    }

    /**
     * Equality compares the three properties, and hashCode combines the same three with the
     * multiplier 31, so equal states always have equal hashes.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PaymentAuthRequiredState) return false

        if (masterAccount != other.masterAccount) return false
        if (permissionsResult != other.permissionsResult) return false
        if (arguments != other.arguments) return false

        return true
    }

    override fun hashCode(): Int {
        var result = masterAccount.hashCode()
        result = 31 * result + permissionsResult.hashCode()
        result = 31 * result + arguments.hashCode()
        return result
    }

    override fun toString(): String {
        return "PaymentAuthRequiredState(masterAccount=$masterAccount, permissionsResult=$permissionsResult, arguments=$arguments)"
    }

    private companion object {
        /**
         * Both launch paths share this request code, so the result is recognized the same way
         * whichever path was taken.
         */
        const val REQUEST_PAYMENT_AUTH_ACTIVITY = 401
    }
}
