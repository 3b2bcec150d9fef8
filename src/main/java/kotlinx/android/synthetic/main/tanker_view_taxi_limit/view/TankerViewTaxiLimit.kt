// The views of layout tanker_view_taxi_limit as the retired Kotlin Android Extensions named them.
package kotlinx.android.synthetic.main.tanker_view_taxi_limit.view

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import ru.yandex.mobile.gasstations.R

/**
 * The names follow the ids as written, snake case included; each read runs findViewById again,
 * with no caching.
 */
val View.listview: RecyclerView get() = findViewById(R.id.listview)
val View.availableBalance: TextView get() = findViewById(R.id.availableBalance)
val View.availableBalanceSub: TextView get() = findViewById(R.id.availableBalanceSub)
val View.company: TextView get() = findViewById(R.id.company)
val View.company_balance: TextView get() = findViewById(R.id.company_balance)
val View.comission: TextView get() = findViewById(R.id.comission)
val View.cashback: TextView get() = findViewById(R.id.cashback)
val View.layout1: LinearLayout get() = findViewById(R.id.layout1)
val View.error: TextView get() = findViewById(R.id.error)
val View.error_company: TextView get() = findViewById(R.id.error_company)
/**
 * container_error and container_preload are plain Views, so anything beyond View members needs a
 * cast.
 */
val View.container_error: View get() = findViewById(R.id.container_error)
val View.container_preload: View get() = findViewById(R.id.container_preload)
/**
 * Typed NestedScrollView, so scroll calls need no cast; a view of another class under this id
 * fails with a cast error where it is read.
 */
val View.container_content: NestedScrollView get() = findViewById(R.id.container_content)
