package ru.elranor.android.sdk.navigator.view.views.menu

/** Why the map's camera moved, as the pull-up menu hears it: a user's gesture or the app itself. */
enum class CameraUpdateReason {
    Gestures,
    Application,
}
