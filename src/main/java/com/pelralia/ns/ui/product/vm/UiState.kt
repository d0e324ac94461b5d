/*
 * Screen states: idle, category list, selected category and product list; ProductViewModelX
 * publishes only the first and selected-category states.
 */
package com.pelralia.ns.ui.product.vm

import com.pelralia.ns.data.model.ProductBean
import com.pelralia.ns.data.model.ProductCategory

sealed class UiState {

  object Idle : UiState()

  data class ListProductCategory(val list: List<ProductCategory>) : UiState()

  data class SelectedProductCategory(val selected: ProductCategory) : UiState()

  /**
   * 产品列表
   */
  data class ListProduct(val list: List<ProductBean>) : UiState()

}
