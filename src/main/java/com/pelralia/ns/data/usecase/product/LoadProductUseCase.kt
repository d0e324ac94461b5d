/*
 * Loads the products of one category from ProductRepositoryX and filters them by each product's
 * show flag.
 */
package com.pelralia.ns.data.usecase.product

import com.pelralia.ns.base.ActionState
import com.pelralia.ns.data.model.ProductBean
import com.pelralia.ns.data.repository.ProductRepositoryX
import com.pelralia.ns.data.usecase.core.ActionStateUseCase
import kotlinx.coroutines.channels.ProducerScope

class LoadProductUseCase : ActionStateUseCase<LoadProductParam, List<ProductBean>>() {

    companion object {
        private const val FILTER = "FF"
        private const val FILTER_A0 = "A0"
    }

    override suspend fun ProducerScope<ActionState<List<ProductBean>>>.execute(
        parameters: LoadProductParam
    ): List<ProductBean> {
        // The repository returns every product of the given category.
        val list = ProductRepositoryX.loadProduct(parameters.category)
        // In debug mode hidden products are kept as well
        return list.filter { parameters.debug || it.show }
    }
}
