package tx0

import errorcontent.ErrorScreenContent

/** What the SILENT flow's error screen shows: the failed purchase's error content. */
internal data class ErrorContentState(val errorContent: ErrorScreenContent)
