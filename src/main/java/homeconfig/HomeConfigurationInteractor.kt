package homeconfig

/** The home page's subscription configuration. */
interface HomeConfigurationInteractor
