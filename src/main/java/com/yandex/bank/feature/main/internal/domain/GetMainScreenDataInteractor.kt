package com.yandex.bank.feature.main.internal.domain

import com.yandex.bank.feature.main.internal.data.network.ProductScreenRepository
import products.ProductScreenItemsResult

/** The products screen's data: the user's products and the screen's items, as the server gives them. */
internal class GetMainScreenDataInteractor(private val repository: ProductScreenRepository) {

    suspend fun getMainScreenData(): Result<ProductScreenItemsResult> = repository.getProductScreenItems()
}
