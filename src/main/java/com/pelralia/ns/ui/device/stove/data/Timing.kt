/*
 * Holds two timing blocks. It can parse a Timing from JSON with the shared Gson instance.
 */
package com.pelralia.ns.ui.device.stove.data

data class Timing(
        val time1:TimingBlock = TimingBlock(),

        val time2:TimingBlock = TimingBlock()
        ) {



    companion object{

        /**
         * Any exception or error thrown during parsing yields null instead of being thrown on.
         */
        fun fromJson(json:String): Timing?  {
            return try {
                gson.fromJson(json,Timing::class.java)
            }catch (e:Throwable){
                null
            }

        }

    }



}
