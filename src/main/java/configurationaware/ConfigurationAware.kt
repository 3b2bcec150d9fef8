package configurationaware

import com.yandex.plus.core.data.configuration.SdkConfiguration

/** Flags that read the SDK configuration through a provider handed to them later. */
public interface ConfigurationAware {
    public fun setConfigurationProvider(provider: () -> SdkConfiguration?)
}
