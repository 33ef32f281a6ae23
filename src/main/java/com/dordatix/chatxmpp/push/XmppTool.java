/*
 * Keeps one process-wide XMPP connection in static fields and hands it out to callers.
 * getConnection inspects that connection and calls openConnection whenever it is missing,
 * disconnected or not authenticated. openConnection builds the configuration from stored
 * preferences. On first creation it connects and registers listeners for delivery receipts,
 * connection events, roster changes and incoming chats, then logs in if needed. Both are
 * synchronized on the class, so concurrent callers such as the heartbeat thread open the
 * connection one at a time, and closeConnection clears the field so the next call builds a fresh
 * connection.
 */
package com.dordatix.chatxmpp.push;

import android.content.Context;
import android.util.Log;

import com.dordatix.chatxmpp.BaseApplication;
import com.dordatix.chatxmpp.bean.MessageModel;
import com.dordatix.chatxmpp.util.ContactUtils;
import com.dordatix.chatxmpp.util.GsonUtil;
import com.dordatix.chatxmpp.util.Logger;
import com.dordatix.chatxmpp.util.StringUtil;
import com.evberia.app.weibo.util.Common;

import java.util.Collection;

import org.jivesoftware.smack.AndroidConnectionConfiguration;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;

/**
 * xmpp 连接
 *
 */
public class XmppTool {

    /**
     * The single shared connection: null before the first open and after a successful
     * closeConnection, and created only while it is null.
     */
    private static XMPPConnection con = null;
    private static ConnectionListener conListener = null;
    private static ChatManagerListener listener = null;
    /**
     * Created once and kept across connections, so the same instance can be removed before it is
     * added again.
     */
    private static ReceiptReceivedListener receiptListener=null;
	private static RosterListener rosterListener=null;

    private static final String TAG = "XmppTool";


    static{
        // Runs once when XmppTool is first loaded; if the class is missing, the error is only
        // logged and loading continues.
        Logger.v(TAG, "init ReconnectionManager to dalvik");
        try {//load ReconnectionManager so that its static initializer runs
            Class.forName("org.jivesoftware.smack.ReconnectionManager");
        } catch (ClassNotFoundException ex) {
            Logger.e(TAG, "static error ClassNotFoundException", ex);
        }
        Logger.v(TAG, "end init ReconnectionManager to dalvik");
    }

    /**
     * Needs BaseApplication.im_preferenceProvider to be set. XMPPException and
     * IllegalStateException from connect or login are logged and swallowed, so callers learn of
     * failure only by inspecting con afterwards, which may be non-null yet unconnected.
     */
    private synchronized static void openConnection(final Context context){
        try{
            //创建connection
            Logger.v(TAG, "try to openConnection()");

            // An unset host or service name becomes the empty string, and an unset port falls back
            // to Common.XMPPPORT_DEFAULT. A stored port that is not a number throws
            // NumberFormatException, which neither catch block handles.
            String xmpphost = StringUtil.isNullOrEmpty(BaseApplication.im_preferenceProvider.getXmpphost())? "":BaseApplication.im_preferenceProvider.getXmpphost();
            int xmppport = Integer.parseInt(StringUtil.isNullOrEmpty(BaseApplication.im_preferenceProvider.getXmppport())?Common.XMPPPORT_DEFAULT+"":BaseApplication.im_preferenceProvider.getXmppport());
            // Every '@' is stripped from the stored suffix, so '@host' becomes the service name
            // 'host'.
            String xmppservername = StringUtil.isNullOrEmpty(BaseApplication.im_preferenceProvider.getXmppSuffix())? "" : BaseApplication.im_preferenceProvider.getXmppSuffix().replace("@", "");
            AndroidConnectionConfiguration connConfig = new AndroidConnectionConfiguration(xmpphost, xmppport, xmppservername);
            connConfig.setSASLAuthenticationEnabled(true);//设置安全认证
            // Automatic reconnection is off in this configuration, so a dropped connection is
            // reopened only by a later getConnection call, for example from the heartbeat.
            connConfig.setReconnectionAllowed(false);
            connConfig.setSendPresence(true);
            connConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);

            // Listeners are attached only when the connection object is first created. A later
            // call on an existing con skips straight to the connect and login checks below.
            if(con==null){
                Logger.v(TAG, "第一次登陆");
                con = new XMPPConnection(connConfig);
                //Smack 3.2.1 只能在连接后添加监听
                con.connect();
                
                //start-----------------支持回执-----------------
				DeliveryReceiptManager.getInstanceFor(con).enableAutoReceipts();
				// On a receipt, this drops the receipt id from BaseApplication.msgCache and passes
				// a MessageModel holding only that id to ContactUtils.updateHistory with status
				// "2".
				if(receiptListener == null){
					receiptListener = new ReceiptReceivedListener(){
						@Override
						public void onReceiptReceived(String fromJid, String toJid, String receiptId) {
							Logger.v(TAG, "onReceiptReceived-------------");
							Logger.v(TAG, "fromJid="+fromJid+";toJid="+toJid+";receiptId="+receiptId);
							MessageModel bean = new MessageModel();
							bean.setHistoryid(receiptId);
							Log.v(TAG, "9------清除一个未知状态消息");
							BaseApplication.msgCache.remove(receiptId);//清除一个未知状态消息
							Log.v(TAG, "10------updatehistory");
							ContactUtils.updateHistory(context, bean,"2");
		                    
						}
						
					};
				}
				
				// Because receiptListener is reused, removing it first keeps it from being
				// registered twice on this connection's receipt manager.
				DeliveryReceiptManager.getInstanceFor(con).removeReceiptReceivedListener(receiptListener);
				DeliveryReceiptManager.getInstanceFor(con).addReceiptReceivedListener(receiptListener);
				//end-----------------支持回执-----------------
                
				//连接状态监听
				conListener  = new ConnectionListener(){
					@Override
					public void connectionClosed() {
						Logger.v(TAG, "connectionClosed");
					}

					@Override
					public void connectionClosedOnError(Exception e) {
						Logger.e(TAG, "connectionClosedOnError", e);
						// Only a stream error whose code is "conflict" gets its own log line; no
						// error of any kind triggers a reconnect or cleanup here.
						if (e instanceof XMPPException) {
							XMPPException xmppEx = (XMPPException)e;
							StreamError error = xmppEx.getStreamError();
							if (null != error) {
								String reason = error.getCode();
								if ("conflict".equals(reason)) {
									Logger.e(TAG, "connectionClosedOnError reason=conflict", e);
								}
							}
						}
					}

					@Override
					public void reconnectingIn(int seconds) {
						Logger.v(TAG, "reconnectingIn("+seconds+")");
						
					}

					@Override
					public void reconnectionFailed(Exception e) {
						Logger.e(TAG, "reconnectionFailed");
					}

					@Override
					public void reconnectionSuccessful() {
						Logger.i(TAG, "reconnectionSuccessful");
						// Available presence is resent only when the connection is both connected
						// and authenticated again.
						if(con!=null&&con.isConnected()&&con.isAuthenticated()){
							Logger.i(TAG, "重连成功，发状态");
							Presence presence = new Presence(Presence.Type.available);//在线状态设置为
							con.sendPacket(presence);
						}
						
					}
				};
				con.removeConnectionListener(conListener);
                con.addConnectionListener(conListener);
                
                //花名册监听
                rosterListener = new RosterListener() {
					
					@Override
					public void presenceChanged(Presence presence) {
						Logger.v(TAG, presence.toXML()); 
						Logger.v(TAG, "presenceChanged-->" + presence.getFrom() + "-->" + presence.isAvailable() + "-->" + presence.getStatus());  
					}
					
					@Override
					public void entriesUpdated(Collection<String> entries) {
						Logger.v(TAG, "entriesUpdated"); 
						
					}
					
					@Override
					public void entriesDeleted(Collection<String> entries) {
						Logger.v(TAG, "entriesDeleted"); 
						
					}
					
					@Override
					public void entriesAdded(Collection<String> entries) {
						Logger.v(TAG, "entriesAdded"); 
						
					}
				};
				Roster roster = con.getRoster();
				// With accept_all, the roster approves every incoming subscription request without
				// asking.
				roster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);
				roster.removeRosterListener(rosterListener);
				roster.addRosterListener(rosterListener);
                
                //添加消息监听
                listener = new ChatManagerListener(){
					@Override
					public void chatCreated(Chat chat, boolean createdLocally) {
						// Every chat, whether started locally or remotely, gets a listener that
						// decodes a non-null body from JSON into a MessageModel and hands it to
						// ContactUtils.cookMessage.
						chat.addMessageListener(new MessageListener(){

							@Override
							public void processMessage(final Chat chat, final Message message) {
								Logger.v(TAG, "----service receive msg--------------------");
								Logger.i(TAG, "from="+message.getFrom());
								Logger.i(TAG, "to="+message.getTo());
								Logger.i(TAG, "body="+message.getBody());
								Logger.i(TAG, "type="+message.getType());
								Logger.i(TAG, message.toXML());
								if(message.getBody() == null){
									Logger.v(TAG, "message.getFrom() close the chat with me");
									
									
								}else{
									MessageModel msgModel;
									int gversion;
									// A null model, or any RuntimeException while parsing, drops
									// the message after logging. This includes a missing or
									// non-numeric gversion such as "abc", which makes parseInt
									// throw.
									try {
										msgModel = (MessageModel) GsonUtil.getObject(message.getBody(), MessageModel.class);
										if (msgModel == null) {
											Logger.e(TAG, "message body could not be parsed");
											return;
										}
										gversion = Integer.parseInt(msgModel.getGversion());
									} catch (RuntimeException e) {
										Logger.e(TAG, "message body is malformed", e);
										return;
									}
									// The XMPP packet id becomes the history id, and sendorrec is
									// set to "1" before the model is handed on.
									msgModel.setHistoryid(message.getPacketID());
									msgModel.setSendorrec("1");
									// For a negative gversion, for example -1, the session id is
									// replaced by the sender. Zero or positive values keep the
									// session id from the body.
									if(gversion<0){
										msgModel.setSessionid(msgModel.getSender());
									}
									ContactUtils.cookMessage(context, msgModel);
								}
								
							}});
						
					}
                	
                };
                ChatManager cm = con.getChatManager();
                cm.removeChatListener(listener);//避免重复添加监听
                cm.addChatListener(listener);
            }else{
                Logger.v(TAG, "重连");
            }
            // This covers an existing connection that has dropped. A brand-new one is already
            // connected above, so the check is false for it.
            if(!con.isConnected()){
                con.connect();
            }
            Logger.v(TAG, "--------------------------");
            Logger.v(TAG, "connConfig.getServiceName()="+connConfig.getServiceName());
            Logger.v(TAG, "con.getServiceName()="+(con==null?"null":con.getServiceName()));
            Logger.v(TAG, "???="+(con == null));

            // Login happens only when both account and password are stored. Otherwise con stays
            // connected but unauthenticated, and every getConnection call will run openConnection
            // again.
            if(!StringUtil.isNullOrEmpty(BaseApplication.im_preferenceProvider.getXmppAccount()) && !StringUtil.isNullOrEmpty(BaseApplication.im_preferenceProvider.getXmppPassword())){
                if(con!=null){
                    // An already authenticated connection is not logged in a second time.
                    if(con.isAuthenticated()){
                        Logger.i(TAG, "authcated 没必要重登");
                    }else{
                        Logger.i(TAG, "not authcated 登陆");
                        con.login(BaseApplication.im_preferenceProvider.getXmppAccount(),BaseApplication.im_preferenceProvider.getXmppPassword());
                    }
                    Logger.i(TAG, "Logged in as " + con.getUser());
                }else{
                    Logger.e(TAG, "服务器有问题，con连接不上，导致con=null,到这没有登录");
                }
            }

            Logger.v(TAG, "end try to openConnection()");


        }catch(XMPPException xe){
            Logger.e(TAG, "something is wrong in openConnection()", xe);
        }catch(IllegalStateException e){
            Logger.e(TAG, "", e);
        }
    }

    /**
     * Only a connected and authenticated con returns without work. A null, disconnected, or
     * connected but unauthenticated con goes through openConnection first. Because failures there
     * are swallowed, the returned connection may still be unconnected or unauthenticated, so
     * callers check its state, as the heartbeat does.
     */
    public synchronized static XMPPConnection getConnection(Context context){
        if(con==null){
            Logger.v(TAG, "con == null");
            openConnection(context);
        }
        else{
            Logger.v(TAG, "con != null");
            if(!con.isConnected()){
                Logger.v(TAG, "con is not connected");
                if(con.isAuthenticated()){
                    Logger.v(TAG, "con is Authenticated111");
                }
                else{
                    Logger.v(TAG, "con is not Authenticated111");
                }
                openConnection(context);
            }
            else{
                Logger.v(TAG, "con is connected");
                if(con.isAuthenticated()){
                    Logger.v(TAG, "con is Authenticated222");
                }
                else{
                    Logger.v(TAG, "con is not Authenticated222");
                    openConnection(context);
                }
            }
        }
        return con;
    }

    /**
     * Returns the current connection as it is, possibly null or disconnected, without connecting
     * or logging in.
     */
    public static XMPPConnection getConnectionWithoutConnect(){
        return con;
    }


    /**
     * When con is null or already disconnected, this only logs. In that case con is not cleared,
     * so a dropped connection object is kept and reused by the next getConnection.
     */
    public static void closeConnection(){
        if(con!=null && con.isConnected()){
            Logger.v(TAG, "con.disconnect");
            con.disconnect();
            // a disconnected XMPPConnection has lost its chat listeners: the next login opens a new one
            con = null;
        }else{
            Logger.i(TAG, "wrong in closeConnection: con is not connected");
        }
    }

}
