/*
 * Supplies a ViewModelStore by asking the producer for its owner again on every call.
 */
package com.pelralia.ns.ui.mine

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProducer(
  @JvmField val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStore{
  override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
