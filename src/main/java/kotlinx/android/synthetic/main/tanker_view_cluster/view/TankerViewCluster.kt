// The views of layout tanker_view_cluster as the retired Kotlin Android Extensions named them.
package kotlinx.android.synthetic.main.tanker_view_cluster.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ru.elranor.android.sdk.navigator.view.widgets.TitleHeaderView
import ru.yandex.mobile.gasstations.R

val View.tankerRv: RecyclerView get() = findViewById(R.id.tankerRv)

val View.tankerHeaderView: TitleHeaderView get() = findViewById(R.id.tankerHeaderView)
