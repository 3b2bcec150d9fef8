package uricreator

/** Makes the address builders of the SDK's web views; the host may hand in its own. */
interface UriCreatorFactory
