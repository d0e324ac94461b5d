package com.pelralia.ns.ui.cookmenu

import com.pelralia.ns.Screens
import com.pelralia.ns.Screens.run
import com.pelralia.ns.compose.ComposeNodes
import com.pelralia.ns.compose.ComposeNodes.tap
import com.pelralia.ns.compose.ComposeNodes.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CookMenuActivityTest {

    @Test
    fun menuTypeRecipeDetailStepsAndDosingFromTheLocalData() {
        ComposeNodes.resumeUiDispatcher()
        val page = Screens.launch(CookMenuActivity::class.java)
        // The grid shows the menu types (the first rows on screen), Other left out
        assertEquals(listOf("烧烤·系列", "炖/焖·系列"), page.texts().filter { it.endsWith("·系列") }.take(2))
        assertTrue("其他·系列" !in page.texts())
        page.tap { it == "烧烤·系列" }
        page.run(1)
        // The recipes of that type
        assertTrue("黄油芝士大虾" in page.texts())
        page.tap { it == "黄油芝士大虾" }
        page.run(1)
        // The detail page opens on the recipe; its summary leads to the steps
        assertTrue("食材配料" in page.texts())
        page.tap { it == "黄油芝士大虾" }
        page.run(1)
        assertTrue(StepVo.LIST.first().desc in page.texts())
        page.onBackPressedDispatcher.onBackPressed()
        page.run(1)
        val names = FoodMaterial.LIST.map { it.name }.toSet()
        page.tap { it in names }
        page.run(1)
        assertTrue("我是有底线的" in page.texts())
        assertTrue(FoodMaterial.LIST.all { it.name in page.texts() })
        // The title bar's back leaves the dosing page as system back does: the detail, then the recipes
        page.tap { it == "back" }
        page.run(1)
        assertTrue("食材配料" in page.texts())
        page.onBackPressedDispatcher.onBackPressed()
        page.run(1)
        assertTrue("黄油芝士大虾" in page.texts() && "食材配料" !in page.texts())
        assertTrue(FoodMaterial.LIST.none { it.name in page.texts() })
    }
}
