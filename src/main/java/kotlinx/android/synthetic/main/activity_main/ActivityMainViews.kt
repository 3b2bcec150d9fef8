/*
 * Each getter calls findViewById on the activity every time it is read, and nothing is cached. All
 * five are typed non-null, so read them only after setContentView has inflated this layout.
 */
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.widget.FrameLayout
import androidx.drawerlayout.widget.DrawerLayout
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.view.map.MapWrapper

/** The views of layout/activity_main, looked up by id. */
val Activity.mapView: MapWrapper get() = findViewById(R.id.mapView)
val Activity.drawerLayout: DrawerLayout get() = findViewById(R.id.drawerLayout)
val Activity.mainContentContainer: FrameLayout get() = findViewById(R.id.mainContentContainer)
val Activity.sideMenuContainer: FrameLayout get() = findViewById(R.id.sideMenuContainer)
val Activity.fragmentContainer: FrameLayout get() = findViewById(R.id.fragmentContainer)
