/*
 * Holds a fixed recipe catalogue as an embedded JSON string and turns it into a shared list of
 * plain records on first use. The companion parses the text with one Gson instance into
 * CookBookResp items. Gson matches keys to properties by name, so the key order in the text does
 * not matter. Parsing happens once, because the lazy LIST caches its result and every later read
 * returns that same list.
 */
package com.pelralia.ns.ui.cookmenu

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Each field takes one key of a catalogue object. CookBookVo turns type into a MenuType, while
 * level is carried only by this record.
 */
data class CookBookResp(
    val id: Int,
    val name: String,
    val type: Int,
    val level: Int,
) {
    /**
     * Companion members are initialised in declaration order, so gson is still unset while LIST's
     * delegate is created. This works only because LIST is lazy and is not read until the
     * companion is fully built. An eager LIST would call fromJson on a null gson and fail during
     * class initialisation.
     */
    companion object {
        /**
         * The anonymous TypeToken subclass keeps the element type List<CookBookResp> at runtime,
         * which a plain class literal would lose to erasure. The result has 23 entries with ids 1
         * to 23, type from 1 to 5 and level from 1 to 4, taken straight from the text with no
         * check on ids or ranges.
         */
        val LIST by lazy { gson.fromJson<List<CookBookResp>>(JSON, object : TypeToken<List<CookBookResp>>() {}.type) }

        /**
         * This single parser is used only by the one parse in LIST.
         */
        private val gson = Gson()

        // Built-in recipe catalogue, parsed leniently by Gson (unquoted keys)
        private val JSON by lazy {
            """
                [
                    {
                        id:1,
                        name:"黄油芝士大虾",
                        level:1,
                        type:1
                    }, 
                    {
                        id:2,
                        name:"明太子焗扇贝",
                        level:1,
                        type:1
                    },
                     {
                        id:3,
                        name:"川味烤鱼",
                        level:1,
                        type:1
                    },
                     {
                        id:4,
                        name:"鲜虾饼",
                        level:1,
                        type:1
                    },
                     {
                        id:5,
                        name:"烤番茄/蔬菜",
                        level:3,
                        type:1
                    },
                     {
                        id:6,
                        name:"京葱烧鸟串",
                        level:2,
                        type:1
                    },
                     {
                        id:7,
                        name:"客家酿豆腐",
                        level:2,
                        type:1
                    },
                     {
                        id:8,
                        name:"烤羊排",
                        level:2,
                        type:1
                    },
                     {
                        id:9,
                        name:"黄油酱烤杏鲍菇",
                        level:3,
                        type:1
                    },
                    {
                        id:10,
                        name:"蒜香骨",
                        level:2,
                        type:2
                    },
                    {
                        id:11,
                        name:"明太子西葫芦/山药",
                        level:3,
                        type:2
                    },
                    {
                        id:12,
                        name:"焦糖烤菠萝片",
                        level:3,
                        type:2
                    },
                    {
                        id:13,
                        name:"日式海鲜咖喱（炖）",
                        level:1,
                        type:3
                    },
                    {
                        id:14,
                        name:"西班牙海鲜饭",
                        level:1,
                        type:3
                    },
                    {
                        id:15,
                        name:"红烩牛肉",
                        level:2,
                        type:3
                    },
                    {
                        id:16,
                        name:"奶油炖蔬菜",
                        level:3,
                        type:3
                    },
                    {
                        id:17,
                        name:"酒蒸蛤蜊（蒸）",
                        level:1,
                        type:4
                    },
                    {
                        id:18,
                        name:"烤生蚝",
                        level:1,
                        type:4
                    },
                    {
                        id:19,
                        name:"铜锣烧",
                        level:4,
                        type:5
                    },
                    {
                        id:20,
                        name:"Mini巴斯克",
                        level:4,
                        type:5
                    },
                    {
                        id:21,
                        name:"奶油布丁烤吐司",
                        level:4,
                        type:5
                    },
                    {
                        id:22,
                        name:"蛋挞",
                        level:4,
                        type:5
                    },
                    {
                        id:23,
                        name:"焗芝士红薯泥",
                        level:4,
                        type:5
                    }
                ]    
            """.trimIndent()
        }
    }
}
