package screens

import android.content.Context
import android.content.Intent
import com.github.terrakok.cicerone.androidx.ActivityScreen
import ru.elranor.android.sdk.navigator.models.data.BillItem
import ru.elranor.android.sdk.navigator.view.views.refuelcompleted.RefuelDetailsActivity

/** A page that the completed order's screen opens: its banner's link, or the rows of its bill (RefuelDetailsActivity). */
class NavigationScreen private constructor(private val intent: (Context) -> Intent) : ActivityScreen {

    constructor(url: String) : this({ WebScreen(url, null).createIntent(it) })

    constructor(rows: ArrayList<BillItem>) : this({
        Intent(it, RefuelDetailsActivity::class.java).putExtra("EXTRA_BILL_ITEMS", rows)
    })

    override fun createIntent(context: Context): Intent = intent(context)
}
