package namespaces

/**
 * The noPhoneNamespacesDao() of the messenger database; its queries are added as their callers join.
 */
interface NoPhoneNamespacesDao
