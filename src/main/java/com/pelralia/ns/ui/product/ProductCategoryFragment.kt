/*
 * Shows product categories in a vertical list and turns each tap into a LoadProduct intent on a
 * view model scoped to the hosting activity. Category data arrives through the loadProductCategory
 * result, consumed when resumed, and a separate coroutine watching the state flow moves the
 * selection highlight whenever a SelectedProductCategory state is emitted.
 */
package com.pelralia.ns.ui.product

import androidx.annotation.LayoutRes
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseFragment
import com.pelralia.ns.base.consumeWhenResumed
import com.pelralia.ns.ui.product.adapter.ProductCategoryAdapter
import com.pelralia.ns.ui.product.vm.ProductIntent
import com.pelralia.ns.ui.product.vm.ProductViewModelX
import com.pelralia.ns.ui.product.vm.UiState

class ProductCategoryFragment(@LayoutRes resId: Int = com.pelralia.ns.R.layout.fragment_product_category) :
    BaseFragment(resId) {

    // Shared with the hosting activity
    private val viewModelX: ProductViewModelX by viewModels({ requireActivity() })

    /**
     * The adapter starts empty, and the tapped value from the adapter is wrapped unchanged into
     * the intent.
     */
    private val mAdapter = ProductCategoryAdapter(emptyList()) {
        viewModelX.sendIntent(ProductIntent.LoadProduct(it))
    }

    override fun initialize() {
        super.initialize()
        initRecyclerView()
        viewModelX.loadProductCategory.consumeWhenResumed(this) {
            onSuccess {
                val data = it.data
                mAdapter.setData(data)

            }
        }
        val state = viewModelX.state
        // Collection suspends while the fragment is below resumed, and states other than
        // SelectedProductCategory are ignored.
        lifecycleScope.launchWhenResumed {
            state.collect {
                if (it is UiState.SelectedProductCategory) {
                    mAdapter.updateSelected(it.selected)
                }
            }
        }
    }

    private fun initRecyclerView() {
        // When the view is not created yet, the list is left without a layout manager or adapter.
        view?.apply {
            findViewById<RecyclerView>(R.id.rv_category).apply {
                layoutManager = LinearLayoutManager(requireContext())
                adapter = mAdapter
            }
        }
    }

    companion object {
        fun newInstance(): ProductCategoryFragment {
            return ProductCategoryFragment().apply {
                arguments = bundleOf()
            }
        }
    }
}
