// The views of layout tanker_view_refueller_shift_duration as the retired Kotlin Android Extensions named them.
package kotlinx.android.synthetic.main.tanker_view_refueller_shift_duration.view

import android.view.View
import android.widget.TextView
import ru.elranor.android.sdk.navigator.view.views.refuellershift.RefuellerShiftRoundButton
import ru.elranor.android.sdk.navigator.view.views.refuellershift.duration.timeline.TimelineView
import ru.yandex.mobile.gasstations.R

/**
 * Internal getters that search the receiver's subtree on every read; tankerBackIv is typed View,
 * so image calls need a cast.
 */
internal val View.tankerBackIv: View get() = findViewById(R.id.tankerBackIv)

internal val View.tankerDurationTv: TextView get() = findViewById(R.id.tankerDurationTv)

internal val View.tankerTimelineView: TimelineView get() = findViewById(R.id.tankerTimelineView)

internal val View.tankerSessionStartBtn: RefuellerShiftRoundButton get() = findViewById(R.id.tankerSessionStartBtn)

/**
 * Named progressIv without the tanker prefix, unlike the session layout's tankerProgressIv; the
 * two are separate ids in separate packages.
 */
internal val View.progressIv: View get() = findViewById(R.id.progressIv)
