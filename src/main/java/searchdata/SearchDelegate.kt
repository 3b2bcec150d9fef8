package searchdata

/** The search side of the messenger database; its queries are added as their callers join. */
interface SearchDelegate
