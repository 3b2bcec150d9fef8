// The views of layout tanker_fragment_business_account_settings as the retired Kotlin Android Extensions named them.
package kotlinx.android.synthetic.main.tanker_fragment_business_account_settings

import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import ru.elranor.ui.ListItemComponent
import ru.elranor.ui.TankerSpinnerButton
import ru.yandex.mobile.gasstations.R

/**
 * Each getter reads through requireView and searches again on every access. emailView and
 * moneyLimitView share the ListItemComponent type.
 */
val Fragment.emailView: ListItemComponent get() = requireView().findViewById(R.id.emailView)

val Fragment.nameEt: EditText get() = requireView().findViewById(R.id.nameEt)

val Fragment.saveBtn: TankerSpinnerButton get() = requireView().findViewById(R.id.saveBtn)

/**
 * This is typed as View, so only View members are reachable through it.
 */
val Fragment.blockTouchView: View get() = requireView().findViewById(R.id.blockTouchView)

val Fragment.moneyLimitView: ListItemComponent get() = requireView().findViewById(R.id.moneyLimitView)
