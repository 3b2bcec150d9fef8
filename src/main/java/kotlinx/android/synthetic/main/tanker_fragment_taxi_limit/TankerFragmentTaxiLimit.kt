// The views of layout tanker_fragment_taxi_limit as the retired Kotlin Android Extensions named them.
package kotlinx.android.synthetic.main.tanker_fragment_taxi_limit

import androidx.fragment.app.Fragment
import android.view.View
import android.widget.EditText
import android.widget.TextView
import ru.elranor.android.sdk.navigator.view.views.ErrorView
import ru.yandex.mobile.gasstations.R

/**
 * These getters are internal, so they are visible only within this module. Each calls requireView,
 * so use them only while the fragment's view exists.
 */
internal val Fragment.contentView: View get() = requireView().findViewById(R.id.contentView)

internal val Fragment.sumInputEt: EditText get() = requireView().findViewById(R.id.sumInputEt)

internal val Fragment.hintTv: TextView get() = requireView().findViewById(R.id.hintTv)

/**
 * The business account settings package also declares saveBtn, typed TankerSpinnerButton.
 * Importing both into one file makes the name ambiguous.
 */
internal val Fragment.saveBtn: View get() = requireView().findViewById(R.id.saveBtn)

internal val Fragment.loadingView: View get() = requireView().findViewById(R.id.loadingView)

/**
 * This has the same type as errorView in the debt dialog's package.
 */
internal val Fragment.errorView: ErrorView get() = requireView().findViewById(R.id.errorView)
