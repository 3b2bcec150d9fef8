package corpaccounts

import corp.CorpAccountAuthUrlProvider
import corp.CorpAccountScreensProvider

/** The station SDK's business-account hooks that the host sets at start. */
object TankerSdkCorpAccounts {
    var authInitializer: CorpAccountAuthUrlProvider? = null
    var screenDelegate: CorpAccountScreensProvider? = null
}
