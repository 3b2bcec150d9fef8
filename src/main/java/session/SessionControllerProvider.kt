package session

/** The analytics session of the pay screens, paused while none of them is in front; null without analytics. */
fun interface SessionControllerProvider {
    fun provideSessionController(): SessionController?
}

interface SessionController {
    fun pauseSession()

    fun resumeSession()
}
