/*
 * Parameter holding the file path of the image to upload.
 */
package com.pelralia.ns.data.usecase.mine

import com.pelralia.ns.data.usecase.core.TokenParam

data class UploadImgParam(val path:String):TokenParam()
