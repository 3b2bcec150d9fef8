// The views of layout tanker_view_refueller_session as the retired Kotlin Android Extensions named them.
package kotlinx.android.synthetic.main.tanker_view_refueller_session.view

import android.view.View
import android.widget.TextView
import ru.elranor.android.sdk.navigator.view.views.ErrorView
import ru.elranor.android.sdk.navigator.view.views.refuellershift.RefuellerShiftRoundButton
import ru.elranor.android.sdk.navigator.view.views.refuellershift.session.RefuellerAvatarsView
import ru.elranor.android.sdk.navigator.view.views.refuellershift.session.RefuellerSessionProgressView
import ru.yandex.mobile.gasstations.R

/**
 * Internal, so visible only inside this module; every read runs findViewById on the receiver
 * again, and a missing id makes the non-null getter throw.
 */
internal val View.tankerContentView: View get() = findViewById(R.id.tankerContentView)

internal val View.tankerStationNameTv: TextView get() = findViewById(R.id.tankerStationNameTv)

internal val View.tankerAvatarsView: RefuellerAvatarsView get() = findViewById(R.id.tankerAvatarsView)

internal val View.tankerRatingTv: TextView get() = findViewById(R.id.tankerRatingTv)

internal val View.tankerTipsSumTv: TextView get() = findViewById(R.id.tankerTipsSumTv)

/**
 * A different id from tankerProgressIv below, which is typed only as a plain View.
 */
internal val View.tankerProgressView: RefuellerSessionProgressView get() = findViewById(R.id.tankerProgressView)

internal val View.tankerStartTimeTv: TextView get() = findViewById(R.id.tankerStartTimeTv)

internal val View.tankerEndTimeTv: TextView get() = findViewById(R.id.tankerEndTimeTv)

/**
 * A view of another class under this id fails with a cast error where it is read.
 */
internal val View.tankerStopBtn: RefuellerShiftRoundButton get() = findViewById(R.id.tankerStopBtn)

internal val View.tankerProgressIv: View get() = findViewById(R.id.tankerProgressIv)

/**
 * Typed ErrorView here, while the station searcher's tankerErrorView in its own package is a plain
 * View; the caller's import picks which getter applies.
 */
internal val View.tankerErrorView: ErrorView get() = findViewById(R.id.tankerErrorView)
