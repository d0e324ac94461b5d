/*
 * Turns product-screen intents into two request pipelines, one from a category trigger channel
 * through the category use case and one from a product trigger channel through the product use
 * case. A successful, non-empty category result automatically selects its first entry. That
 * selection updates state, records the category in ConfigInfoHolder and sends it down the product
 * pipeline. The last selected category is remembered so ReLoadProduct can resend it. Both results
 * are shared only while collected, and triggers sent with no collector wait in the channel buffer.
 */
package com.pelralia.ns.ui.product.vm

import androidx.lifecycle.viewModelScope
import com.pelralia.ns.UserHolder
import com.pelralia.ns.base.ActionState
import com.pelralia.ns.base.IntentViewModel
import com.pelralia.ns.data.model.ProductBean
import com.pelralia.ns.data.model.ProductCategory
import com.pelralia.ns.data.usecase.product.LoadProductCategoryParam
import com.pelralia.ns.data.usecase.product.LoadProductCategoryUseCase
import com.pelralia.ns.data.usecase.product.LoadProductParam
import com.pelralia.ns.data.usecase.product.LoadProductUseCase
import com.pelralia.ns.ui.device.vm.CheckProductViewModel
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.Channel.Factory.BUFFERED
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.shareIn

class ProductViewModelX : IntentViewModel<ProductIntent>() {

  /**
   * 产品校验相关ViewModel
   */
  val checkProductViewModel: CheckProductViewModel = CheckProductViewModel(viewModelScope)

  /**
   * Only Idle and SelectedProductCategory are ever assigned in this class.
   */
  private val _state = MutableStateFlow<UiState>(UiState.Idle)

  val state: StateFlow<UiState> = _state

  /**
   * Last category given to loadProduct; while null, ReLoadProduct does nothing.
   */
  private var temp: ProductCategory? = null

  init {
    ConfigInfoHolder.clear()
  }

  /*************************************************加载设备品类*********************************************/

  private val loadProductCategoryTrigger = Channel<Boolean>(BUFFERED)

  private val loadProductCategoryUseCase = LoadProductCategoryUseCase()

  /**
   * flatMapConcat runs one use-case flow at a time, so later triggers queue behind earlier ones
   * instead of cancelling them.
   */
  private val _loadProductCategory = loadProductCategoryTrigger.receiveAsFlow()
          .flatMapConcat {
            loadProductCategoryUseCase(LoadProductCategoryParam(it))
          }.onEach {
            when (it) {
              is ActionState.Success -> {
                //品类选项
                val list = it.data
                //默认选中第一个
                if (list.isNotEmpty()) {
                  // For example, categories [A, B] select A and immediately request A's products.
                  loadProduct(list[0])
                }
              }
              else -> {
              }
            }
          }.shareIn(viewModelScope, SharingStarted.WhileSubscribed())

  val loadProductCategory: SharedFlow<ActionState<List<ProductCategory>>> =
          _loadProductCategory

  private fun loadProductCategory(debug: Boolean) {
    // send suspends, so it runs in a coroutine; with BUFFERED it normally completes at once.
    viewModelScope.launch {
      loadProductCategoryTrigger.send(debug)
    }
  }

  /***********************************************加载设备产品型号*************************************************/

  private val loadProductTrigger = Channel<ProductCategory>(BUFFERED)

  private val loadProductUseCase = LoadProductUseCase()

  private val _loadProduct = loadProductTrigger.receiveAsFlow()
          .flatMapConcat {
            // Factory mode is read for each request, so a change applies to the next load.
            loadProductUseCase(LoadProductParam(it, UserHolder.sFactoryMode))
          }.shareIn(viewModelScope, SharingStarted.WhileSubscribed())

  val loadProduct: SharedFlow<ActionState<List<ProductBean>>> =
          _loadProduct

  /**
   * 加载型号
   */
  private fun loadProduct(category: ProductCategory?) {
    // Covers ReLoadProduct before any category was chosen.
    category ?: return
    viewModelScope.launch {
      // State and holder change before the request is queued, so the selection is visible before
      // products arrive.
      temp = category
      _state.value = UiState.SelectedProductCategory(category)
      ConfigInfoHolder.productCategory = category
      loadProductTrigger.send(category)
    }
  }

  override suspend fun handleIntent(intent: ProductIntent) {
    when (intent) {

      is ProductIntent.LoadProduct -> {
        loadProduct(intent.category)
      }
      is ProductIntent.LoadProductCategory -> {
        loadProductCategory(intent.debug)
      }
      ProductIntent.ReLoadProduct -> {
        loadProduct(temp)
      }
    }
  }

}
