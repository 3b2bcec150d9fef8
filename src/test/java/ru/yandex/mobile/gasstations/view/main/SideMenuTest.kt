package ru.yandex.mobile.gasstations.view.main

import android.content.res.Configuration
import android.os.Looper
import android.widget.CompoundButton
import androidx.appcompat.app.AppCompatDelegate
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import auth.AuthState
import com.yandex.passport.internal.accountRows
import com.yandex.passport.internal.logOutOn
import com.yandex.passport.internal.ui.bouncer.BouncerActivity
import dependencies.AppDependencies
import di.AppComponentImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.waitFor
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.SignedInApp
import ru.yandex.mobile.gasstations.nextStarted
import ru.yandex.mobile.gasstations.open
import ru.yandex.mobile.gasstations.tapInTheMenu
import ru.yandex.mobile.gasstations.view.adapter.viewholders.sidemenu.SideMenuLoginViewHolder
import ru.yandex.mobile.gasstations.view.adapter.viewholders.sidemenu.SideMenuLogoutViewHolder
import ru.yandex.mobile.gasstations.view.adapter.viewholders.sidemenu.SideMenuNightModeViewHolder
import ru.yandex.mobile.gasstations.view.login.AuthActivity

/** The map screen's side menu of the signed-in app: its day/night switch, its logout and, once signed out, its Log in. */
@RunWith(RobolectricTestRunner::class)
class SideMenuTest {

    private val app = SignedInApp()

    @After
    fun tearDown() {
        app.close()
        // The day/night mode is the process's: the next test starts with none chosen.
        newProcessMode()
    }

    /** The mode a new process starts in: AppCompat's default, the station SDK's light theme. */
    private fun newProcessMode() {
        ReflectionHelpers.setStaticField(AppCompatDelegate::class.java, "sDefaultNightMode", AppCompatDelegate.MODE_NIGHT_UNSPECIFIED)
        TankerSdk.setDarkTheme(false)
    }

    @Test
    fun theNightSwitchKeepsNightAfterTheScreenIsRecreatedAndDayAfterASecondTap() {
        val main = tapInTheMenu { it is SideMenuNightModeViewHolder }
        val recreated = {
            ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).filterIsInstance<MainActivity>().firstOrNull { it !== main }
        }
        waitFor { recreated() != null }
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())

        // The recreated menu's row shows night (its switch, checked for day, is off) and a tap on it sets day.
        tapInTheMenu(recreated()!!) { it is SideMenuNightModeViewHolder && !it.itemView.findViewById<CompoundButton>(R.id.dayModeSwitch).isChecked }
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun theNightModeChosenInTheMenuIsTheModeOfTheProgramsNextStart() {
        tapInTheMenu { it is SideMenuNightModeViewHolder }
        // The program starts again, as in a new process.
        newProcessMode()
        RuntimeEnvironment.getApplication().onCreate()

        val main = open(MainActivity::class.java)
        assertEquals(Configuration.UI_MODE_NIGHT_YES, main.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
        assertTrue(TankerSdk.isDarkTheme)
    }

    @Test
    fun afterALogoutTheMenuOffersLogInWhichSignsInAgain() {
        val main = tapInTheMenu { it is SideMenuLogoutViewHolder }
        logOutOn(open(AuthActivity::class.java, nextStarted(AuthActivity::class.java)))

        // The signed-out menu's Log in row opens the app's login: the account picker, where the device's account is chosen.
        tapInTheMenu(main) { it is SideMenuLoginViewHolder }
        val login = open(AuthActivity::class.java, nextStarted(AuthActivity::class.java))
        val picking = shadowOf(login).nextStartedActivityForResult
        val picker = open(BouncerActivity::class.java, picking.intent)
        picker.accountRows().first().performClick()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(login).receiveResult(picking.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)

        val authManager = (AppDependencies.appComponent() as AppComponentImpl).authManager()
        waitFor { (authManager.getAccountState() as? AuthState.AuthSuccess)?.account?.uid == app.uid }
    }
}
