/*
 * Concrete application subclass that fixes the chat and upload settings the base class asks for.
 * initImPreference in the base class copies each non-empty value into stored preferences. The
 * getters that return null make it log an error and keep whatever value was stored before.
 */
package com.dordatix.chatxmpp;

import com.dordatix.chatxmpp.bean.User;
import com.evberia.app.weibo.util.Common;

public class AppApplication extends BaseApplication {

    @Override
    public String getAppName() {
        return "xmppdemo";
    }

    @Override
    public String getAppPackageName() {
        return "com.dordatix.chatxmpp.db";
    }


    /**
     * No contact lookup is done here: every uid yields null, so any caller must handle a missing
     * User.
     */
    @Override
    public User getContactByUid(String uid) {
        return null;
    }


    @Override
    public String getXmppServiceIp() {
        return Common.XMPPHOST_DEFAULT;
    }

    @Override
    public String getXmppServicePort() {
        return "5222";
    }

    @Override
    public String getUploadServiceIp() {
        return "http://203.0.113.20:8081/SWFupload/uploadFile.do";
    }

    @Override
    public String getXmppServiceName() {
        // initImPreference stores this with a leading "@" as the account suffix, giving
        // "@chat.example".
        return "chat.example";
    }

    @Override
    public String getUPLOAD_ATTACH_URL() {
        return "http://203.0.113.20:8081/uploadfile/face/";
    }

    @Override
    public String getCpnCode() {
        return "slt";
    }


    /**
     * Null here, as in the two getters below, is treated by initImPreference as unset, so the
     * stored value is left untouched.
     */
    @Override
    public String getGroupChatUrl() {
        return null;
    }


    @Override
    public String getUploadFileServiceIp() {
        return null;
    }


    @Override
    public String getUPLOAD_FILE_URL() {
        return null;
    }

}
