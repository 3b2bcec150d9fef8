package kotlinx.android.synthetic.main.activity_location_changing

import android.app.Activity
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.view.map.MapWrapper

/** The views of layout/activity_location_changing, looked up by id. */
val Activity.mapView: MapWrapper get() = findViewById(R.id.mapView)
