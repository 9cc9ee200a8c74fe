/*
 * Format checks by regular expression. String.matches must match the whole string, so leading or
 * trailing spaces fail, and null returns false.
 */
package com.melnoto.verifyutils;

/***
 * 输入校验类
 */
public class QhValidateUtils
{
    /***
     * 大陆手机号: 1开头, 第二位3-9, 共11位数字
     */
    public static boolean isMobilePhone(String phone)
    {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /***
     * 是否全为数字(不能为空)
     */
    public static boolean isNumeric(String str)
    {
        return str != null && str.matches("[0-9]+");
    }
}
