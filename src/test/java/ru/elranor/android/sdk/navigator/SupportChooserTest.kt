/*
 * Drives the SDK's support entry under Robolectric: TankerSdk.openSupport or the side menu starts
 * SupportChooserActivity, whose fragment shows a write button and a call button, and a tap on one
 * starts the next screen, which the test catches as the next started intent. The first test sets
 * the SDK's context and component by hand. The second uses SignedInApp, has the server supply the
 * form address and phone, and waits for them to reach the SDK's settings before it builds the
 * chooser.
 */
package ru.elranor.android.sdk.navigator

import android.widget.Button
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import ru.elranor.android.sdk.navigator.di.SdkComponent
import ru.elranor.android.sdk.navigator.view.views.support.SupportActivity
import ru.elranor.android.sdk.navigator.view.views.support.SupportChooserActivity
import ru.yandex.mobile.gasstations.AppCore
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.SignedInApp
import ru.yandex.mobile.gasstations.openFromTheMenu

/** Support from the SDK: the chooser offers the form and the phone, and the form opens the support web page. */
@RunWith(RobolectricTestRunner::class)
class SupportChooserTest {

    @Test
    fun supportOffersTheFormWhichOpensTheSupportPageForTheOrder() {
        val app = RuntimeEnvironment.getApplication()
        TankerSdk.applicationContext = app
        TankerSdk.sdkComponent = SdkComponent(app)

        TankerSdk.openSupport("order-7")
        // openSupport starts the chooser from the application context, so the intent is read from
        // the application's shadow rather than from an activity's.
        val chooserIntent = shadowOf(app).nextStartedActivity
        assertEquals(SupportChooserActivity::class.java.name, chooserIntent.component?.className)

        val chooser = Robolectric.buildActivity(SupportChooserActivity::class.java, chooserIntent).setup().get()
        // Runs the chooser's posted fragment transaction, so its buttons are attached to
        // fragment_container before they are read.
        ShadowLooper.idleMainLooper()
        val container = chooser.findViewById<android.view.ViewGroup>(R.id.fragment_container)
        // touchables returns the container's touchable descendants in view order, so the expected
        // list fixes the button order: write first, then call.
        val buttons = container.touchables.filterIsInstance<Button>()
        assertEquals(
            listOf(app.getString(R.string.tanker_support_write), app.getString(R.string.tanker_support_call)),
            buttons.map { it.text.toString() },
        )

        buttons.first().performClick()
        ShadowLooper.idleMainLooper()

        // The form is started from the chooser activity, so this intent is read from the chooser's
        // shadow; it carries the order id that was passed to openSupport.
        val form = shadowOf(chooser).nextStartedActivity
        assertEquals(SupportActivity::class.java.name, form.component?.className)
        assertEquals("order-7", form.getStringExtra("KEY_ORDER_ID"))
    }

    @Test
    fun supportFromTheSideMenuOffersTheFormAndThePhoneThatTheServerGives() = SignedInApp().use { signedIn ->
        signedIn.station.putSupport(JsonParser.parseString("""{"formUrl": "https://help.example/form", "phone": "+79990001122"}""").asJsonObject)
        AppCore.settingsManager.refreshSettings()
        // The chooser is built only once the refreshed settings hold the server's phone, so its
        // buttons are read against the server's values.
        waitFor { TankerSdk.settings.getSettings()?.supportSettings?.getPhone() == "+79990001122" }
        val chooser = Robolectric.buildActivity(SupportChooserActivity::class.java, openFromTheMenu(R.id.side_menu_support, SupportChooserActivity::class.java)).setup().get()
        ShadowLooper.idleMainLooper()
        val buttons = chooser.findViewById<android.view.ViewGroup>(R.id.fragment_container).touchables.filterIsInstance<Button>()
        buttons.last().performClick()
        // The last button dials: the started intent's data is the server's phone as a tel: URI.
        assertEquals("tel:+79990001122", shadowOf(chooser).nextStartedActivity.data.toString())
        buttons.first().performClick()
        ShadowLooper.idleMainLooper()
        val form = Robolectric.buildActivity(SupportActivity::class.java, shadowOf(chooser).nextStartedActivity).setup().get()
        val page = webViewIn(form.findViewById(android.R.id.content))
        // The loaded address is the server's formUrl followed by "?", so the form page is opened
        // with query parameters appended.
        assertTrue(shadowOf(page).lastLoadedUrl.startsWith("https://help.example/form?"))
    }
}
