package navigation

/** A fragment that is one of the SDK's screens. */
interface ScreenFragment
