// The views of layout tanker_fragment_taximeter_home as the retired Kotlin Android Extensions named them.
package kotlinx.android.synthetic.main.tanker_fragment_taximeter_home

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import ru.elranor.ui.TankerToolbar
import ru.yandex.mobile.gasstations.R

internal val Fragment.tankerToolbar: TankerToolbar get() = requireView().findViewById(R.id.tankerToolbar)

internal val Fragment.taxiRv: RecyclerView get() = requireView().findViewById(R.id.taxiRv)
