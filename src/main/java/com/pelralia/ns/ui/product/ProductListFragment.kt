/*
 * Fills a vertical list with the models that the activity-scoped ProductViewModelX publishes as
 * its loadProduct result, and passes a tapped model on through the ConfigInfoHolder singleton. The
 * fragment starts no load of its own, so rows appear only when the activity's view model delivers
 * a result while the fragment is resumed.
 */
package com.pelralia.ns.ui.product

import androidx.annotation.LayoutRes
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseFragment
import com.pelralia.ns.base.consumeWhenResumed
import com.pelralia.ns.data.model.AppType
import com.pelralia.ns.ui.product.adapter.ProductAdapter
import com.pelralia.ns.ui.product.vm.ConfigInfoHolder
import com.pelralia.ns.ui.product.vm.ProductViewModelX

/**
 * Product models of the selected category (right side of ProductActivity). Tapping a model
 * remembers it in ConfigInfoHolder and opens its provisioning instructions.
 */
class ProductListFragment(@LayoutRes resId: Int = R.layout.fragment_product_list) :
    BaseFragment(resId) {

    // Shared with the hosting activity
    private val viewModelX: ProductViewModelX by viewModels({ requireActivity() })

    /**
     * The chosen model reaches the next screen only through the ConfigInfoHolder singleton,
     * written before skip is called, because skip receives just the activity.
     */
    private val mAdapter = ProductAdapter {
        ConfigInfoHolder.productBean = it
        ProductDescriptionActivity.skip(requireActivity())
    }

    override fun initialize() {
        super.initialize()
        view?.apply {
            findViewById<RecyclerView>(R.id.rv_product).apply {
                layoutManager = LinearLayoutManager(requireContext())
                adapter = mAdapter
            }
        }
        // Results are consumed only while the fragment is resumed. A failure shows its message as
        // a toast and leaves the rows already shown in place.
        viewModelX.loadProduct.consumeWhenResumed(this) {
            onSuccess {
                // Stove models use their own row layout.
                mAdapter.setData(it.data, ConfigInfoHolder.productCategory?.type == AppType.HeatingStove)
            }
            onFail {
                toast(it.msg)
            }
        }
    }

    companion object {
        fun newInstance(): ProductListFragment {
            return ProductListFragment().apply {
                arguments = bundleOf()
            }
        }
    }
}
