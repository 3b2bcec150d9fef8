package dateparsing

/** Reads the dates that the server sends; the transactions repository is built with one. */
class DateParser
