package com.melnoto.netcontrol.Http;

import java.util.EventListener;
import java.util.EventObject;

/**
 * 说明：定义事件模型的接口
 */
public interface ITommEvent extends EventListener {

	/**
	 * 执行事件
	 *
	 * @param sender    事件发生者
	 * @param eventArgs 事件参数对象
	 */
	public void OnGetEvent(Object sender, EventObject eventArgs);

	/**
	 * 获取事件参数类型
	 */
	public String GetEventArgType();
}
