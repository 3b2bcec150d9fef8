package screens

import android.content.Context
import android.content.Intent
import com.github.terrakok.cicerone.androidx.ActivityScreen
import ru.elranor.android.sdk.navigator.models.data.LongDistanceData
import ru.elranor.android.sdk.navigator.view.views.station.longdistance.LongDistanceActivity

/** The question whether the user really refuels at a station this far away (LongDistanceActivity). */
class LongDistanceScreen(private val data: LongDistanceData) : ActivityScreen {
    override fun createIntent(context: Context): Intent =
        Intent(context, LongDistanceActivity::class.java).putExtra(LongDistanceActivity.EXTRA_STATION, data)
}
