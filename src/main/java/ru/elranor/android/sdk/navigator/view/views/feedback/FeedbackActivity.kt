/*
 * Hosts the feedback list as a dialog. On first creation it reads the Station passed in the intent
 * under "EXTRA_STATION", puts it into a new FeedbackListFragment's arguments under KEY_STATION,
 * and shows that fragment through the support fragment manager.
 */
package ru.elranor.android.sdk.navigator.view.views.feedback

import base.BaseActivity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import ru.elranor.android.sdk.navigator.models.data.Station

internal class FeedbackActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs only on a fresh start, because after recreation the fragment manager restores the
        // shown dialog itself and a second one would stack on top.
        if (savedInstanceState == null) {
            FeedbackListFragment().apply {
                val station = intent.getStationExtra()
                arguments = Bundle().apply { putSerializable(FeedbackListFragment.KEY_STATION, station) }
                show(supportFragmentManager, FeedbackListFragment::class.java.name)
            }
        }
    }

    companion object {
        /**
         * Uses the typed getSerializableExtra on API 33 and up, and the deprecated untyped call
         * with a safe cast below that. The trailing !! throws if the extra is missing or holds
         * another type.
         */
        fun Intent.getStationExtra(): Station {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getSerializableExtra(
                    "EXTRA_STATION",
                    Station::class.java
                )
            } else {
                @Suppress("DEPRECATION") (getSerializableExtra("EXTRA_STATION") as? Station)
            }!!
        }
    }
}
