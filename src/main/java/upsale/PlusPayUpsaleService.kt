package upsale

/** The pay SDK's upsale offers after a purchase. */
interface PlusPayUpsaleService
