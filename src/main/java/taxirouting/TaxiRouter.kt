package taxirouting

import ru.elranor.navigation.Router

/** The router of the taxi driver's home and its dialogs. */
open class TaxiRouter : Router()

/** The router that TaxiProHomeActivity keeps across recreation. */
class TaxiRouterImpl : TaxiRouter()
