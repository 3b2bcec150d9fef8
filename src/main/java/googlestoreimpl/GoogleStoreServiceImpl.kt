package googlestoreimpl

import googlestore.PlusPayGoogleStoreService
import kotlinx.coroutines.CoroutineDispatcher

/** The Google Play store service over the user's access tokens. */
internal class GoogleStoreServiceImpl(
    private val accessTokensProvider: () -> String?,
    private val ioDispatcher: CoroutineDispatcher,
) : PlusPayGoogleStoreService
