// The views of layout tanker_dialog_master_pass_payment as the retired Kotlin Android Extensions named them.
package kotlinx.android.synthetic.main.tanker_dialog_master_pass_payment

import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import ru.elranor.android.sdk.navigator.view.widgets.PaymentButton
import ru.yandex.mobile.gasstations.R

val Fragment.walletContainer: FrameLayout get() = requireView().findViewById(R.id.walletContainer)

val Fragment.tankerPayBtn: PaymentButton get() = requireView().findViewById(R.id.tankerPayBtn)
