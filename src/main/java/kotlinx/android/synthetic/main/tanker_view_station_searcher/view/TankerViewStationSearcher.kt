// The views of layout tanker_view_station_searcher as the retired Kotlin Android Extensions named them.
package kotlinx.android.synthetic.main.tanker_view_station_searcher.view

import android.view.View
import android.widget.TextView
import ru.yandex.mobile.gasstations.R

/**
 * Internal, and looked up anew on every read; the preload, content and error views are plain
 * Views, so only View members such as visibility are reachable without a cast.
 */
internal val View.tankerPreloadView: View get() = findViewById(R.id.tankerPreloadView)

/**
 * The refueller session package also has an internal tankerContentView; the caller's import
 * decides which one applies.
 */
internal val View.tankerContentView: View get() = findViewById(R.id.tankerContentView)

internal val View.tankerStationTv: TextView get() = findViewById(R.id.tankerStationTv)

internal val View.tankerAddressTv: TextView get() = findViewById(R.id.tankerAddressTv)

internal val View.tankerGoingBtn: View get() = findViewById(R.id.tankerGoingBtn)

internal val View.tankerErrorView: View get() = findViewById(R.id.tankerErrorView)

internal val View.tankerErrorDescriptionTv: TextView get() = findViewById(R.id.tankerErrorDescriptionTv)

internal val View.tankerRetryBtn: View get() = findViewById(R.id.tankerRetryBtn)
