package styleable

import ru.yandex.mobile.gasstations.R

/** Attribute arrays of the station SDK's views, read with fixed indices. */
object StyleableAttrs {
    /** ErrorView: 0 = tankerErrorGravity (0 top, 1 center), 1 = tankerErrorTitleSize. */
    val errorView: IntArray get() = R.styleable.TankerErrorView

    /** SplitPaymentsListView: 0 = the progress drawable of a payment not yet due. */
    val splitPaymentsListView: IntArray get() = R.styleable.SplitPaymentsListView

    /** RatingView: 0 = the star (a layer list of background and progress), 1 = the star's size, 2 = the number of stars. */
    val RATING_VIEW: IntArray get() = R.styleable.TankerRatingView

    /** RefuellerShiftRoundButton: 0 = the icon's start padding, 1 = the icon, 2 = the title. */
    val refuellerShiftRoundButton: IntArray get() = R.styleable.RefuellerShiftRoundButton
}
