package com.evberia.app.weibo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evberia.app.weibo.AppApplication;
import com.evberia.app.weibo.bean.ChatGroupBean;
import com.evberia.app.weibo.bean.ContactBean;
import com.evberia.app.weibo.bean.GroupBean;
import com.evberia.app.weibo.bean.InboxBean;
import com.evberia.app.weibo.bean.PatrolNewBean;
import com.evberia.app.weibo.bean.SignPoint;
import com.evberia.app.weibo.bean.UnreadInboxBean;
import com.evberia.app.weibo.bean.UserBean;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class MyDBHelper extends OrmLiteSqliteOpenHelper {

	private final String TAG = "MyDBHelper";

	private static final int DATABASE_VERSION = 1;
	public static MyDBHelper singleton = null;

    private Dao<ContactBean, Integer> contactDao = null;
    private Dao<GroupBean, Integer> groupDao = null;
    private Dao<ChatGroupBean, Integer> chatgroupDao = null;
    private Dao<PatrolNewBean, Integer> patrolDao = null;
    
	private MyDBHelper(Context context, String uid) {
		super(context, "unicomwork_" + uid + ".db", null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {	
		    TableUtils.createTable(connectionSource, ContactBean.class);
		    TableUtils.createTable(connectionSource, GroupBean.class);
		    TableUtils.createTable(connectionSource, UserBean.class);
            TableUtils.createTable(connectionSource, InboxBean.class); 
            TableUtils.createTable(connectionSource, UnreadInboxBean.class);
            TableUtils.createTable(connectionSource, SignPoint.class); 
            TableUtils.createTable(connectionSource, PatrolNewBean.class);
            TableUtils.createTable(connectionSource, ChatGroupBean.class);
		} catch (SQLException e) {
			Log.e(TAG, "Unable to create datbases", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
	        TableUtils.dropTable(connectionSource, ContactBean.class, true);
	        TableUtils.dropTable(connectionSource, GroupBean.class, true);
	        TableUtils.dropTable(connectionSource, UserBean.class, true);
            TableUtils.dropTable(connectionSource, InboxBean.class, true);
            TableUtils.dropTable(connectionSource, UnreadInboxBean.class, true);
            TableUtils.dropTable(connectionSource, SignPoint.class, true); 
            TableUtils.dropTable(connectionSource, PatrolNewBean.class, true);
            TableUtils.dropTable(connectionSource, ChatGroupBean.class, true);
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			Log.e(TAG, "Unable to drop datbases", e);
		}
	}
	
	public Dao<ContactBean, Integer> getContactDao() throws SQLException {
		if (null == contactDao) {
			try {
				contactDao = getDao(ContactBean.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return contactDao;
	}
	
	public Dao<GroupBean, Integer> getGroupDao() throws SQLException {
		if (null == groupDao) {
			try {
				groupDao = getDao(GroupBean.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return groupDao;
	}
	
	public Dao<ChatGroupBean, Integer> getChatGroupDao() throws SQLException {
		if (null == chatgroupDao) {
			try {
				chatgroupDao = getDao(ChatGroupBean.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return chatgroupDao;
	}
	
	public Dao<PatrolNewBean, Integer> getPatrolDao() throws SQLException {
        if (null == patrolDao) {
            try {
                patrolDao = getDao(PatrolNewBean.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return patrolDao;
    }
	
	public static MyDBHelper getInstance(Context context) {
		if (null == singleton) {
			synchronized (MyDBHelper.class) {
				if (null == singleton) {
					singleton = new MyDBHelper(context, AppApplication.preferenceProvider.getUid());
				}
			}
		}
		return singleton;
	}
	
}
