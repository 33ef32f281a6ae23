/*
 * Holds the app's shared configuration: server URLs assembled at class load from a host read from
 * system properties, numeric UI codes, protocol strings, and static helpers that build query and
 * download URLs. Every endpoint constant is concatenated onto URL_SERVER or URL_ROOT, so HOST and
 * PORT feed all of them. getHttpAddress takes one of these URLs plus a parameter map and appends a
 * query string, escaping each value through encode. Two mutable flags and a shared upload-task map
 * also live here as plain static state visible to every caller.
 */
package com.evberia.app.weibo.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Common {
    //服务器地址: 系统属性 server.host, xmpp.host
    public static final String HOST = System.getProperty("server.host", "203.0.113.42");
    public static final String PORT = "8080";
    public static final String SERVICENAME = "UnicomWorkAppServer";
    public static final String URL_ROOT = "http://" + HOST + ":" + PORT + "/";
    /**
     * Adds the service-name segment; nearly every endpoint hangs off this, while the upload and
     * download helpers build on URL_ROOT directly.
     */
    public static final String URL_SERVER = URL_ROOT + SERVICENAME + "/";
    public static final String URL_WORKLIST = URL_SERVER + "subject2/getSubjectList.do";
    public static final String URL_ADDWORK = URL_SERVER + "subject2/addSubject.do";
    public static final String URL_ADDWORKPROCEE = URL_SERVER + "subject2/addSubjectProcee.do";
    public static final String URL_UPDATEWORK = URL_SERVER + "subject2/updateSubject.do";
    public static final String URL_ADDWORK_PROCEE_COMMENT = URL_SERVER + "subject2/addProceeComment.do";
    public static final String URL_WORKDETAIL = URL_SERVER + "subject2/getSubject.do";
    public static final String URL_WORKDETAIL_WORKPROCEE = URL_SERVER + "subject2/getSubjectProceeList.do";
    public static final String URL_DONEWORK = URL_SERVER + "subject2/doneSubject.do";
    public static final String URL_DELETEWORK = URL_SERVER + "subject2/delSubject.do";
    public static final String URL_NEWLIST = URL_SERVER + "notice2/getNoticelist.do";//最新动态
    public static final String URL_ADDNOTICE = URL_SERVER + "notice2/addNotice.do";//添加工作圈
    public static final String URL_NEWCOMMENTLIST = URL_SERVER + "notice2/getCommentlist.do";//最新动态的评论
    public static final String URL_ADDNOTICE_COMMENT = URL_SERVER + "notice2/addNoticeComment.do";//添加工作圈评论
    /**
     * These and the two URL_UPDATE* contact constants below all resolve to the same contact.do
     * URL, so comparing URLs cannot tell these requests apart.
     */
    public static final String URL_ALLCONTACTS_REFRESH = URL_SERVER + "contact.do";//刷新通讯录
    public static final String URL_ALLCONTACTS = URL_SERVER + "contact.do";//获取所有的联系人

    public static final String URL_ADDGROUP = URL_SERVER + "voip_group2/addGroup.do";//新建群
    public static final String URL_GETGROUPS = URL_SERVER + "voip_group2/getGroupList.do";//获取群列表
    public static final String URL_GETGROUPDETAIL = URL_SERVER + "voip_group2/getGroup.do";//获取群详细内容
    public static final String URL_UPDATECAHTGROUP = URL_SERVER + "voip_group2/updateGroup.do";//修改群详细信息
    public static final String URL_DELETECAHTGROUP = URL_SERVER + "voip_group2/delGroup.do";//删除群
    public static final String URL_EXITGROUP = URL_SERVER + "voip_group2/exitGroup.do";//退出群
    public static final String URL_MULTIFILESLIST = URL_SERVER + "voip_group2/getGroupUpFileList.do";//群中文件列表

    public static final String URL_LOGINPW = URL_SERVER + "login2/loginpw.do";//通过密码登录
    public static final String URL_LOGINSMS = URL_SERVER + "login2/loginsms.do";//通过验证码登录
    public static final String URL_VALIDATE = URL_SERVER + "login2/validateNew.do";//验证用户
    public static final String URL_UPDATEPW = URL_SERVER + "login2/updatePW.do";//修改密码

    public static final String URL_SENDGROUP = URL_SERVER + "voip_group2/groupSendMsg.do";//群短信
    /**
     * Built on URL_ROOT rather than URL_SERVER, so this path has no service-name segment.
     */
    public static final String URL_SWFUPLOAD = URL_ROOT + "SWFupload/uploadFile2.do";//文件上传

    public static final String URL_UPDATEME = URL_SERVER + "contact.do";//修改自己
    public static final String URL_UPDATEMYSUPER = URL_SERVER + "contact.do";//修改自己上级

    public static final String URL_XULUOSHANGBAO2 = URL_SERVER + "sign2/addXlSignNew.do";

    public static final String URL_SAVEUSERIDCHANNELID = URL_SERVER + "login2/saveUserIdChannelId.do";//上传userid和channelid


    public static final String URL_USERDETAIL = URL_SERVER + "getuserdetail.do";//获取个人详细信息

    public static final String URL_SIGNPOINTS = URL_SERVER + "signin.do";//上报位置
    public static final String URL_SIGNPOINTS2 = URL_SERVER + "signHistoryAddNew.do";//上报位置

    /**
     * Like HOST, taken from a system property once at class load, with a fixed default when the
     * property is unset.
     */
    public static final String XMPPHOST_DEFAULT = System.getProperty("xmpp.host", "203.0.113.43");
    public static final String XMPPSERVERNAME_DEFAULT = "usmep-voip-1";
    public static final int XMPPPORT_DEFAULT = 5222;
    public static final String IMGPATH = "http://****/***/";
    public static final String CONTENT_TYPE = "application/json";

    public static  String getFILE_PATH(String companycode){
        // Uses port 80 instead of PORT, so this path differs from URL_ROOT even when both share
        // HOST.
        return "http://" + HOST + ":80/oainfo/"+companycode+"/publish";
    }
    /**
     * These codes run consecutively from BASEINT+1 to BASEINT+7; a new one must take an unused
     * value so the codes stay distinct.
     */
    public static final int HIDEPROGRESS = 123125;
    public static final int SHOWPROGRESS = 123124;
    public static final int REFRESH = 123128;
    public static final int SUCCESS = 123127;
    public static final int BASEINT = 123123;
    public static final int ERROR= 123126;
    public static final int HIDEMORE= 123129;
    public static final int LVCANCEL=123130;

    public static final String UPLOAD_FAILED = "failed";
    public static final String UPLOAD_SUCCESS = "success";

    public static final String WORK_JOINERS_SPLIT = "-" ;

    public static final String SEPERATER = "-";

    public static final String APP_NAME = "unicomwork";

    public static final String RESULT_OK = "000" ;
    public static final String RESULT_ORTHER = "006" ;

    public static final String NOTICE_MODEL = "notice" ;
    public static final String WORK_MODEL = "work" ;

    public static final String OS = "android" ;

    /**
     * Double-brace initialization creates an anonymous HashMap subclass, hence its own
     * serialVersionUID; final fixes only the reference, so put calls elsewhere can still change
     * the entries.
     */
    public static final Map<String, Object> WORK_TYPE_JINZHAN = new HashMap<String, Object>() {
        private static final long serialVersionUID = 6802037921470926700L;
        {
            put("0", "进展");
            put("1", "计划");
            put("2", "问题");
        }
    };
    public static final String CONTENTPROVIDER_AUTHORITY = "com.evberia.app.weibo.db";


    //是否开启日志
    public static boolean openlog = true;

    //获取天气的方法
    public static String getWeatherAPI(String code){
        // Appends the code and ".html" to a fixed external base URL.
        return "http://m.weather.com.cn/atad/"+code+".html";
    }

    public static String getURL_DOWNLOAD_ROOTURL(String company,String type,String catalogid){
        return URL_ROOT + "oainfo/"+company+"/"+type+"/"+catalogid+"/";
    }
    public static String getURL_DOWNLOAD_FILE_ROOTURL(String company,String type,String catalogid){
        return URL_ROOT + "file/"+company+"/"+type+"/";
    }
    public static String getURL_DOWNLOAD_PIC(String company,String type,String catalogid,String filename){
        // type must be non-null because equals is called on it; for a notice the company is
        // repeated before the file name, e.g. company c1, type notice, catalog 9, file a.jpg gives
        // URL_ROOT + oainfo/c1/notice/9/c1/a.jpg.
        return URL_ROOT + "oainfo/"+company+"/"+type+"/"+catalogid+"/"+(type.equals(Common.NOTICE_MODEL)?(company+"/"):"")+filename;
    }
    public static final String INBOX_ACTION_INBOX = "1";
    public static final String INBOX_ACTION_CONTACT = "2";
    public static final String INBOX_ACTION_LOGOUT = "3";
    public static final String INBOX_ACTION_CLEARDATA = "4";
    public static final String URL_INBOX = URL_SERVER + "inbox/getMyInbox.do";
    public static final int INBOX_TYPE_SYSTEM = 1;//系统消息
    public static final int INBOX_TYPE_1V1 = 2;//单聊
    public static final int INBOX_TYPE_1VN = 3;//群聊
    public static final int INBOX_TYPE_WORK = 4;//工作计划
    public static final int INBOX_TYPE_PROCEE = 5;//工作进展
    public static final int INBOX_TYPE_COMMENT = 6;//评论

    /**
     * Example: doc "x.do" with {id:"a b"} yields "x.do?id=a+b", since URLEncoder turns a space
     * into '+'.
     */
    public static String getHttpAddress(String doc, Map<String, Object> param){
        String str = "";
        // A null or empty doc returns the empty string, and param is then ignored.
        if(doc !=null && !doc.equals("")){
            str = doc ;
            if(param != null && !param.isEmpty()){
                Set<Map.Entry<String, Object>> set = param.entrySet();
                Iterator<Map.Entry<String, Object>> it = set.iterator();
                int i =0 ; 
                while(it.hasNext()){
                	Map.Entry<String, Object> obj = it.next();
                	// i counts the entries written, so only the first gets '?' and the rest '&';
                	// their order follows the map's iteration order, which a HashMap does not fix.
                	if(i == 0){
                		// A null value still emits its key with an empty value ("key=") rather
                		// than dropping the parameter.
                		if(obj.getValue() != null){
                			str += "?"+obj.getKey()+"="+encode(obj.getValue());
                    	}else{
                    		str += "?"+obj.getKey()+"=" ;
                    	}
                	}else{
                		if(obj.getValue() != null){
                			str += "&"+obj.getKey()+"="+encode(obj.getValue()); 
                    	}else{
                    		str += "&"+obj.getKey()+"=" ;
                    	}
                	}
                	i++ ; 
                }
            }
        }
        // Every built URL is logged, including its encoded parameter values.
        Logger.i("","-------getHttpAddress------------");
        Logger.e("getHttpAddress",str);
        return str ;
    }

    // a query value as UTF-8 %-escapes, so spaces, '&' and non-ASCII text stay one value
    private static String encode(Object value){
        try {
            return URLEncoder.encode(value.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run; it
            // turns the checked exception into an unchecked one so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    //是否开启debug
    public static boolean debug = false;

    public static   final String getFACE_IMG_URL(String companycode){
        return URL_ROOT + "oainfo/"+companycode+"/face/";
    }

    /**
     * Shared static map reachable from any caller; it is a plain HashMap with no synchronization
     * here.
     */
    public static Map<String, UploadAsyncTask> asyncMap = new HashMap<>();
}
