package namespaces

/**
 * The hiddenNamespacesDao() of the messenger database; its queries are added as their callers join.
 */
interface HiddenNamespacesDao
