package searchdata

/** The searchDao of the messenger database. */
interface SearchDao : SearchDelegate
