package viewcontainer

/** The security policy of the links of the container's simple web views. */
interface ViewContainerFactoryParams

/** The security settings of the container's simple web views. */
interface ViewContainerParams
