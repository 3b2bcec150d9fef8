/*
 * Shows the bill items passed in the launching intent as a list, under a toolbar whose back action
 * closes the screen. getBillItems reads the serialized list. onCreate finishes at once when the
 * list is missing or empty; otherwise it hands the list to BillItemsAdapter with the basic
 * padding.
 */
package ru.elranor.android.sdk.navigator.view.views.refuelcompleted

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import bills.BillItemsAdapter
import extensions.getDimen
import ru.elranor.ui.TankerToolbar
import ru.yandex.mobile.gasstations.R

class RefuelDetailsActivity : BaseActivity() {

    companion object {
        fun getBillItems(intent: Intent) =
            when {
                // From API 33 the typed overload is used. Older versions use the untyped call and
                // a safe cast, so an extra that is not a list yields null.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                    intent.getSerializableExtra(
                        "EXTRA_BILL_ITEMS",
                        ArrayList::class.java
                    )
                }
                else -> {
                    intent.getSerializableExtra("EXTRA_BILL_ITEMS") as? ArrayList<*>
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tanker_activity_refuel_details)

        findViewById<TankerToolbar>(R.id.tankerToolbarActivity).title =
            getString(R.string.tanker_bill_details)
        findViewById<TankerToolbar>(R.id.tankerToolbarActivity).onBackClick = {
            finish()
        }

        val items = getBillItems(intent)

        if (items.isNullOrEmpty()) {
            finish()
            return
        }

        findViewById<RecyclerView>(R.id.recyclerView).apply {
            isNestedScrollingEnabled = false
            adapter = BillItemsAdapter(
                items,
                getDimen(R.dimen.tanker_basic_padding).toInt()
            )
        }
    }
}
