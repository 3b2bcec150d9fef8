/*
 * Checks how the password screen chooses its buttons, without any server. screenFor opens the
 * identifier activity and rebuilds LoginProperties from its intent extras. It then builds an
 * AuthTrack for login "driver" with a fixed track id and the given methods, and has the
 * DomikComponent router show the password screen. It idles the main looper so the fragment and its
 * view exist before the lookup. Each test compares the label of the next, second and third buttons
 * with string resources, where null means the button is not visible.
 */
package com.yandex.passport.internal.ui.domik.password

import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.yandex.passport.R
import com.yandex.passport.internal.di.component.DomikComponent
import com.yandex.passport.internal.network.response.AuthMethod
import com.yandex.passport.internal.openIdentifier
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.ui.domik.AuthTrack
import com.yandex.passport.internal.ui.browser.SocialBrowserActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The password screen's buttons follow the ways the backend offers the identifier. */
@RunWith(RobolectricTestRunner::class)
class PasswordScreenTest {

    /** The password screen that the router of the app's sign-in shows for a login offering [methods]. */
    private fun screenFor(vararg methods: AuthMethod, phone: String? = null): View {
        val activity = openIdentifier()
        val properties = LoginProperties.fromBundle(activity.intent.extras!!)
        // The methods are passed in the caller's order, so the tests show the button order follows
        // the screen's own ranking rather than the list order.
        val track = AuthTrack.create(properties, null).copyWithLogin("driver", true).withTrackId("track").withAuthMethods(methods.toList())
        // userEnteredPhone stays null unless a test passes phone, as aPhoneWithoutSmsOffersRestore
        // does.
        ViewModelProvider(activity)[DomikComponent::class.java].domikRouter.showPassword(track.copy(userEnteredPhone = phone), addToBackStack = true)
        // Without idling, the fragment transaction has not run, and findFragmentByTag returns
        // null.
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentByTag(PasswordFragment.TAG)!!.requireView()
    }

    /**
     * Any visibility other than VISIBLE, whether GONE or INVISIBLE, gives null, so asserting null
     * means the button is hidden.
     */
    private fun View.label(id: Int) = findViewById<Button>(id).takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    private fun text(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    @Test
    fun passwordComesFirstThenMagicLinkBeforeSms() {
        val screen = screenFor(AuthMethod.PASSWORD, AuthMethod.SMS_CODE, AuthMethod.MAGIC_LINK)
        assertEquals(text(R.string.passport_enter_with_password_button), screen.label(R.id.button_next))
        assertEquals(text(R.string.passport_login_magiclink_button), screen.label(R.id.button_second))
        // With password, SMS and magic link all offered, only two buttons show, and the SMS code
        // gets none.
        assertEquals(null, screen.label(R.id.button_third))
    }

    @Test
    fun withoutPasswordMagicLinkLeadsAndTheFieldGoes() {
        val screen = screenFor(AuthMethod.SMS_CODE, AuthMethod.MAGIC_LINK)
        assertEquals(text(R.string.passport_login_magiclink_button), screen.label(R.id.button_next))
        assertEquals(text(R.string.passport_auth_by_sms_button), screen.label(R.id.button_second))
        // With no PASSWORD method, the password field's layout is hidden entirely.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.layout_password).visibility)
    }

    @Test
    fun aPhoneWithoutSmsOffersRestore() {
        // A phone is known but SMS_CODE is not offered, so the third button offers restore instead
        // of a code.
        val screen = screenFor(AuthMethod.PASSWORD, phone = "+70000000000")
        assertEquals(text(R.string.passport_login), screen.label(R.id.button_next))
        assertEquals(text(R.string.passport_password_neophonish_restore), screen.label(R.id.button_third))
    }

    @Test
    fun aSocialMethodWithNoSecondButtonOpensItsNetworksPage() {
        val screen = screenFor(AuthMethod.PASSWORD, AuthMethod.SOCIAL_GOOGLE)
        // findFragment walks up from the view to the fragment that owns it, which gives the
        // activity the click starts from.
        val activity = FragmentManager.findFragment<PasswordFragment>(screen).requireActivity()
        screen.findViewById<Button>(R.id.button_social).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(SocialBrowserActivity::class.java.name, page.component!!.className)
        // For SOCIAL_GOOGLE, the page's provider query parameter must be "gg".
        assertTrue(page.data!!.getQueryParameter("provider") == "gg")
    }
}
