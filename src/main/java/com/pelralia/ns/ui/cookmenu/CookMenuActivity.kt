/*
 * Runs a recipe browser in Compose: an activity hosts a navigation graph of five pages whose
 * routes are the `Page` enum names. Each page reads state that `CookMenuViewModel` exposes as
 * flows collected with `collectAsState`. Pages report choices back to the model and then navigate,
 * so the path runs from menu types to a cook book list, then a detail page, and from there to a
 * step page or a dosing page. The list and detail pages trigger their loading from a
 * `LaunchedEffect` when they are entered. The private composables below build the shared title
 * bar, darkened covers, cards and section blocks that these pages assemble.
 */
package com.pelralia.ns.ui.cookmenu

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.annotation.DrawableRes
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.util.fastForEachIndexed
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.google.accompanist.themeadapter.material.MdcTheme
import com.pelralia.ns.R
import com.pelralia.ns.base.LogUtil

/**
 * Has no fields of its own; all screen state lives in the view model and the navigation controller
 * created inside `setContent`.
 */
class CookMenuActivity : ComponentActivity() {

    companion object {
        @JvmStatic
        fun ship(activity: Activity) {
            // Passes no extras, so what the screen shows comes only from the view model's own
            // loading calls.
            activity.startActivity(Intent(activity, CookMenuActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // `viewModel()` called here is scoped to this activity, so every destination below
            // shares one model instance and the same collected state.
            val model: CookMenuViewModel = viewModel()
            val navController = rememberNavController()
            // Read as state, so a change of back stack entry recomposes this block and recomputes
            // `currentPage` for the back handler.
            val navBackStackEntry by navController.currentBackStackEntryAsState()
            val menuTypeList by model.menuTypeList.collectAsState()
            val selectedMenuType by model.selectedMenuType.collectAsState()
            val cookBookList by model.cookBookList.collectAsState()
            val selectedCookBookDetail by model.detail.collectAsState()
            // Remembered so the list of all `Page` values is not rebuilt on each recomposition; it
            // is used only to map a route string back to a page.
            val pageList = remember { mutableStateOf(Page.values().toList()) }
            // Page matching the current route, falling back to the menu list
            val currentPage = navBackStackEntry?.destination?.route?.let { route ->
                pageList.value.singleOrNull { it.name == route }
            } ?: Page.CookMenuListPage
            // Runs on every recomposition of this content, not only on page changes, so the same
            // page can be logged many times.
            LogUtil.i("page-->$currentPage", "cook_book")
            MdcTheme {
                Surface(
                    color = MaterialTheme.colorScheme.background
                ) {
                    // The start route is `CookMenuListPage.name`; every route in this graph is a
                    // `Page` name, which is what lets `currentPage` find a page by matching names.
                    NavHost(
                        navController = navController,
                        startDestination = Page.CookMenuListPage.name
                    ) {
                        composable(Page.CookMenuListPage.name) {
                            // A `Unit` key runs the load once each time this destination enters
                            // composition, including after returning here with a pop.
                            LaunchedEffect(key1 = Unit) {
                                model.doListCookMenu()
                            }
                            // The menu type is stored before navigating, so it is already set when
                            // the cook book list page's effect calls `doListCookBook`.
                            CookMenuListPage(back = { finish() }, list = menuTypeList, onMenuSelected = {
                                model.doSetMenuType(it)
                                navController.navigate(Page.CookBookListPage.name)
                            })
                        }
                        composable(Page.CookBookListPage.name) {
                            LaunchedEffect(key1 = Unit) {
                                model.doListCookBook()
                            }
                            // Falls back to "-" while the model holds no selected menu type.
                            CookBookListPage(
                                title = selectedMenuType?.text ?: "-",
                                back = { navController.popBackStack() },
                                list = cookBookList,
                                onCookBookSelected = {
                                    model.doSetCookBook(it)
                                    navController.navigate(Page.CookBookPage.name)
                                }
                            )
                        }
                        composable(Page.CookBookPage.name) {
                            LaunchedEffect(key1 = Unit) {
                                model.doCookBookDetail()
                            }
                            // Until the detail flow is non-null this destination draws nothing;
                            // the step and dosing pages read the same value.
                            selectedCookBookDetail?.let { info ->
                                CookBookDetailPage(
                                    title = info.detail.name,
                                    detail = info.detail,
                                    onCookBookStepClick = { navController.navigate(Page.CookBookStepPage.name) },
                                    onCookBookDosingClick = { navController.navigate(Page.CookBookDosingPage.name) },
                                    back = {
                                        model.removeHistory()
                                        navController.popBackStack()
                                    }
                                )
                            }
                        }
                        composable(Page.CookBookStepPage.name) {
                            selectedCookBookDetail?.let { info ->
                                CookBookStepPage(
                                    title = info.detail.name,
                                    cookBook = info.detail,
                                    onCookBookSelected = { selectedCookBook ->
                                        model.doAddHistory(selectedCookBook)
                                        navController.navigate(Page.CookBookPage.name) {
                                            // Single-top only suppresses a duplicate when
                                            // `CookBookPage` is already on top; here the step page
                                            // is on top, so a new detail entry is pushed (for
                                            // example: list, detail, step, detail).
                                            launchSingleTop = true
                                        }
                                    },
                                    suggestList = info.suggestionList,
                                    stepList = info.stepList,
                                    back = { navController.popBackStack() }
                                )
                            }
                        }
                        composable(Page.CookBookDosingPage.name) {
                            selectedCookBookDetail?.let { info ->
                                CookBookDosingPage(
                                    cookBook = info.detail,
                                    back = { navController.popBackStack() }
                                )
                            }
                        }
                    }
                }
                // Routes system back by `currentPage`, repeating each page's title-bar action: it
                // finishes the activity on the first page and pops on the others, also clearing
                // history on the detail page.
                BackHandler {
                    when (currentPage) {
                        Page.CookMenuListPage -> {
                            finish()
                        }
                        Page.CookBookListPage -> {
                            navController.popBackStack()
                        }
                        Page.CookBookPage -> {
                            model.removeHistory()
                            navController.popBackStack()
                        }
                        Page.CookBookStepPage -> {
                            navController.popBackStack()
                        }
                        Page.CookBookDosingPage -> {
                            navController.popBackStack()
                        }
                        else -> {}
                    }
                }
            }
        }
    }
}

/**
 * The back action comes from the activity, which finishes it, since this is the start destination.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun CookMenuListPage(back: () -> Unit, list: List<MenuType>, onMenuSelected: (MenuType) -> Unit) {
    CommonTitleView(title = "食光 Menu", back = back){
        MenuList(list, onMenuSelected)
    }

}

@OptIn(ExperimentalFoundationApi::class)
@Composable
private inline fun MenuList(list: List<MenuType>, noinline onMenuSelected: (MenuType) -> Unit) {
    val lazyGridState = rememberLazyGridState()
    // Two fixed columns with 16dp gaps in both directions; the horizontal padding keeps the cards
    // off the screen edges.
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp, vertical = 0.dp),
        state = lazyGridState,
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Keys are the items' hash codes, so two equal `MenuType` values give the same key, which
        // a lazy grid rejects.
        items(list.size, key = { index ->
            list[index].hashCode()
        }) { index ->
            val item = list[index]
            MenuItem(item) {
                onMenuSelected.invoke(item)
            }
        }
    }
}

@Composable
internal fun MenuItem(menu: MenuType, onClick: () -> Unit){
    // An aspect ratio of 0.75 is width over height (a 160dp-wide card is about 213dp tall).
    // Clipping comes before `clickable`, so the ripple stays inside the card shape.
    Box(
        Modifier
            .aspectRatio(0.75f)
            .clip(CookBookDefaults.itemShape)
            .clickable { onClick.invoke() }
    ) {
        // Uses the default 0.7 black overlay of `CoverView`; the centred icon and white title
        // below are drawn on top of it.
        CoverView(Modifier.fillMaxSize()) {
            Image(
                painter = painterResource(menu.pic),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
        Column(
            Modifier
                .align(Alignment.Center)
                .fillMaxWidth()
            , horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(menu.icon),
                contentDescription = null,
                modifier = Modifier.wrapContentSize(),
                contentScale = ContentScale.Crop
            )

            Spacer(modifier = Modifier.height(16.dp))

            // Appends the series suffix to the menu text, so the label is `text` followed by
            // "·系列".
            Text(
                text = "${menu.text}·系列",
                modifier = Modifier.wrapContentWidth(),
                color = Color.White,
                fontSize = 22.sp, fontWeight = FontWeight.Bold
            )
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun CookBookListPage(title: String, back: () -> Unit, list: List<CookBookVo>, onCookBookSelected: (CookBookVo) -> Unit) {

    CommonTitleView(title, back){
        CookBookList(list) { onCookBookSelected.invoke(it) }
    }

}

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun CookBookList(list: List<CookBookVo>, onCookBookSelected: (CookBookVo) -> Unit) {
    // Same two-column layout as the menu grid, with a header item and a footer item that each span
    // a full line through `maxLineSpan`.
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp, vertical = 0.dp),
        state = rememberLazyGridState(),
        verticalArrangement = TopWithFooter(16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item(span = { GridItemSpan(maxLineSpan) }){
            CookBookListHeader()
        }
        // The name is the key, so cook book names in one list must be distinct.
        items(list, key = { it.name }) { cookBook ->
            CookBookItem(cookBook) { onCookBookSelected.invoke(cookBook) }
        }
        item(span = { GridItemSpan(maxLineSpan) }){
            CookBookListFooter()
        }
    }
}

@Composable
internal fun CookBookItem(cookBook: CookBookVo, ratio: Float = 0.75f, onClick: () -> Unit){
    Column(
        Modifier
            .fillMaxWidth()
            .clip(CookBookDefaults.itemShape)
            .clickable { onClick.invoke() }
    ) {

        // An alpha of 0 makes the `CoverView` overlay fully transparent, so the picture shows
        // undarkened.
        CoverView(Modifier
            .fillMaxWidth()
            .aspectRatio(ratio)
            .clip(CookBookDefaults.itemShape),
            alpha = 0f
        ) {
            // A 1.5 scale zooms the cropped picture; the clip on the cover above hides the part
            // that spills outside the rounded box.
            Image(
                painter = painterResource(cookBook.icon),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .scale(1.5f),
                contentScale = ContentScale.Crop
            )
        }



        Spacer(modifier = Modifier.height(12.dp))

        // The name takes all leftover width through `weight(1f)`, which pushes the calorie icon
        // and text to the row's end.
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = cookBook.name,
                modifier = Modifier.weight(1f),
                color = Color(0xff666666),
                fontSize = 12.sp,
            )
            CalorieView(cookBook.calorie)
        }

        Spacer(modifier = Modifier.height( 16.dp))
    }

}

/**
 * `detail` may be null; in that case only the title bar and an empty scroll column are shown.
 */
@Composable
internal fun CookBookDetailPage(title: String, detail: CookbookDetailVo?, onCookBookStepClick: () -> Unit, onCookBookDosingClick: () -> Unit, back: () -> Unit) {
    CommonTitleView(title, back) {
        // Scroll is applied before padding, so the 16dp padding scrolls along with the content.
        Column(Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp)
        ) {
            detail?.let {
                CookBookTop(it)
                Spacer(modifier = Modifier.height(16.dp))
                CookBookCenter(it, onCookBookStepClick)
                Spacer(modifier = Modifier.height(16.dp))
                CookBookBottom(it, onCookBookDosingClick)
            }
        }
    }


}

@Composable
private fun CookBookTop(detail: CookbookDetailVo) {
    // A 16:9 banner with a light 0.2 overlay; the 1.2 scale crops in a little further, and the
    // clip hides the overflow.
    CoverView(Modifier
        .fillMaxWidth()
        .aspectRatio(16f / 9f)
        .clip(CookBookDefaults.itemShape),
        alpha = 0.2f
    ) {
        Image(
            painter = painterResource(detail.icon),
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .scale(1.2f),
            contentScale = ContentScale.Crop
        )
    }
}

@Composable
private fun CookBookCenter(detail: CookbookDetailVo, onCookBookStepClick: () -> Unit) {
    // The background and `clickable` come before the padding, so the whole gray block, padding
    // included, is the tap target for the step page.
    Column(Modifier
        .fillMaxWidth()
        .wrapContentHeight()
        .background(CookBookDefaults.gray_1)
        .clickable { onCookBookStepClick.invoke() }
        .padding(16.dp)
    ) {
        Row(Modifier.wrapContentHeight(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = detail.name,
                modifier = Modifier.weight(1f),
                color = CookBookDefaults.txt333333,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
            CalorieView(detail.calorie)
        }

        Spacer(modifier = Modifier.height(16.dp))

        Text(text = detail.desc, style = CookBookDefaults.normalTextStyle)

        Spacer(modifier = Modifier.height(32.dp))

        // One modifier value is reused for both divider lines around the grid.
        val gray2 = Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(CookBookDefaults.gray_2)
        //分割线
        Spacer(modifier = gray2)

        // This content is the same for every cook book, because the list comes from
        // `CookBookDescVo.LIST` and not from `detail`; it is remembered once.
        val list = remember { CookBookDescVo.LIST }
        // The grid sits inside a vertically scrolling column, so it needs a bounded height;
        // `heightIn(max = 240.dp)` supplies one for its scrolling viewport.
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 240.dp)
                .padding(vertical = 16.dp, horizontal = 0.dp),
            state = rememberLazyGridState(),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            // Each toString (subtype and title) must be unique in the list because it is the item key.
            items(list, key = { it.toString() }){
                CommonGridItem(it)
            }
        }

        //分割线
        Spacer(modifier = gray2)
    }
}

@Composable
private fun CookBookBottom(detail: CookbookDetailVo, onCookBookDosingClick: () -> Unit) {
    CookBookTitle("食材配料")

    Spacer(modifier = Modifier.height(16.dp))

    // Shuffles the whole list and keeps the last four. This is remembered, so the choice stays the
    // same across recompositions but is drawn again whenever the section re-enters composition. A
    // list shorter than four is shown in full.
    val list: MutableState<List<FoodMaterial>> = remember { mutableStateOf(FoodMaterial.LIST.shuffled().takeLast(4)) }
    // A tap on the ingredients opens the dosing page with the whole list.
    LazyRow(
        modifier = Modifier
            .clip(CookBookDefaults.itemShape)
            .clickable { onCookBookDosingClick.invoke() }
    ) {
        // The whole entry (name and quantity) is the key, so the four chosen materials must differ.
        items(list.value, key = { it.toString() }){
            CommonFoodItem(it)
        }
    }

    Spacer(modifier = Modifier.height(16.dp))

    // The height is capped at 100dp and the width follows the 16:9 ratio, giving about 178dp at
    // the cap.
    Image(
        modifier = Modifier
            .heightIn(max = 100.dp)
            .aspectRatio(16f / 9f),
        contentScale = ContentScale.Crop,
        painter = painterResource(R.drawable.cookbook_02),
        contentDescription = null
    )

    // Leaves 100dp of empty space before the closing line at the end of the scroll.
    Spacer(modifier = Modifier
        .fillMaxWidth()
        .height(100.dp))

    BottomLine()
}

@Composable
internal fun CookBookStepPage(
    title: String,
    cookBook: CookbookDetailVo?,
    onCookBookSelected: (CookBookVo) -> Unit,
    suggestList: List<CookBookVo>,
    stepList: List<StepVo>,
    back: () -> Unit
) {
    // `CommonTitleView` puts the content in a `Box`, so the state text further down is drawn over
    // the list at the top-start corner.
    CommonTitleView(title, back){
        val lazyListState = rememberLazyListState()
        Column(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 0.dp)
        ) {
            // When `cookBook` is null, the list is skipped but the overlay text still shows.
            cookBook?.let {
                LazyColumn(
                    state = lazyListState,
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // One lazy item is added per step. Using the index as the content type gives
                    // each step its own type, so compositions are not reused between steps.
                    stepList.fastForEachIndexed { index, stepVo ->
                        item(contentType = index) {
                            // The index is passed so that only the first step draws the section
                            // title.
                            StepItem(index, stepVo)
                        }
                    }

                    item {
                        FoodMaterialItem()
                    }

                    item {
                        BuyFoodMaterialItem()
                    }

                    item {
                        SuggestBuyItem(suggestList, onCookBookSelected)
                    }

                    // An 88dp gap before the closing line, so the last content can scroll clear of
                    // the bottom.
                    item {
                        Spacer(modifier = Modifier.height(88.dp).fillMaxWidth())
                    }

                    item {
                        BottomLine()
                    }
                }
            }
        }
        // Overlay with the current list state
        Text(
            modifier = Modifier
                .background(Color.LightGray.copy(alpha = 0.88f)),
            text = display(lazyListState),
            color = Color.Red,
            fontSize = 11.sp,
        )
    }

}

/**
 * Builds one line per field with a label and the value read at call time. The raw string is not
 * trimmed, so it begins with a newline.
 */
private fun display(state: androidx.compose.foundation.lazy.LazyListState): String {
    return """
firstVisibleItemIndex              :      ${state.firstVisibleItemIndex}
firstVisibleItemScrollOffset       :      ${state.firstVisibleItemScrollOffset}
layoutInfo                         :      ------------
--visibleItemsInfo                 :      ${state.layoutInfo.visibleItemsInfo.size}
--viewportStartOffset              :      ${state.layoutInfo.viewportStartOffset}
--viewportEndOffset                :      ${state.layoutInfo.viewportEndOffset}
--totalItemsCount                  :      ${state.layoutInfo.totalItemsCount}
--viewportSize                     :      ${state.layoutInfo.viewportSize.toString()}
--orientation                      :      ${state.layoutInfo.orientation}
--beforeContentPadding             :      ${state.layoutInfo.beforeContentPadding}
--afterContentPadding              :      ${state.layoutInfo.afterContentPadding}
--mainAxisItemSpacing              :      ${state.layoutInfo.mainAxisItemSpacing}"""
}

@Composable
internal fun CookBookDosingPage(cookBook: CookbookDetailVo, back: () -> Unit) {
    CommonTitleView(cookBook.name, back){
        CommonDosingLayout()
    }

}

/**
 * The bar's height comes from `title_height`; the left icon is a square of the same size, centred
 * at the start.
 */
@Composable
private fun MyTitle(
    title: String, leftClick: () -> Unit = {}, rightClick: () -> Unit = {}, right: @Composable () -> Unit,
    @DrawableRes leftIcon: Int = R.drawable.icon_back_b,
) {
    Box(
        Modifier
            .height(dimensionResource(R.dimen.title_height))
            .fillMaxWidth()
            .background(Color.White),
        contentAlignment = Alignment.Center
    ) {
        // The click uses a fresh interaction source and no indication, so tapping shows no ripple.
        // Padding after `clickable` keeps the whole square as the touch area while shrinking the
        // drawn icon.
        Image(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .size(dimensionResource(R.dimen.title_height))
                .clickable(MutableInteractionSource(), null) { leftClick() }
                .padding(10.dp),
            painter = painterResource(id = leftIcon),
            contentDescription = "back"
        )

        // Centred by the parent box's `contentAlignment`, whatever the widths of the side slots.
        Text(text =  title,
            modifier = Modifier,
            color = colorResource(id = R.color.color_text_h1),
            fontSize = 32.sp,
            fontWeight = FontWeight.Bold
        )
        // A square slot at the end for optional content; `CommonTitleView` passes an empty slot
        // and an empty click, so the slot shows nothing.
        Box(
            modifier = Modifier
                .size(dimensionResource(id = R.dimen.title_height))
                .align(Alignment.CenterEnd)
                .wrapContentWidth(Alignment.CenterHorizontally)
                .wrapContentHeight(Alignment.CenterVertically)
                .clickable { rightClick() }
            , contentAlignment = Alignment.TopStart
        ) {
            right()
        }
    }
}

@Composable
fun CoverView(modifier: Modifier, alpha: Float = 0.7f, content: @Composable () -> Unit) {
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        content()
        Spacer(modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = alpha)))
    }
}

@Composable
private fun CommonTitleView(title: String, back: () -> Unit,  content: @Composable () -> Unit){
    Column (Modifier.fillMaxSize()){
        MyTitle(
            title = title,
            leftClick = back,
            rightClick = {},
            right = {},
        )
        Box(modifier = Modifier.weight(1f)) {
            content()
        }

    }
}

@Composable
internal fun BottomLine(content: @Composable () -> Unit = {}) {
    Row (verticalAlignment = Alignment.CenterVertically) {
        Spacer(modifier = Modifier
            .height(1.dp)
            .weight(1f)
            .background(CookBookDefaults.gray_1))

        //文字
        content()


        Spacer(modifier = Modifier
            .height(1.dp)
            .weight(1f)
            .background(CookBookDefaults.gray_1))
    }
}

@Composable
fun TextBottomLine(modifier: Modifier = Modifier, text: String = "我是有底线的"){
    BottomLine {
        Text(text = text,
            modifier = modifier,
            color = CookBookDefaults.txt999999,
            fontSize = 11.sp, fontWeight = FontWeight.Light
        )
    }
}

@Composable
internal fun CookBookTitle(text: String) {
    Text(text = text,
        modifier = Modifier
            .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp, bottomEnd = 16.dp, bottomStart = 0.dp))
            .background(colorResource(id = R.color.color_red_app))
            .padding(horizontal = 12.dp, vertical = 6.dp),
        color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold )
}

@Composable
private fun CalorieView(calorie: Int) {
    Image(
        painter = painterResource(id = R.drawable.mode_energy_conservation_sel),
        contentDescription = null,
        modifier = Modifier.size(20.dp),
        contentScale = ContentScale.Crop
    )
    Spacer(modifier = Modifier.width(4.dp))
    Text(
        text = "${calorie}Kcal",
        color = CookBookDefaults.txt999999,
        fontSize = 12.sp,
    )
}

@Composable
private fun CookBookListHeader() {
    // Opens the grid; TopWithFooter already puts the gap before it.
    Spacer(modifier = Modifier.fillMaxWidth())
}

@Composable
private fun CookBookListFooter() {
    // Indents the text inside the end line by 8dp on each side.
    TextBottomLine(Modifier.padding(horizontal = 8.dp))
}

@Composable
private fun CommonGridItem(desc: CookBookDescVo) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Image(
                painter = painterResource(desc.icon),
                contentDescription = null,
                modifier = Modifier
                    .size(20.dp)
                    .clip(CookBookDefaults.itemShape),
                contentScale = ContentScale.Crop
            )
            Spacer(modifier = Modifier.width(4.dp))
            Text(text = desc.title, color = CookBookDefaults.txt333333, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(modifier = Modifier.height(4.dp))
        Text(text = desc.desc, style = CookBookDefaults.normalTextStyle)
    }
}

// One material: name on the left, quantity on the right
@Composable
private fun CommonFoodItem(item: FoodMaterial) {
    // Two cells of at least 100dp each: the name is right-aligned on a darker gray and the
    // quantity is left-aligned on a lighter one, so the two texts meet at the join.
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = item.name,
            modifier = Modifier
                .background(CookBookDefaults.gray_2)
                .widthIn(min = 100.dp)
                .padding(horizontal = 8.dp, vertical = 8.dp),
            style = CookBookDefaults.normalTextStyle666.copy(textAlign = TextAlign.End)
        )
        Text(
            text = item.quantity,
            modifier = Modifier
                .background(CookBookDefaults.gray_1)
                .widthIn(min = 100.dp)
                .padding(horizontal = 8.dp, vertical = 8.dp),
            style = CookBookDefaults.normalTextStyle666
        )
    }
}

/**
 * The desc carries its own step number; an empty desc shows only the picture.
 */
@Composable
private fun StepItem(index: Int, stepVo: StepVo) {
    // Only index 0 draws the "烹饪步骤" heading, so the title appears once above the first step.
    Column(Modifier.fillMaxWidth()) {
        if (index == 0) {
            CookBookTitle("烹饪步骤")
            Spacer(modifier = Modifier.height(16.dp))
        }
        // Empty descriptions skip both the text and its 8dp gap, leaving the picture alone.
        if (stepVo.desc.isNotEmpty()) {
            Text(text = stepVo.desc, style = CookBookDefaults.normalTextStyle666)
            Spacer(modifier = Modifier.height(8.dp))
        }
        Image(
            painter = painterResource(stepVo.icon),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .clip(CookBookDefaults.itemShape),
            contentScale = ContentScale.Crop
        )
    }
}

@Composable
private fun FoodMaterialItem() {
    // Shows every entry of `FoodMaterial.LIST` in a clipped column, unlike the detail page, which
    // shows four random entries in a row.
    Column(Modifier.fillMaxWidth().padding(vertical = 16.dp)) {
        CookBookTitle("食材配料")
        Spacer(modifier = Modifier.height(16.dp))
        Column(Modifier.clip(CookBookDefaults.itemShape)) {
            FoodMaterial.LIST.forEach { CommonFoodItem(it) }
        }
    }
}

@Composable
private fun BuyFoodMaterialItem() {
    Column(Modifier.fillMaxWidth().padding(vertical = 16.dp)) {
        CookBookTitle("购买食材")
        Spacer(modifier = Modifier.height(16.dp))
        // Uses the same picture and size rules as the detail page's bottom image.
        Image(
            modifier = Modifier
                .heightIn(max = 100.dp)
                .aspectRatio(16f / 9f)
                .clip(CookBookDefaults.itemShape),
            contentScale = ContentScale.Crop,
            painter = painterResource(R.drawable.cookbook_02),
            contentDescription = null
        )
    }
}

@Composable
private fun SuggestBuyItem(suggestList: List<CookBookVo>, onCookBookSelected: (CookBookVo) -> Unit) {
    // Tapping a card passes its cook book up; in the activity that adds it to the model's history
    // and pushes a new detail page.
    Column(Modifier.fillMaxWidth().padding(vertical = 16.dp)) {
        CookBookTitle("推荐菜谱")
        Spacer(modifier = Modifier.height(16.dp))
        LazyRow(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // Ids are unique in the catalogue, so they serve as keys.
            items(suggestList, key = { it.id }) { cookBook ->
                // A row gives no width bound, so each card gets a fixed one.
                Box(Modifier.width(120.dp)) {
                    CookBookItem(cookBook, ratio = 1f) { onCookBookSelected.invoke(cookBook) }
                }
            }
        }
    }
}

@Composable
private fun CommonDosingLayout() {
    // Shows the full ingredient block with a padded, scrolling layout, followed by the end line
    // with its default text.
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp)
    ) {
        FoodMaterialItem()
        Spacer(modifier = Modifier.height(16.dp))
        TextBottomLine()
    }
}
