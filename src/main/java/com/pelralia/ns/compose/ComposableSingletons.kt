/*
 * Holds reusable composable lambdas, each drawing one text label inside a RowScope, so the same
 * instance can be passed wherever row content is expected.
 */
package com.pelralia.ns.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Suppress("ClassName")
internal object ComposableSingletons {
  val lambda1: @Composable RowScope.() -> Unit = {
    Text(text = "点我")
  }

  /**
   * Lambdas two to five show identical text but remain separate objects.
   */
  val lambda2: @Composable RowScope.() -> Unit = {
    Text(text = "Change Color")
  }

  val lambda3: @Composable RowScope.() -> Unit = {
    Text(text = "Change Color")
  }

  val lambda4: @Composable RowScope.() -> Unit = {
    Text(text = "Change Color")
  }

  val lambda5: @Composable RowScope.() -> Unit = {
    Text(text = "Change Color")
  }

  val lambda6: @Composable RowScope.() -> Unit = {
    Text(text = "Change Color and size")
  }
}
