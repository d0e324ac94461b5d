/*
 * Reports a null content type for every item, so all items count as a single type for reuse.
 */
package com.pelralia.ns.compose.ui.device

private object NoContentType : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
