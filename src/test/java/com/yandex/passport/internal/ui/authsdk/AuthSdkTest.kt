/*
 * Runs the Auth SDK consent screen under Robolectric against the sign-in server. `setUp` registers
 * client `music-id` for `com.example.music` and signs in "driver". The `open` helper resolves the
 * consent intent to its activity, builds it, and waits until either the content or the error
 * layout shows. The tests then accept, decline, or open the screen for a package that does not
 * match the client, and compare the result with what the server recorded.
 */
package com.yandex.passport.internal.ui.authsdk

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.yandex.passport.R
import com.yandex.passport.internal.signInNew
import com.yandex.passport.internal.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.yandex.passport.internal.SignInServerRule

@RunWith(RobolectricTestRunner::class)
class AuthSdkTest {

    @get:Rule val serverRule = SignInServerRule()
    private val server = serverRule.server
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The client allows both `login:info` and `login:email`, but `open` asks only for
        // `login:info`, so the scope list must show exactly the requested scope.
        server.addClient("music-id", "Music", "com.example.music", listOf("login:info", "login:email"))
        // An account must be signed in before any screen opens, so that a grant has an account to
        // be made for.
        signInNew(server, "driver")
    }

    /** Opens the consent as the app of [packageName] would, and waits until it shows the request or an error. */
    private fun open(packageName: String): AuthSdkActivity {
        // `setPackage(context.packageName)` limits resolution to this app's activities, while
        // `EXTRA_PACKAGE` is the caller's package that the screen checks against the client.
        val intent = Intent(AuthSdkActivity.ACTION).setPackage(context.packageName)
            .putExtra(AuthSdkActivity.EXTRA_CLIENT_ID, "music-id")
            .putStringArrayListExtra(AuthSdkActivity.EXTRA_SCOPES, arrayListOf("login:info"))
            .putExtra(AuthSdkActivity.EXTRA_PACKAGE, packageName)
        // The action is resolved through the package manager, so the test builds whatever class
        // the manifest routes it to; if nothing resolves, `!!` throws and the test fails.
        val name = context.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(name) as Class<AuthSdkActivity>, intent).setup().get()
        // The screen loads asynchronously; waiting for either layout lets the success tests and
        // the refusal test share this helper.
        waitFor { activity.findViewById<View>(R.id.layout_content).visibility == View.VISIBLE || activity.findViewById<View>(R.id.layout_error).visibility == View.VISIBLE }
        return activity
    }

    @Test
    fun acceptingGivesTheAppTheTokenTheServerGranted() {
        val activity = open("com.example.music")
        val scopes = activity.findViewById<LinearLayout>(R.id.list_scopes)
        // Each child of `list_scopes` is a `TextView` with one scope.
        assertEquals(listOf("login:info"), List(scopes.childCount) { (scopes.getChildAt(it) as TextView).text.toString() })
        activity.findViewById<Button>(R.id.button_accept).performClick()
        // Accepting finishes the screen only after the token comes back, hence the wait.
        waitFor { activity.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val token = shadowOf(activity).resultIntent.getStringExtra("passport-result-token")
        assertEquals(server.grantedToken("driver", "music-id"), token)
    }

    @Test
    fun decliningCancelsAndGrantsNothing() {
        val activity = open("com.example.music")
        // No wait follows the click: the cancelled result is already set when it returns.
        activity.findViewById<Button>(R.id.button_decline).performClick()

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        // Null means the server recorded no grant for this account and client.
        assertNull(server.grantedToken("driver", "music-id"))
    }

    @Test
    fun anAppOfAnotherPackageIsRefusedAsADeveloperError() {
        val activity = open("com.example.other")
        // `com.example.other` is not the client's package, so `open` stops waiting on the error
        // layout.
        assertEquals(context.getString(R.string.passport_error_auth_sdk_developer_error), activity.findViewById<TextView>(R.id.text_error).text.toString())
    }
}
