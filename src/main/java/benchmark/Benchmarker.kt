package benchmark

/** Times the pay SDK's steps for the host; the SDK hands it on to its payment sessions. */
interface Benchmarker
