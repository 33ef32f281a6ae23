/*
 * Application base that prepares process-wide static state when the app starts. It records the
 * files directory path, creates the shared PreferenceProvider, builds the emoticon key tables and
 * initializes Smack for Android. Subclasses supply server names, ports and upload URLs through
 * abstract getters. initImPreference, which onCreate does not call, later copies those values into
 * the provider. Other classes read the static fields directly, for example
 * BaseApplication.im_preferenceProvider in the chat screen.
 */
package com.dordatix.chatxmpp;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.dordatix.chatxmpp.bean.User;
import com.dordatix.chatxmpp.util.GetItemId;
import com.dordatix.chatxmpp.util.Logger;
import com.dordatix.chatxmpp.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.packet.Message;

public abstract class BaseApplication extends Application {

    /**
     * Created in onCreate; initImPreference creates it again only if it is still null.
     */
    public static PreferenceProvider im_preferenceProvider;
    public static String FILE_PATH;

    /**
     * Every emoticon key in display order: 63 "[zemN]" keys followed by 58 "[zemoji_eNN]" keys,
     * 121 in all.
     */
    public static List<String> mEmoticons = new ArrayList<String>();
    /**
     * Maps each emoticon key to the drawable resource id resolved by name in initImEmotion.
     */
    public static Map<String, Integer> mEmoticonsId = new HashMap<String, Integer>();

    /**
     * The same keys as mEmoticons, split into the zem set here and the zemoji set below.
     */
    public static List<String> mEmoticons_Zem = new ArrayList<String>();
    public static List<String> mEmoticons_Zemoji = new ArrayList<String>();

    public static HashMap<String, Message> msgCache = new HashMap<String, Message>();

    /**
     * The provider and the emoticon tables are filled before Smack is initialized, so they are
     * ready as soon as onCreate returns.
     */
    @Override
    public void onCreate() {

        super.onCreate();
        FILE_PATH = getFilesDir().getPath();

        im_preferenceProvider = new PreferenceProvider(getApplicationContext());

        initImEmotion();

        initXmppPre();
    }



    public void initXmppPre() {
        SmackAndroid.init(getApplicationContext());
    }


    public abstract String getXmppServiceIp();

    public abstract String getXmppServiceName();

    public abstract String getXmppServicePort();

    public abstract String getUploadServiceIp();

    public abstract String getUploadFileServiceIp();

    public abstract String getUPLOAD_FILE_URL();

    public abstract String getGroupChatUrl();

    public abstract String getUPLOAD_ATTACH_URL();

    public abstract String getAppName();

    public abstract String getAppPackageName();

    public abstract String getCpnCode();

    /**
     * 根据uid获取User对象
     *
     * @param uid
     */
    public abstract User getContactByUid(String uid);

    /**
     * For each setting, the subclass value is written only when it is non-empty and differs from
     * the stored one. The else branch logs an error in both remaining cases, so the log also
     * appears when the value is already stored unchanged.
     */
    public void initImPreference() {
        if (im_preferenceProvider == null) {
            im_preferenceProvider = new PreferenceProvider(getApplicationContext());
        }

        if (!StringUtil.isNullOrEmpty(getAppName()) && !getAppName().equals(im_preferenceProvider.getAppName())) {
            im_preferenceProvider.setAppName(getAppName());
        } else {
            Logger.e("BaseApplication", "没设置appname");
        }

        if (!StringUtil.isNullOrEmpty(getAppPackageName()) && !getAppPackageName().equals(im_preferenceProvider.getAppPackageName())) {
            im_preferenceProvider.setAppPackageName(getAppPackageName());
        } else {
            Logger.e("BaseApplication", "没设置appname");
        }


        if (!StringUtil.isNullOrEmpty(getXmppServiceIp()) && !getXmppServiceIp().equals(im_preferenceProvider.getXmpphost())) {
            im_preferenceProvider.setXmpphost(getXmppServiceIp());
        } else {
            Logger.e("BaseApplication", "没设置XmppServiceIp");
        }

        if (!StringUtil.isNullOrEmpty(getXmppServicePort()) && !getXmppServicePort().equals(im_preferenceProvider.getXmppport())) {
            im_preferenceProvider.setXmppport(getXmppServicePort());
        } else {
            Logger.e("BaseApplication", "没设置XmppServicePort");
        }

        // The raw service name is compared, but the stored suffix gets an "@" prefix, so
        // "chat.example" is saved as "@chat.example".
        if (!StringUtil.isNullOrEmpty(getXmppServiceName())
                && !getXmppServiceName().equals(im_preferenceProvider.getXmppSuffix())) {
            im_preferenceProvider.setXmppSuffix("@" + getXmppServiceName());
        } else {
            Logger.e("BaseApplication", "没设置XmppServiceName");
        }

        if (!StringUtil.isNullOrEmpty(getUPLOAD_ATTACH_URL()) && !getUPLOAD_ATTACH_URL().equals(im_preferenceProvider.getUPLOAD_ATTACH_URL())) {
            im_preferenceProvider.setUPLOAD_ATTACH_URL(getUPLOAD_ATTACH_URL());
        } else {
            Logger.e("BaseApplication", "没设置AttachPathUrl");
        }

        if (!StringUtil.isNullOrEmpty(getUPLOAD_FILE_URL()) && !getUPLOAD_FILE_URL().equals(im_preferenceProvider.getUPLOAD_FILE_URL())) {
            im_preferenceProvider.setUPLOAD_FILE_URL(getUPLOAD_FILE_URL());
        } else {
            Logger.e("BaseApplication", "没设置FILEPathUrl");
        }

        if (!StringUtil.isNullOrEmpty(getUploadServiceIp()) && !getUploadServiceIp().equals(im_preferenceProvider.getUPLOADSERVER_IP())) {
            im_preferenceProvider.setUPLOADSERVER_IP(getUploadServiceIp());
        } else {
            Logger.e("BaseApplication", "没设置UploadServiceIp");
        }

        if (!StringUtil.isNullOrEmpty(getUploadFileServiceIp()) && !getUploadFileServiceIp().equals(im_preferenceProvider.getUPLOADSERVER_FILE_IP())) {
            im_preferenceProvider.setUPLOADSERVER_FILE_IP(getUploadFileServiceIp());
        } else {
            Logger.e("BaseApplication", "没设置UploadFIleServiceIp");
        }

        if (!StringUtil.isNullOrEmpty(getGroupChatUrl()) && !getGroupChatUrl().equals(im_preferenceProvider.getGroupChatUrl())) {
            im_preferenceProvider.setGroupChatUrl(getGroupChatUrl());
        } else {
            Logger.e("BaseApplication", "没设置GroupChatUrl");
        }

    }

    /**
     * Each call appends all 121 keys to the three lists again, while the map only overwrites
     * existing entries.
     */
    public void initImEmotion() {
        for (int i = 1; i < 64; i++) {
            String key = "[zem" + i + "]";
            int resid = GetItemId.getDrawableResIDByName(getApplicationContext(), "zem" + i);
            mEmoticons.add(key);
            mEmoticons_Zem.add(key);
            mEmoticonsId.put(key, resid);
        }

        // Single-digit numbers are zero-padded so key and drawable name match: i=5 gives
        // "[zemoji_e05]" and drawable "zemoji_e05", while i=12 gives "[zemoji_e12]".
        for (int i = 1; i < 59; i++) {
            String key;
            int resid;
            if (i < 10) {
                key = "[zemoji_e0" + i + "]";
                resid = GetItemId.getDrawableResIDByName(getApplicationContext(), "zemoji_e0" + i);
            } else {
                key = "[zemoji_e" + i + "]";
                resid = GetItemId.getDrawableResIDByName(getApplicationContext(), "zemoji_e" + i);
            }
            mEmoticons.add(key);
            mEmoticons_Zemoji.add(key);
            mEmoticonsId.put(key, resid);
        }
    }

    /**
     * Static so any screen can show a long-duration toast with its own context, as
     * MultiChatActivity does for failed-message notices.
     */
    public static void show_toast(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.show();
    }
}
