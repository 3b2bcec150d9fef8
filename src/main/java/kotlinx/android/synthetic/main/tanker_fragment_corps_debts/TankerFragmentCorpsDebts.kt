// The views of layout tanker_fragment_corps_debts as the retired Kotlin Android Extensions named them.
package kotlinx.android.synthetic.main.tanker_fragment_corps_debts

import androidx.fragment.app.Fragment
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.yandex.mobile.gasstations.R

internal val Fragment.debtsRv: RecyclerView get() = requireView().findViewById(R.id.debtsRv)

internal val Fragment.totalSumTv: TextView get() = requireView().findViewById(R.id.totalSumTv)
