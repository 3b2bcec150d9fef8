package scrolling

/** A screen with a form that may scroll further, e.g. under a bottom sheet that moves with it. */
interface ScrollableForm {
    fun isFormScrollable(offset: Float): Boolean
}
