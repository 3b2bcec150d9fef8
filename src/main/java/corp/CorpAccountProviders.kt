package corp

/** The app's sign-in link provider for business accounts, handed to TankerSdkCorpAccounts. */
class CorpAccountAuthUrlProvider

/** The app's screens for business accounts, handed to TankerSdkCorpAccounts. */
class CorpAccountScreensProvider
