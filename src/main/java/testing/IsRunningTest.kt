package testing

/** Whether the code runs in a test host (Robolectric), where animations that never settle are kept still. */
val isRunningTest: Boolean by lazy {
    runCatching { Class.forName("org.robolectric.Robolectric") }.isSuccess
}
