package offers

/** The pay SDK's offers service. */
interface PlusPayOffersService
