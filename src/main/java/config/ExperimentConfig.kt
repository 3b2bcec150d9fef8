/*
 * Names the experiments package's ExperimentConfig under this package.
 */
package config

typealias ExperimentConfig = experiments.ExperimentConfig
