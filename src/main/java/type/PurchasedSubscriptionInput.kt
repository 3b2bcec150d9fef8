/*
 * Writes what the user bought into an Apollo input: the currency by enum name, each defined string
 * list under its field name, then the price.
 */
package type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

/** What the user has bought, as the upsale query takes it; unset lists are not sent. */
data class PurchasedSubscriptionInput(
    val currency: CURRENCY,
    val productFamilies: Input<List<String>>,
    val tariffs: Input<List<String>>,
    val offers: Input<List<String>>,
    val price: Double?,
    val promocodes: Input<List<String>>,
    val services: Input<List<String>>,
) : InputType {
    override fun marshaller() = InputFieldMarshaller { writer ->
        writer.writeString("currency", currency.name)
        // Lists left undefined are skipped entirely. A defined Input whose value is null still
        // gets its list written, with no items.
        listOf("productFamilies" to productFamilies, "tariffs" to tariffs, "offers" to offers, "promocodes" to promocodes, "services" to services)
            .filter { it.second.defined }
            .forEach { (name, input) -> writer.writeList(name) { items -> input.value?.forEach(items::writeString) } }
        // The price is passed even when it is null.
        writer.writeDouble("price", price)
    }
}
