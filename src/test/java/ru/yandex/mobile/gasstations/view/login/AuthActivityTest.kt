/*
 * Checks that AuthActivity started with the Login action opens the passport sign-in screen. It
 * builds the activity with that extra, drains the main looper and reads the intent the activity
 * started for a result.
 */
package ru.yandex.mobile.gasstations.view.login

import android.content.Intent
import android.os.Looper
import com.yandex.passport.internal.ui.bouncer.BouncerActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AuthActivityTest {

    @Test
    fun loginOpensTheSignInScreen() {
        val app = RuntimeEnvironment.getApplication()
        // The extra key is a string literal, so the test passes only while AuthActivity reads the
        // action under exactly this key.
        val intent = Intent(app, AuthActivity::class.java).putExtra("LOGIN_TYPE_EXTRA", AuthAction.Login)
        val activity = Robolectric.buildActivity(AuthActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        // Uses nextStartedActivityForResult rather than nextStartedActivity, because the sign-in
        // screen must be started for a result.
        assertEquals(BouncerActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component?.className)
    }
}
