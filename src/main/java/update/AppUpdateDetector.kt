package update

/** Tells whether the app was updated since it last ran; the startup reporter takes it. */
class AppUpdateDetector
