package listitems

import recycler.ListItem
import ru.elranor.android.sdk.navigator.view.views.car.add.colorchooser.CarColor

/** A colour to choose for a car. */
data class ColorItem(val color: CarColor, override val type: Int = 5) : ListItem
