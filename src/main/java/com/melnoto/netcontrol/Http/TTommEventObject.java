/*
 * Holds ITommEvent listeners and, on FireEvent, synchronously calls each one whose GetEventArgType
 * equals the argument's simple class name ignoring case, in insertion order, passing this object
 * as sender.
 */
package com.melnoto.netcontrol.Http;

import java.util.Enumeration;
import java.util.EventObject;
import java.util.Vector;

/**
 * 说明：定义事件服务对象
 */
public class TTommEventObject {
	
	/**
	 * Duplicates are kept, so a listener added twice runs twice; RemoveTommEventListener drops
	 * only the first copy.
	 */
	protected Vector<ITommEvent> FEventList=null;
	
	public TTommEventObject(){
		FEventList=new Vector<ITommEvent>();
	}
	
	/**
	 * 给组件添加监听实例
	 * @param event 监听事件实例
	 */
	public void AddTommEventListener(ITommEvent event){
		FEventList.add(event);
	}
	
	/**
	 * 触发监听器事件
	 * @param eventArgs 事件参数实例
	 */
	public void FireEvent(EventObject eventArgs){
		
		Enumeration<ITommEvent> enu=FEventList.elements();
		while(enu.hasMoreElements()){
			ITommEvent event=enu.nextElement();
			
			// 只通知参数类型名匹配的监听器
			if(event.GetEventArgType().equalsIgnoreCase(eventArgs.getClass().getSimpleName())){
				event.OnGetEvent(this, eventArgs);
			}
		}
		
	}
	
	/**
	 * 移除组件中事件监听实例
	 * @param event 监听实例
	 */
	public void RemoveTommEventListener(ITommEvent event){
		FEventList.remove(event);
	}
	
}
