package callsession

/** What the CallMediaSession feature module offers the messenger once loaded. */
interface CallMediaSessionComponent
