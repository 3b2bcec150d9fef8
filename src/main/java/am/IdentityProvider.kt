package am

/** Who the API calls are made for. */
interface IdentityProvider
