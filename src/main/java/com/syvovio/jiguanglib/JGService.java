/*
 * Empty subclass of the JPush common service; adds no behaviour.
 */
package com.syvovio.jiguanglib;

import cn.jpush.android.service.JCommonService;

public class JGService extends JCommonService {
}
