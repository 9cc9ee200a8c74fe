/*
 * Plain holder of a version string and a resource address; both fields start null.
 */
package com.melnoto.netcontrol.VirtualResource;

public class QhVirtualResource
{
    /*
    * 版本号
    * */
    public String version;
    /*
    * 资源地址
    * */
    public String res;

}
