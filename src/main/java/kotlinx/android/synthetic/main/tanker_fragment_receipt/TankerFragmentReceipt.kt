// The views of layout tanker_fragment_receipt as the retired Kotlin Android Extensions named them.
package kotlinx.android.synthetic.main.tanker_fragment_receipt

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import ru.elranor.ui.TankerToolbar
import ru.yandex.mobile.gasstations.R

val Fragment.tankerToolbar: TankerToolbar get() = requireView().findViewById(R.id.tankerToolbar)

val Fragment.recyclerView: RecyclerView get() = requireView().findViewById(R.id.recyclerView)
