/*
 * Subclasses the JPush common service without overriding any behaviour.
 */
package io.ionic.starter.js.Service;

import cn.jpush.android.service.JCommonService;

public class JyfJPushMessageService extends JCommonService {

}
