// The views of layout tanker_fragment_vehicle_select as the retired Kotlin Android Extensions named them.
package kotlinx.android.synthetic.main.tanker_fragment_vehicle_select

import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import ru.elranor.android.sdk.navigator.view.views.fueloffers.OffersRecyclerView
import ru.yandex.mobile.gasstations.R

val Fragment.recyclerView: OffersRecyclerView get() = requireView().findViewById(R.id.recyclerView)

val Fragment.queryInputContainer: View get() = requireView().findViewById(R.id.queryInputContainer)

val Fragment.editText: EditText get() = requireView().findViewById(R.id.editText)
