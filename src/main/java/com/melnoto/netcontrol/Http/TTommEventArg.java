/*
 * Event argument that records the object it was built from and returns it again through GetSource.
 */
package com.melnoto.netcontrol.Http;

import java.util.EventObject;

/**
 * 说明：事件参数类
 */
public class TTommEventArg extends EventObject {

    protected Object FObject = null;
    
    public TTommEventArg(Object source) {
        super(source);
        FObject = source;
    }
    
    public Object GetSource(){
    	return FObject;
    }

}
