/*
 * Enumerates five page identifiers that carry no data of their own.
 */
package com.pelralia.ns.ui.cookmenu

enum class Page {
    CookMenuListPage,
    CookBookListPage,
    CookBookPage,
    CookBookStepPage,
    CookBookDosingPage;
}
