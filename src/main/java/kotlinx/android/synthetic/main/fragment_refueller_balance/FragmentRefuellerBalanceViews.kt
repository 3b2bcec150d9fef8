package kotlinx.android.synthetic.main.fragment_refueller_balance

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ru.yandex.mobile.gasstations.R

/** The views of layout/fragment_refueller_balance, looked up by id in the fragment's view. */
val Fragment.swipeRefresh: SwipeRefreshLayout get() = requireView().findViewById(R.id.swipeRefresh)
val Fragment.recyclerView: RecyclerView get() = requireView().findViewById(R.id.recyclerView)
