/*
 * Plain holder for a domain name, its regex strings and its virtual resources; both lists start
 * empty and Name starts null.
 */
package com.melnoto.netcontrol.VirtualResource;

import java.util.ArrayList;
import java.util.List;

public class QhVirtualDomain
{
    //域名
    public String Name;
    //正则表达式列表
    public List<String> Regex = new ArrayList<>();
    //域对应的虚资源列表
    public List<QhVirtualResource> Items = new ArrayList<>();
}
