/*
 * Builds the device settings screens in Compose, each wrapped in CommonPage. DeviceMore is the
 * menu page. It holds its own deleteDialog flag and uses it to slide a confirmation sheet up from
 * the bottom, and it reports every user choice through the callbacks it receives. DeviceName keeps
 * an editable copy of the name and hands it back through onTextChanged. DeviceInfo shows two
 * read-only rows. DeviceOTA picks the upgrade layout from the OTAPageState subtype. The private
 * Defaults object supplies the shared row height and corner shapes, so the menu, editor and
 * upgrade button keep the same look.
 */
package com.pelralia.ns.compose.ui.device

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.animateIntAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layout
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pelralia.ns.R
import com.pelralia.ns.compose.component.CommonPage
import com.pelralia.ns.compose.component.xplBorder
import com.pelralia.ns.compose.theme.app_red_90d
import com.pelralia.ns.compose.theme.app_textColor_333333
import com.pelralia.ns.compose.theme.app_textColor_666666
import com.pelralia.ns.compose.theme.app_textColor_999999
import com.pelralia.ns.compose.ui.device.vo.DeviceStateVo
import com.pelralia.ns.compose.ui.device.vo.OTAPageState
import kotlin.math.roundToInt

/**
 * Renders the menu groups over the page content and places the delete confirmation sheet in the
 * same Box, aligned to the bottom edge. The sheet is always composed; only its vertical offset
 * changes with deleteDialog. Only the confirm path calls onDeleteAction, and both buttons close
 * the sheet.
 */
@Composable
fun DeviceMore(
    state: DeviceStateVo,
    paddingValues: PaddingValues,
    onBack: () -> Unit,
    onDeviceNameAction: () -> Unit,
    onDeviceInfoAction: () -> Unit,
    onDeviceOTAAction: () -> Unit,
    onDeviceHelpAction: () -> Unit,
    onDeleteAction: () -> Unit
) {
    // Local UI state only; remember keeps it across recompositions but not beyond this composable,
    // so the sheet starts hidden each time the page enters composition.
    var deleteDialog by remember { mutableStateOf(false) }

    Box(Modifier.fillMaxSize()) {
        CommonPage(title = "更多设置", values = paddingValues, onEnd = {}, onBack = onBack, end = {}) {
            Column(
                Modifier
                    .fillMaxSize()
                    .padding(16.dp)
            ) {
                // A hairline separator lambda, reused between rows inside a card so each card
                // draws its own dividers and none appears after the last row.
                val divider: @Composable () -> Unit = {
                    Spacer(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(0.5.dp)
                            .background(color = app_textColor_999999.copy(alpha = 0.5f))
                    )
                }
                // Shadow is applied before clip so the shadow is drawn outside the rounded
                // ItemShape while the white background and row ripples stay inside it.
                Column(
                    Modifier
                        .fillMaxWidth()
                        .shadow(4.dp, Defaults.ItemShape)
                        .clip(Defaults.ItemShape)
                        .background(Color.White)
                ) {
                    DeviceMoreItem(
                        text = "设备名称",
                        onClick = onDeviceNameAction
                    )
                    divider()
                    DeviceMoreItem(
                        text = "设备信息",
                        onClick = onDeviceInfoAction
                    )
                    // The when must cover every OTAPageState subtype used here. Upgrade and
                    // Upgrading both produce the red hint, so the hint stays visible while an
                    // upgrade runs and disappears only in the Latest state.
                    divider()
                    //判断是否有新版本
                    val extra1 = when (state.otaInfo) {
                        is OTAPageState.Latest ->
                            ""
                        is OTAPageState.Upgrade,
                        is OTAPageState.Upgrading ->
                            "发现新版本"
                    }

                    DeviceMoreItem(
                        text = "固件升级",
                        extra = extra1,
                        onClick = onDeviceOTAAction
                    )
                }
                Spacer(modifier = Modifier.height(16.dp))
                Column(
                    Modifier
                        .fillMaxWidth()
                        .shadow(4.dp, Defaults.ItemShape)
                        .clip(Defaults.ItemShape)
                        .background(Color.White)
                ) {
                    DeviceMoreItem(
                        text = "使用帮助",
                        onClick = onDeviceHelpAction
                    )
                }
                Spacer(modifier = Modifier.height(16.dp))
                // The delete button does not delete anything directly. It only raises
                // deleteDialog, so the sheet below must be confirmed before onDeleteAction runs.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(Defaults.ItemHeight)
                        .shadow(4.dp, Defaults.ItemShape24)
                        .clip(Defaults.ItemShape24)
                        .background(Color.White)
                        .clickable {
                            deleteDialog = true
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "删除设备",
                        textAlign = TextAlign.Center,
                        fontWeight = FontWeight(500)
                    )
                }
            }
        }

        // Fraction of the sheet's own measured height to push it down by. It animates between 0
        // (shown) and 1 (off-screen below).
        val oy = animateFloatAsState(targetValue = if (deleteDialog){0f}else  {1f})
        // The custom layout reports the sheet's full measured size but places it shifted down by
        // height times oy. For example, with a 200 px tall sheet and oy at 0.5 mid-animation, it
        // is placed 100 px down. At oy = 1 it sits entirely below the bottom-aligned slot and out
        // of view.
        Column(modifier = Modifier
            .fillMaxWidth()
            .align(Alignment.BottomCenter)
            .layout { measurable, constraints ->
                val placeable = measurable.measure(constraints)
                layout(placeable.width, placeable.height) {
                    placeable.place(0, (placeable.height * oy.value).roundToInt())
                }
            }
        ){
            // The callback receives true from the confirm button and false from the cancel button.
            // deleteDialog is reset in both cases after the optional delete, which starts the
            // slide back down.
            ConfirmDeleteBottomDialog {
                if(it){
                    onDeleteAction()
                }
                deleteDialog = false
            }
        }
    }
}

/**
 * Emits two siblings with no wrapper of its own: the rounded message-and-confirm card and a
 * separate cancel card. They stack vertically only because the caller places this inside a Column.
 */
@Composable
private fun  ConfirmDeleteBottomDialog(clickCallback: (deleteConfirm:Boolean) -> Unit){

    // Padding is applied first so the 10 dp gap surrounds the shadowed card rather than sitting
    // inside it.
    Column (modifier = Modifier
        .padding(10.dp)
        .shadow(4.dp, Defaults.dialogShape)
        .background(color = Color(0xFCFCFCFC))
        .clip(Defaults.dialogShape)
        , horizontalAlignment = Alignment.CenterHorizontally ,
        verticalArrangement = Arrangement.Center){
        Box(modifier = Modifier
            .fillMaxWidth()
            .height(58.dp), contentAlignment = Alignment.Center ){
            Text(
                text = "删除后将不可通过App控制设备，确认删除？",
                color = app_textColor_666666,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
                style = TextStyle(textAlign = TextAlign.Center)
            )
        }
        Spacer(modifier = Modifier
            .fillMaxWidth()
            .background(color = app_textColor_999999.copy(alpha = 0.5f))
            .height(0.5.dp))
        // Confirm row: reports true to the caller, which then runs the delete action and hides the
        // sheet.
        Box(modifier = Modifier
            .fillMaxWidth()
            .height(58.dp)
            .clickable {
                clickCallback(true)
            }, contentAlignment = Alignment.Center ){
            Text(
                text = "确认删除",
                color = colorResource(id = R.color.color_red_app_80),
                fontSize = 20.sp,
                textAlign = TextAlign.Center,
                style = TextStyle(textAlign = TextAlign.Center)
            )
        }
    }

    // Cancel is its own rounded card below the confirm card and reports false, so the caller only
    // hides the sheet.
    Box(Modifier
        .padding(10.dp)
        .fillMaxWidth()
        .height(58.dp)
        .shadow(4.dp, Defaults.dialogShape)
        .background(color = Color.White)
        .clip(Defaults.dialogShape)
        .clickable {
            clickCallback(false)
        }, contentAlignment = Alignment.Center,) {
        Text(
            text = "取消",
            color = app_textColor_666666,
            fontSize = 20.sp,
            textAlign = TextAlign.Center,
            style = TextStyle(textAlign = TextAlign.Center)
        )
    }

}


/**
 * One tappable row of fixed ItemHeight: a label on the left, an optional red hint, then a trailing
 * arrow. The whole row, padding included, is the click target.
 */
@Composable
private fun DeviceMoreItem(
    text: String,
    extra: String = "",
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(Defaults.ItemHeight)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = text,
            fontSize = 16.sp,
            fontWeight = FontWeight(500),
            color = app_textColor_333333
        )
        // weight(1F) makes the hint take all the space left between the label and the arrow, and
        // TextAlign.End pushes its text toward the arrow. With the default empty extra, the slot
        // stays empty but still keeps the arrow at the far end.
        Text(
            text = extra,
            color = colorResource(id = R.color.color_red_app_80),
            textAlign = TextAlign.End,
            fontSize = 14.sp,
            fontWeight = FontWeight(500),
            modifier = Modifier
                .weight(1F)
                .padding(horizontal = 4.dp)

        )
        Image(painterResource(id = R.drawable.icon_arrow), null)
    }
}

/**
 * Editor page for the device name. The edited value stays local, and onTextChanged receives it
 * only when CommonPage invokes onEnd; typing alone does not report anything to the caller.
 */
@Composable
fun DeviceName(
    paddingValues: PaddingValues,
    name:String,
    onBack: () -> Unit,
    onTextChanged:(String)->Unit
) {
    // remember has no key, so the name parameter only seeds the field on first composition. A
    // later change to name from the caller will not overwrite what the user has typed.
    var text by remember {
        mutableStateOf(name)
    }
    CommonPage(
        title = "设备名称",
        values = paddingValues,
        onEnd = {
            onTextChanged(text)
                 },
        onBack = onBack,
        end = {
            DeviceMoreRight()
        }
    ) {
        Box(
            Modifier
                .fillMaxWidth()
                .padding(16.dp)
                .shadow(4.dp, Defaults.ItemShape)
                .clip(Defaults.ItemShape)
                .background(Color.White, Defaults.ItemShape),
            contentAlignment = Alignment.TopStart

        ) {
            // Container and indicator colors are transparent so the surrounding rounded white Box
            // provides the visible field shape instead of the TextField's default filled style
            // with an underline.
            val colors = TextFieldDefaults.colors(
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
                cursorColor = colorResource(id = R.color.color_red_app_80),
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                focusedPlaceholderColor = app_textColor_999999,
                unfocusedPlaceholderColor = app_textColor_999999
            )

            TextField(
                value = text,
                onValueChange = {
                    text = it
                },
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(color = app_textColor_333333, fontSize = 18.sp, fontWeight = FontWeight(500)),
                placeholder = {},
                trailingIcon = {
                    // clears the entered name
                    if (text.isNotEmpty()) {
                        // The clear control is shown only while text is non-empty, and tapping it
                        // empties the local text without calling onTextChanged.
                        Text(
                            text = "✕",
                            modifier = Modifier.clickable { text = "" }
                        )
                    }
                },
                maxLines = 1,
                colors = colors
            )
        }
    }
}

/**
 * Pill-shaped label passed as the end slot of the name page. Its first padding is outer spacing,
 * clip and background form the red pill, and the second padding is the inner spacing around the
 * text.
 */
@Composable
private fun DeviceMoreRight() {
    Text(
        text = "完成",
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(colorResource(id = R.color.color_red_app_80))
            .padding(horizontal = 12.dp, vertical = 6.dp),
        color = Color.White,
        fontSize = 14.sp
    )
}

/**
 * Read-only page with two key/value rows. product defaults to an empty string, so that row can
 * show a blank value while the MAC row always shows the passed value.
 */
@Composable
fun DeviceInfo(
    paddingValues: PaddingValues,
    onBack: () -> Unit,
    product: String = "",
    mac: String
) {
    CommonPage(title = "设备信息", values = paddingValues, onEnd = {}, onBack = onBack, end = {}) {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(16.dp)
                .shadow(4.dp, Defaults.ItemShape)
                .clip(Defaults.ItemShape)
                .background(Color.White)
        ) {
            DeviceInfoItem(
                key = "产品名称",
                value = product
            )
            DeviceInfoItem(
                key = "MAC地址",
                value = mac
            )

        }
    }
}

@Composable
private fun DeviceInfoItem(
    key: String,
    value: String
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The key takes the remaining width through weight, so the value text is pushed to the
        // right edge and keeps its natural width.
        Text(
            text = key,
            fontSize = 16.sp,
            fontWeight = FontWeight(500),
            color = app_textColor_333333,
            modifier = Modifier.weight(1F)
        )
        Text(
            text = value,
            fontSize = 14.sp,
            color = app_textColor_666666
        )
    }
}

/**
 * Chooses the body from the OTA state. Latest shows only the version. Upgrade shows the button
 * wired to onStartUpgrade with that same Upgrade instance. Upgrading passes progress but no click
 * handler, so no new upgrade can be started from that state.
 */
@Composable
fun DeviceOTA(otaState: OTAPageState, paddingValues: PaddingValues, onBack: () -> Unit, onStartUpgrade: (OTAPageState.Upgrade) -> Unit) {
    CommonPage(
        title = "固件升级",
        values = paddingValues,
        onEnd = {},
        onBack = onBack,
        end = {}
    ) {
        // The Box gives DeviceOTAUpgrade its BoxScope, which it needs to center the progress
        // number over the whole page.
        Box(Modifier.fillMaxSize()) {
            when(otaState) {
                is OTAPageState.Latest ->
                    DeviceOTALatest(version = otaState.version)
                is OTAPageState.Upgrade ->
                    DeviceOTAUpgrade(
                        currentVersion = otaState.curVersion,
                        todoVersion = otaState.todoVersion,
                        onStartUpgrade = { onStartUpgrade.invoke(otaState) }
                    )
                is OTAPageState.Upgrading ->
                    DeviceOTAUpgrade(
                        currentVersion = otaState.curVersion,
                        todoVersion = otaState.todoVersion,
                        count = otaState.progress
                    )
                else -> {}
            }
        }
    }
}

/**
 * Bottom padding of 128 dp shifts the centered icon and texts above the visual middle of the page.
 */
@Composable
private fun DeviceOTALatest(version: String) {
    Column(
        modifier = Modifier
            .padding(bottom = 128.dp)
            .fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(painter = painterResource(id = R.drawable.success), contentDescription = "success")
        Text(
            text = "v${version}",
            fontSize = 18.sp,
            color = app_textColor_333333,
            modifier = Modifier.padding(8.dp)
        )
        Text(
            text = "当前已是最新版",
            fontSize = 14.sp,
            color = app_textColor_666666,
            modifier = Modifier.padding(8.dp)
        )
    }
}

/**
 * Whether an upgrade is running is derived only from count being non-null: null draws the active
 * button, and any number dims the button, disables it and overlays the number.
 */
@Composable
private fun BoxScope.DeviceOTAUpgrade(
    currentVersion: String,
    todoVersion: String,
    count: Int? = null,
    onStartUpgrade: (() -> Unit)? = null) {
    val upgrading = count != null
    Column {
        // weight(1F) gives this description column all the height left over after the bottom
        // panel, which keeps the notice and button pinned to the bottom.
        Column(
            modifier = Modifier
                .weight(1F)
                .fillMaxWidth()
                .padding(16.dp)
        ) {
            Spacer(modifier = Modifier.height(16.dp))
            Row(
                verticalAlignment = Alignment.Top
            ) {
                Image(painter = painterResource(id = R.drawable.common_icon_firmware_update), contentDescription = "")
                Spacer(modifier = Modifier.width(16.dp))
                Column(
                    modifier = Modifier.weight(1F),
                    verticalArrangement = Arrangement.Center
                ) {
                    Text(
                        text = "最新版本：$todoVersion",
                        fontSize = 14.sp,
                        color = app_red_90d
                    )
                    Text(
                        text = "当前版本：$currentVersion",
                        fontSize = 14.sp,
                        color = app_textColor_666666
                    )
                }
            }
            Spacer(modifier = Modifier.height(32.dp))
            Text(
                text = "更新内容",
                fontSize = 14.sp,
                color = app_textColor_333333,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = "更新内容",
                fontSize = 14.sp,
                color = app_textColor_333333
            )
        }
        Column(
            Modifier
                .fillMaxWidth()
                .shadow(4.dp)
                .background(Color.White)
        ) {
            Text(
                text = "注意：升级预估需要5分钟，请保持设备在线状态。",
                fontSize = 12.sp,
                color = app_red_90d,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(8.dp),
                fontWeight = FontWeight(500)
            )
            // Alpha 0.5 while upgrading dims the button. clickable(enabled = !upgrading) also
            // removes the ripple and click handling in that state. onStartUpgrade is nullable, so
            // a missing handler makes the tap a no-op.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .padding(horizontal = 16.dp)
                    .alpha(if (upgrading) 0.5f else 1f)
                    .shadow(4.dp, Defaults.ItemShape24)
                    .background(app_red_90d)
                    .clip(Defaults.ItemShape24)
                    .clickable(enabled = !upgrading) {
                        if (!upgrading) {
                            onStartUpgrade?.invoke()
                        }
                    },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = if (upgrading) "升级中..." else "立即升级",
                    fontSize = 17.sp,
                    color = Color.White,
                    fontWeight = FontWeight(500)
                )
            }
            Spacer(modifier = Modifier.height(8.dp))
        }
    }

    // Drawn after the Column inside the same BoxScope, so the number is layered on top of the page
    // at its center and not placed in the column flow.
    if (count != null) {
        Text(text = count.toString(),
                fontSize = 48.sp,
                color =  app_red_90d,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.align(Alignment.Center).xplBorder()
            )

    }
}

/**
 * Page shell with an empty content block: only the title bar and back handling from CommonPage are
 * shown.
 */
@Composable
fun DeviceHelp(paddingValues: PaddingValues, onBack: () -> Unit) {
    CommonPage(
        title = "更多设置",
        values = paddingValues,
        onEnd = {},
        onBack = onBack,
        end = {}
    ) {

    }
}

/**
 * Shared sizes and shapes for this file. ItemShape rounds the menu cards and the name box,
 * ItemShape24 rounds the delete and upgrade buttons, and dialogShape rounds the confirmation
 * cards.
 */
private object Defaults {
    //item defaults
    val ItemHeight = 48.dp
    val ItemShape = RoundedCornerShape(16.dp)
    /**
     * A 24 dp radius on a 48 dp tall box, as used by the delete and upgrade buttons, gives fully
     * rounded ends.
     */
    val ItemShape24 = RoundedCornerShape(24.dp)
    //dialog defaults
    val dialogShape = RoundedCornerShape(13.dp)
}
