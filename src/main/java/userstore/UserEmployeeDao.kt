package userstore

/**
 * The userEmployeeDao() of the messenger database; its queries are added as their callers join.
 */
interface UserEmployeeDao
