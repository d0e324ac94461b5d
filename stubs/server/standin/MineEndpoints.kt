// Stand-in for the maker's cloud API (see CloudServer): the profile and account endpoints of the Mine screens —
// nickname, avatar upload (multipart, published on the file host), phone change checked against the SMS code sent,
// and account deletion. Written from the app's UserService and its callers.
package standin

fun CloudServer.mineEndpoints(files: FileHost) {
    val base = "/web/api/app/user"
    route("$base/update/nickName") { call ->
        val name = call.fields["nickName"].orEmpty().trim()
        if (name.isEmpty()) throw CloudServer.Failure(400, "昵称不能为空")
        call.user!!.nickName = name
        null
    }
    route("$base/upload/headImg") { call ->
        val file = multipart(call)["file"]
        if (file == null || file.second.isEmpty()) throw CloudServer.Failure(400, "请选择图片")
        val user = call.user!!
        user.headImg = files.put("/head/${user.id}/${System.currentTimeMillis()}.${file.first.substringAfterLast('.', "jpg")}", file.second)
        null
    }
    route("$base/update/phone") { call ->
        val user = call.user!!
        val phone = call.fields["phone"].orEmpty()
        if (smsCodes[phone] == null || smsCodes[phone] != call.fields["code"]) throw CloudServer.Failure(101, "验证码错误")
        if (users[phone].let { it != null && it !== user }) throw CloudServer.Failure(104, "该手机号已注册")
        smsCodes.remove(phone)
        users.remove(user.phone)
        user.phone = phone
        users[phone] = user
        null
    }
    route("$base/cancel") { call ->
        val user = call.user!!
        users.remove(user.phone)
        tokens.values.removeIf { it === user }
        null
    }
}

/** The parts of a multipart/form-data body: name to (file name, bytes). */
private fun multipart(call: CloudServer.Call): Map<String, Pair<String, ByteArray>> {
    val boundary = call.contentType.substringAfter("boundary=", "").trim('"')
    if (boundary.isEmpty()) return emptyMap()
    val text = String(call.body, Charsets.ISO_8859_1)
    return text.split("--$boundary").mapNotNull { part ->
        val head = part.substringBefore("\r\n\r\n", "")
        val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
        val fileName = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1).orEmpty()
        name to (fileName to part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
    }.toMap()
}
