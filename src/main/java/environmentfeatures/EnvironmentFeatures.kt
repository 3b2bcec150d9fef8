/*
 * Builds the test-features experiment flag from the app's environment.
 */
package environmentfeatures

import appenvironment.Environment
import com.yandex.bank.sdk.rconfig.CommonExperiment
import com.yandex.bank.sdk.rconfig.configs.CommonFeatureFlag
import com.yandex.bank.sdk.rconfig.configs.commonFeatureFlag
import experiments.ExperimentFlag

/**
 * Test features: on by default everywhere but production.
 */
object EnvironmentFeatures {
    /**
     * The flag is stored under the key bank_environment_test_features, and enabled is false only
     * when environment equals Environment.Production.
     */
    fun create(environment: Environment): ExperimentFlag<CommonExperiment<CommonFeatureFlag>> =
        commonFeatureFlag("bank_environment_test_features", enabled = environment != Environment.Production)
}
