// The views of layout tanker_view_order_pre as the retired Kotlin Android Extensions named them.
package kotlinx.android.synthetic.main.tanker_view_order_pre.view

import android.view.View
import android.widget.TextView
import ru.elranor.android.sdk.navigator.view.widgets.TitleHeaderView
import ru.elranor.android.sdk.navigator.view.widgets.pump.PumpView
import ru.elranor.ui.RoundButton
import ru.yandex.mobile.gasstations.R

/**
 * Every getter searches the receiver's subtree for its id on each read; keep the result in a local
 * when it is used several times.
 */
val View.headerView: TitleHeaderView get() = findViewById(R.id.headerView)
val View.pumpView: PumpView get() = findViewById(R.id.pumpView)
val View.hintContainer: View get() = findViewById(R.id.hintContainer)
val View.tankerHintTv: TextView get() = findViewById(R.id.tankerHintTv)
val View.splitLimitMsgTv: TextView get() = findViewById(R.id.splitLimitMsgTv)
/**
 * payBtn here is a RoundButton; the tips layout's payBtn, in its own package, is a
 * TankerSpinnerButton.
 */
val View.payBtn: RoundButton get() = findViewById(R.id.payBtn)
