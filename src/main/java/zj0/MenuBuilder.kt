package zj0

/** Builds the menu of a row of a user list. */
interface MenuBuilder
