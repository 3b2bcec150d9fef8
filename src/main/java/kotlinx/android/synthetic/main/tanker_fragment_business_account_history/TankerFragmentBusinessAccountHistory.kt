// The views of layout tanker_fragment_business_account_history as the retired Kotlin Android Extensions named them.
package kotlinx.android.synthetic.main.tanker_fragment_business_account_history

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import ru.elranor.ui.ListItemComponent
import ru.yandex.mobile.gasstations.R

val Fragment.allView: ListItemComponent get() = requireView().findViewById(R.id.allView)

val Fragment.recyclerView: RecyclerView get() = requireView().findViewById(R.id.recyclerView)

val Fragment.tankerLoadingView: View get() = requireView().findViewById(R.id.tankerLoadingView)
