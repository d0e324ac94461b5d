/*
 * Subclasses the JPush library's JCommonService without adding or overriding any behavior.
 */
package com.pelralia.ns.data.module.jpush;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {

}
