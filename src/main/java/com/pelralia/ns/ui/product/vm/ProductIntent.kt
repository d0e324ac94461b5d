/*
 * Intents ProductViewModelX handles: load categories, load products for a chosen category, or
 * reload the last chosen category.
 */
package com.pelralia.ns.ui.product.vm

import com.pelralia.ns.base.IntentViewModel
import com.pelralia.ns.data.model.ProductCategory

sealed class ProductIntent : IntentViewModel.IIntent {

  data class LoadProductCategory(val debug: Boolean) : ProductIntent()

  data class LoadProduct(val category: ProductCategory) : ProductIntent()

  object ReLoadProduct : ProductIntent()

}
