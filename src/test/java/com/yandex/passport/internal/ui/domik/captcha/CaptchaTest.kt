/*
 * Checks the captcha step of the sign-in under Robolectric, against the sign-in server that the
 * JUnit rule holds for each test. captchaFor types SignInServer.CAPTCHA_AFTER wrong passwords and
 * then the right one on the password screen, and returns the activity once it shows the captcha.
 * The tests take the expected answer from server.lastCaptcha. They type it, or a changed form of
 * it. Replies arrive asynchronously, so every check on the UI or the server goes through waitFor
 * polling.
 */
package com.yandex.passport.internal.ui.domik.captcha

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.yandex.passport.R
import com.yandex.passport.internal.impl.PassportUiContracts
import com.yandex.passport.internal.ui.domik.DomikActivity
import com.yandex.passport.internal.ui.domik.password.PasswordFragment
import com.yandex.passport.internal.fragment
import com.yandex.passport.internal.openSignIn
import com.yandex.passport.internal.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import signinserver.SignInServer
import com.yandex.passport.internal.SignInServerRule

/** A login that had too many wrong passwords signs in only once the captcha the backend then asks for is answered. */
@RunWith(RobolectricTestRunner::class)
class CaptchaTest {

    @get:Rule val serverRule = SignInServerRule()
    /**
     * Read from the rule when the instance is built. JUnit makes a new instance for each test, so
     * no users or captchas carry over between tests.
     */
    private val server = serverRule.server
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun captchaAfterWrongPasswordsSignsInOnceAnswered() {
        val uid = server.addUser("driver", "secret")
        val signIn = captchaFor("driver", "secret")
        val screen = signIn.screen(CaptchaFragment.TAG)
        val image = screen.findViewById<ImageView>(R.id.image_captcha)
        // The picture downloads off the main thread, so the drawable is null until it arrives.
        waitFor { image.drawable != null }
        assertNotNull(image.drawable)

        // lastCaptcha is the answer to the captcha the server issued most recently, which is the
        // one on screen.
        screen.findViewById<EditText>(R.id.edit_captcha).setText(server.lastCaptcha)
        screen.findViewById<Button>(R.id.button_next).performClick()
        waitFor { signIn.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).resultCode)
        // readAccount parses the result intent, and its uid must match the one addUser returned
        // for this login.
        assertEquals(uid, PassportUiContracts.readAccount(shadowOf(signIn).resultIntent)!!.uid.value)
    }

    /** Another picture comes without an error; a wrong answer says so and brings a new picture to answer. */
    @Test
    fun reloadAndWrongAnswerEachGiveANewPicture() {
        server.addUser("driver", "secret")
        val signIn = captchaFor("driver", "secret")
        val screen = signIn.screen(CaptchaFragment.TAG)
        val error = screen.findViewById<TextView>(R.id.text_error)
        // This answer is remembered so the reload can be detected by the server issuing a
        // different one.
        val first = server.lastCaptcha

        screen.findViewById<Button>(R.id.button_captcha_reload).performClick()
        waitFor { server.lastCaptcha != first }
        // Idling runs anything the reload posted to the main thread before the error's visibility
        // is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, error.visibility)

        val second = server.lastCaptcha
        val image = screen.findViewById<ImageView>(R.id.image_captcha)
        waitFor { image.drawable != null }
        val secondPicture = image.drawable
        // The leading "1" makes the typed text differ from the right answer, whatever that answer
        // is.
        screen.findViewById<EditText>(R.id.edit_captcha).setText("1$second")
        screen.findViewById<Button>(R.id.button_next).performClick()
        waitFor { error.visibility == View.VISIBLE }
        assertEquals(context.getString(R.string.passport_error_captcha_incorrect), error.text.toString())
        // A wrong answer has made the server issue a new captcha, so lastCaptcha has moved on.
        assertNotEquals(second, server.lastCaptcha)
        assertFalse(signIn.isFinishing)
        // The new picture's download ends here, not on the next test's main looper.
        waitFor { image.drawable !== secondPicture }
    }

    /** From the app's login through the account picker to the sign-in, where [login] gives wrong passwords, then [password]. */
    private fun captchaFor(login: String, password: String): DomikActivity {
        val signIn = openSignIn(login)
        val fragment = signIn.fragment<PasswordFragment>(PasswordFragment.TAG)
        (List(SignInServer.CAPTCHA_AFTER) { "wrong$it" } + password).forEach {
            // The list is CAPTCHA_AFTER wrong passwords followed by the real one. If CAPTCHA_AFTER
            // were 3, the inputs would be wrong0, wrong1, wrong2, secret.
            fragment.requireView().findViewById<EditText>(R.id.edit_password).setText(it)
            fragment.requireView().findViewById<Button>(R.id.button_next).performClick()
            // Each attempt waits for the view model to stop loading before the next password is
            // typed.
            waitFor { fragment.viewModel.isLoading.value == false }
        }
        return signIn
    }

    /**
     * The fragment is looked up by tag, and its view must already exist because requireView throws
     * otherwise.
     */
    private fun DomikActivity.screen(tag: String): View = fragment<CaptchaFragment>(tag).requireView()
}
