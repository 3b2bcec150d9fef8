package ui

/** A row of the bank SDK's lists. */
interface BaseListItem
