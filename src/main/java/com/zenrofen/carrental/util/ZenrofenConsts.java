/*
 * Holds the app's shared string constants: a contact phone string, notification action values,
 * keys paired for pickup and return, and titles and page addresses for rule and policy pages.
 */
package com.zenrofen.carrental.util;

public class ZenrofenConsts {
    public static final String _Zenrofen_Phone = "4000000000";
    /**
     * _Action_Signout is the action that CoreHandler.exitLogin sends with the login notification
     * type.
     */
    public static final String _Action_Success = "success";
    public static final String _Action_Fail = "fail";
    public static final String _Action_Signout = "signout";
    public static final String _Action_Login = "login";

    /**
     * The keys come in get and return pairs for city, store and time.
     */
    public static final String _KEY_GetCity = "getcity";
    public static final String _KEY_ReturnCity = "returncity";

    public static final String _KEY_GetStore = "getstore";
    public static final String _KEY_ReturnStore = "returnstore";

    public static final String _KEY_GetTime = "gettime";
    public static final String _KEY_ReturnTime = "returntime";

    /**
     * There are seven titles, each with an _URL_ constant of the same suffix.
     */
    public static final String _TXT_FreeRule = "顺风车规则";
    public static final String _TXT_UserRule = "用户协议及隐私政策";
    public static final String _TXT_WelfareRule = "公益用车说明";
    public static final String _TXT_GetCarRule = "取车须知";
    public static final String _TXT_OrderRule = "预订条款";
    public static final String _TXT_MemberRule = "会员章程";
    public static final String _TXT_InvoiceRule = "开票规则";

    /**
     * All seven addresses use one host and path and differ only in their query parameters.
     */
    public static final String _URL_FreeRule = "http://wx.rental.example/index.php?m=zuche&f=rule&id=3";
    public static final String _URL_WelfareRule = "http://wx.rental.example/index.php?m=zuche&f=rule&id=7";
    public static final String _URL_UserRule = "http://wx.rental.example/index.php?m=zuche&f=privacy&publick=tyapp";
    public static final String _URL_OrderRule = "http://wx.rental.example/index.php?m=carorder&f=bookterms&publick=tyapp";
    public static final String _URL_GetCarRule = "http://wx.rental.example/index.php?m=carorder&f=booknotice&publick=tyapp";
    public static final String _URL_MemberRule = "http://wx.rental.example/index.php?m=member&f=notify&publick=tyapp";
    public static final String _URL_InvoiceRule = "http://wx.rental.example/index.php?m=member&f=invoicerule&publick=tyapp";
}
