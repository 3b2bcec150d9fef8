package uricreator

/** The SDK's own address builders, used when the host hands in none. */
class UriCreatorFactoryImpl : UriCreatorFactory
