package authlanding

/** The sign-in landing that screens of the sign-in flow go back to. */
interface AuthLandingFeature
