package brand

import com.yandex.plus.core.strings.PlusSdkBrandType

/** The brand that the SDK's views are drawn in. */
fun interface BrandTypeProvider {
    fun getBrandType(): PlusSdkBrandType
}
