/*
 * Provides handlers with a shared set of Message.what codes for chat-screen actions and last-log
 * lookups, and adds no behaviour to Handler. Being abstract, it must be subclassed, and each
 * subclass decides in handleMessage what each code does. Two separate ranges are used: 1001 and
 * 2001 for the log codes, and a consecutive run from 100000 for chat actions.
 */
package com.zenlavio.sky.tools;

import android.os.Handler;

public abstract class GoloHandler extends Handler {
	
	/**消息上次聊天**/
	public static final int LAST_CHAT_LOG = 1001;
	
	/**消息上次消息**/
	public static final int LAST_SHARE_LOG = 2001;
	
	/**插入普通表情**/
	public static final int CHAT_INSERT_FACE = 100000;
	
	/**删除普通表情**/
	public static final int CHAT_DELETE_FACE = 100001;
	
	/**聊天界面，选择表情**/
	public static final int CHAT_SELECT_FACE = 100002;
	
	/**聊天界面，选择相册**/
	public static final int CHAT_SELECT_PICTURE = 100003;
	
	/**聊天界面，选择文件**/
	public static final int CHAT_SELECT_FILE = 100004;
	
	/**聊天界面，选择地理位置**/
	public static final int CHAT_SELECT_PLACE = 100005;
	
	/**聊天界面，加载数据**/
	public static final int CHAT_REQUEST_LOAD = 100006;
	
	/**聊天界面，新数据**/
	public static final int CHAT_NEW_MESSAGE = 100007;
	
	/**聊天界面，全数据**/
	public static final int CHAT_REQUEST_UPDATE = 100008;
	
	/**聊天界面，选择卡片**/
	public static final int CHAT_SELECT_CARD = 100009;
	
	/**聊天界面，选择远程标记**/
	public static final int CHAT_SELECT_REMOTE = 100010;
	
	/**
	 * Continues the consecutive chat run that starts at 100000. A new code can take the next free
	 * value, 100022, so that switch cases stay distinct.
	 */
	public static final int CHAT_SELECT_VIDEO = 100011;
	
	public static final int CHAT_INSERT_PIC_FACE = 100012;
	
	/**聊天界面，隐藏底部加号布局**/
	public static final int CHAT_HIDDEN_BOTTOM = 100013;

	/**聊天界面，添加自定义表情**/
	public static final int CHAT_INSERT_CUSTOM_FACE = 100014;
	
	/**聊天界面，选择快捷**/
	public static final int CHAT_SELECT_COMMON = 100015;
	
	/**聊天界面，发送快捷消息**/
	public static final int CHAT_SEND_COMMON_TEXT = 100016;
	
	/**聊天界面，回退快捷**/
	public static final int CHAT_COMMON_BACK = 100017;
	
	/**聊天界面，编辑快捷**/
	public static final int CHAT_COMMON_EDIT = 100018;
	
	/**聊天界面，发送语音文件**/
	public static final int CHAT_SELECT_TALK = 100019;
	
	/**聊天界面，发送轨迹**/
	public static final int CHAT_TRACK = 100020;
	
	/**聊天界面，选择相机**/
	public static final int CHAT_SELECT_CAMERA = 100021;
	
}
