package ge0

/** The files the messenger downloaded and keeps. */
interface CacheManager
