/*
 * Fetches the product category list from ProductRepositoryX and returns it unchanged. It runs as
 * the execute step inside the ProducerScope that the ActionStateUseCase base supplies.
 */
package com.pelralia.ns.data.usecase.product

import com.pelralia.ns.base.ActionState
import com.pelralia.ns.data.model.ProductCategory
import com.pelralia.ns.data.repository.ProductRepositoryX
import com.pelralia.ns.data.usecase.core.ActionStateUseCase
import kotlinx.coroutines.channels.ProducerScope

class LoadProductCategoryUseCase : ActionStateUseCase<LoadProductCategoryParam, List<ProductCategory>>() {

    override suspend fun ProducerScope<ActionState<List<ProductCategory>>>.execute(
        parameters: LoadProductCategoryParam
    ): List<ProductCategory> {
        return ProductRepositoryX.loadProductCategory()
    }
}
