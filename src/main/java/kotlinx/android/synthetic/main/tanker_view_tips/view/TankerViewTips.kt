// The views of layout tanker_view_tips as the retired Kotlin Android Extensions named them.
package kotlinx.android.synthetic.main.tanker_view_tips.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ru.elranor.android.sdk.navigator.view.views.refuelcompleted.TipsRowsView
import ru.elranor.ui.ListItemComponent
import ru.elranor.ui.TankerSpinnerButton
import ru.yandex.mobile.gasstations.R

/**
 * Each getter searches the receiver's subtree for its id on every read; a missing id makes the
 * non-null getter throw.
 */
val View.paymentItem: ListItemComponent get() = findViewById(R.id.paymentItem)

/**
 * The only internal getter here, so tipsRows is visible only inside this module while the others
 * are public.
 */
internal val View.tipsRows: TipsRowsView get() = findViewById(R.id.tipsRows)

val View.payBtn: TankerSpinnerButton get() = findViewById(R.id.payBtn)

/**
 * Typed View, as are tipsContainer and completedContainer, so only View members are reachable
 * without a cast.
 */
val View.blockTouchView: View get() = findViewById(R.id.blockTouchView)

val View.tipsContainer: View get() = findViewById(R.id.tipsContainer)

val View.completedContainer: View get() = findViewById(R.id.completedContainer)

val View.tipsRecipientRv: RecyclerView get() = findViewById(R.id.tipsRecipientRv)

val View.tipsSumsRv: RecyclerView get() = findViewById(R.id.tipsSumsRv)
