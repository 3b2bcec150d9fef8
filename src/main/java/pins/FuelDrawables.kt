package pins

import androidx.annotation.DrawableRes
import ru.elranor.android.sdk.navigator.models.data.ObjectType
import ru.yandex.mobile.gasstations.R

/** The background of a station's main button (selected) or of its pin, by the station's kind. */
@DrawableRes
fun getFuelDrawable(objectType: Int?, selected: Boolean): Int = when (objectType) {
    ObjectType.ElectroStation.rawValue, ObjectType.ElectricPromotion.rawValue ->
        if (selected) R.drawable.tanker_bg_button_charge else R.drawable.tanker_ic_electric
    ObjectType.CarWash.rawValue -> if (selected) R.drawable.tanker_bg_button_wash else R.drawable.tanker_ic_wash
    else -> if (selected) R.drawable.tanker_bg_button_fuel else R.drawable.tanker_ic_gas
}
