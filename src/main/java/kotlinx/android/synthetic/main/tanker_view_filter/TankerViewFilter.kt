// The views of layout tanker_view_filter as the retired Kotlin Android Extensions named them.
package kotlinx.android.synthetic.main.tanker_view_filter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ru.yandex.mobile.gasstations.R

val View.listFilter: RecyclerView get() = findViewById(R.id.listFilter)
