/*
 * An empty subclass of JPush's JCommonService that inherits all of its behavior unchanged.
 */
package com.pelvitec.cable202111.receiver;

import cn.jpush.android.service.JCommonService;

public class OldService extends JCommonService {

}
