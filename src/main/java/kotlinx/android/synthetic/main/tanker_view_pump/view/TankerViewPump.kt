// The views of layout tanker_view_pump as the retired Kotlin Android Extensions named them.
package kotlinx.android.synthetic.main.tanker_view_pump.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import ru.elranor.android.sdk.navigator.view.views.FuelingProgressView
import ru.elranor.android.sdk.navigator.view.widgets.ScrollingProgressBarView
import ru.elranor.android.sdk.navigator.view.widgets.pump.PumpControlButton
import ru.elranor.android.sdk.navigator.view.widgets.pump.PumpSliderView
import ru.elranor.android.sdk.navigator.view.widgets.pump.PumpValueEditButton
import ru.yandex.mobile.gasstations.R

/**
 * Every getter calls findViewById on each read, walking the receiver's subtree; reading it
 * repeatedly in a loop repeats the search.
 */
val View.progressBar: View get() = findViewById(R.id.progressBar)
val View.tankerWaveView: FuelingProgressView get() = findViewById(R.id.tankerWaveView)
/**
 * Declared as ScrollingProgressBarView; if the layout holds another class under this id, the
 * implicit cast fails with ClassCastException where it is read.
 */
val View.fuelAmountProgressView: ScrollingProgressBarView get() = findViewById(R.id.fuelAmountProgressView)
val View.tankerOrderSlider: PumpSliderView get() = findViewById(R.id.tankerOrderSlider)
val View.fullTankTv: TextView get() = findViewById(R.id.fullTankTv)
/**
 * Typed as View, as are progressBar, sumView and tankerVolumeView, so only View members are
 * reachable without a cast.
 */
val View.availableBalanceBlock: View get() = findViewById(R.id.availableBalanceBlock)
val View.availableBalanceTv: TextView get() = findViewById(R.id.availableBalanceTv)
val View.sumView: View get() = findViewById(R.id.sumView)
val View.tankerVolumeView: View get() = findViewById(R.id.tankerVolumeView)
val View.editSumView: PumpValueEditButton get() = findViewById(R.id.editSumView)
val View.editVolumeView: PumpValueEditButton get() = findViewById(R.id.editVolumeView)
/**
 * tankerMinusView and tankerMinusIv are separate ids of different types, and so are the plus pair;
 * each getter finds only its own id.
 */
val View.tankerMinusView: PumpControlButton get() = findViewById(R.id.tankerMinusView)
val View.tankerPlusView: PumpControlButton get() = findViewById(R.id.tankerPlusView)
val View.tankerMinusIv: ImageView get() = findViewById(R.id.tankerMinusIv)
val View.tankerPlusIv: ImageView get() = findViewById(R.id.tankerPlusIv)
