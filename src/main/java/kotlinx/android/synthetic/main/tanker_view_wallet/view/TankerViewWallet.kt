// The views of layout tanker_view_wallet as the retired Kotlin Android Extensions named them.
package kotlinx.android.synthetic.main.tanker_view_wallet.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ru.elranor.ui.TankerToolbar
import ru.yandex.mobile.gasstations.R

val View.tankerToolbar: TankerToolbar get() = findViewById(R.id.tankerToolbar)

val View.swipeContainer: SwipeRefreshLayout get() = findViewById(R.id.swipeContainer)

val View.listview: RecyclerView get() = findViewById(R.id.listview)

val View.blockTouchView: View get() = findViewById(R.id.blockTouchView)
