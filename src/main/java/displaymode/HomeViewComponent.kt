package displaymode

/** How the host shows the plus home: over the whole screen or as a card over its own screen. */
sealed class HomeViewComponent {
    object Full : HomeViewComponent()

    object Card : HomeViewComponent()
}
