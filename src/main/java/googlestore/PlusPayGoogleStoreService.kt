package googlestore

/** The pay SDK's Google Play store service. */
interface PlusPayGoogleStoreService
