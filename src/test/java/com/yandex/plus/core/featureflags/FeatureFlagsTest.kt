/*
 * Checks feature flags made with ComplexFeatureFlagBuilder. Each flag reads a settings or
 * experiments source through the readers of one shared BasePlusFlags object, and it returns its
 * own default value while no provider is set. The other tests check that the builders refuse a
 * flag with only a configuration source, and refuse a provider of an unsupported type.
 */
package com.yandex.plus.core.featureflags

import com.yandex.plus.core.data.configuration.SdkConfiguration
import com.yandex.plus.home.featureflags.AllowedHostsConfiguration
import com.yandex.plus.home.featureflags.TarrificatorSdkExperiment
import experiments.ExperimentsFlags
import flags.ConfigurationFlagProvider
import flags.isEnabled
import kotlin.reflect.KClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeatureFlagsTest {

    private val flags = object : BasePlusFlags() {}

    /**
     * Set::class is typed KClass<Set<*>>, so the cast is needed to give the builder the element
     * type String, and the unchecked warning is suppressed.
     */
    @Suppress("UNCHECKED_CAST")
    private val allowedHosts = ComplexFeatureFlagBuilder(Set::class as KClass<Set<String>>).apply {
        settings = buildSettingsFlag { AllowedHostsConfiguration(flags.configurationReader)(this) }
        value = setOf("default.example")
    }.build()

    private val tarifficator = ComplexFeatureFlagBuilder(Boolean::class).apply {
        experiments = buildExperimentsFlag { TarrificatorSdkExperiment(flags.experimentsReader)(this) }
        value = false
    }.build()

    @Test
    fun flagsFollowTheirSourcesAndFallBackToTheirDefault() {
        assertEquals(setOf("default.example"), allowedHosts.value)
        assertFalse(tarifficator.isEnabled())

        // The providers are set only after the first reads, so the same flag objects must pick up
        // the new sources instead of keeping the defaults they returned.
        flags.setConfigurationProvider { SdkConfiguration(allowedDomains = setOf("home.example")) }
        // The flag is expected to end enabled even though one experiment string is not JSON and
        // another lacks the tarrificator_sdk key.
        flags.setExperimentsProvider {
            ExperimentsFlags("1", "set", emptyList(), setOf("not json", """{"other": 1}""", """{"tarrificator_sdk": true}"""))
        }

        assertEquals(setOf("home.example"), allowedHosts.value)
        assertTrue(tarifficator.isEnabled())
    }

    /** A configuration source alone makes no flag: the error names the sources that one needs. */
    @Test
    fun aFlagWithOnlyAConfigurationSourceIsRefusedNamingTheSourcesItNeeds() {
        val error = assertThrows(IllegalArgumentException::class.java) {
            ComplexFeatureFlagBuilder(Boolean::class).apply {
                configuration = object : ConfigurationFlagProvider<Boolean> { override fun get() = true }
            }.build()
        }
        assertEquals("At least one of settings or experiments must be set!", error.message)
    }

    @Test(expected = IllegalArgumentException::class)
    fun onlyTheFiveFlagTypesAreBuilt() {
        // Long is not a type the builder accepts, so build() throws IllegalArgumentException even
        // though a reader and a key are set.
        FeatureFlagProviderBuilder(Long::class).apply {
            reader = flags.experimentsReader
            key = "key"
        }.build()
    }
}
