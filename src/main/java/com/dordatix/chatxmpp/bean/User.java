package com.dordatix.chatxmpp.bean;

/**
 * 联系人（BaseApplication.getContactByUid 的返回类型）。
 */
public class User {

}
