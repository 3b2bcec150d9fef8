package sdkcomponent

/**
 * A screen's component that hands its screen the factory of the screen's view model.
 */
interface ViewModelComponent {
    val factories: ViewModelFactories
}

/**
 * The view model factory of one screen; the screen casts [instance] to its own factory type.
 */
class ViewModelFactories(val instance: Any)
