package userstore

/**
 * The organizationsDao() of the messenger database; its queries are added as their callers join.
 */
interface OrganizationsDao
