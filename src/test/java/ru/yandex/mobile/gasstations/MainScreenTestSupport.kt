package ru.yandex.mobile.gasstations

import android.content.Intent
import android.os.Looper
import com.github.terrakok.cicerone.Screen
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.yandex.mobile.gasstations.view.main.MainActivity

/** Opens [screen] through the map screen's router, as its menu does, and returns the intent of the [expected] activity it starts. */
fun openFromMainScreen(screen: Screen, expected: Class<*>): Intent {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    main.mainViewModel.router.navigateTo(screen)
    shadowOf(Looper.getMainLooper()).idle()
    val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    assertEquals(expected.name, next.component?.className)
    return next
}
