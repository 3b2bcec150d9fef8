/*
 * An empty public interface that declares no members for implementers to provide.
 */
package benchmarking

public interface BenchmarkParams
