// The views of layout tanker_dialog_debt as the retired Kotlin Android Extensions named them.
package kotlinx.android.synthetic.main.tanker_dialog_debt

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import ru.elranor.android.sdk.navigator.view.views.ErrorView
import ru.yandex.mobile.gasstations.R

/**
 * Every getter here calls requireView, so reading one before onCreateView or after onDestroyView
 * throws IllegalStateException.
 */
val Fragment.loadingView: View get() = requireView().findViewById(R.id.loadingView)

/**
 * The result is cast to ErrorView unchecked, so a different view class under this id fails with
 * ClassCastException on read.
 */
val Fragment.errorView: ErrorView get() = requireView().findViewById(R.id.errorView)

/**
 * debtInfoView and debtSuccessCancelView are plain Views, so only View members, such as
 * visibility, are reachable through them.
 */
val Fragment.debtInfoView: View get() = requireView().findViewById(R.id.debtInfoView)

val Fragment.debtSuccessCancelView: View get() = requireView().findViewById(R.id.debtSuccessCancelView)

val Fragment.titleTv: TextView get() = requireView().findViewById(R.id.titleTv)

/**
 * The four buttons below are typed as View, which is enough for click listeners.
 */
val Fragment.orderInfoBtn: View get() = requireView().findViewById(R.id.orderInfoBtn)

val Fragment.supportBtn: View get() = requireView().findViewById(R.id.supportBtn)

val Fragment.payBtn: View get() = requireView().findViewById(R.id.payBtn)

val Fragment.closeBtn: View get() = requireView().findViewById(R.id.closeBtn)
