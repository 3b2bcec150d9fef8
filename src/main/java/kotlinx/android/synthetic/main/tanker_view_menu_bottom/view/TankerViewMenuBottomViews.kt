/*
 * Looks up the bottom menu layout's views by id, anew on each read and with no caching; a view of
 * another class under an id fails with a cast error where it is read.
 */
package kotlinx.android.synthetic.main.tanker_view_menu_bottom.view

import android.view.View
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import ru.elranor.ui.uimode.TankerFrameLayout
import ru.elranor.ui.uimode.TankerImageView
import ru.yandex.mobile.gasstations.R

/** The views of layout/tanker_view_menu_bottom, looked up by id in the view that holds them. */
val View.bottomSheetView: CoordinatorLayout get() = findViewById(R.id.bottomSheetView)
val View.bottomSheetContent: TankerFrameLayout get() = findViewById(R.id.bottomSheetContent)
/**
 * The master pass wallet package has a recyclerView getter too; the caller's import decides which
 * one applies.
 */
val View.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
val View.logoContainer: FrameLayout get() = findViewById(R.id.logoContainer)
val View.divider: View get() = findViewById(R.id.divider)
val View.locationView: TankerImageView get() = findViewById(R.id.locationView)
