package com.evberia.app.weibo.db;

import android.content.Context;

import com.evberia.app.weibo.bean.UnreadInboxBean;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;

public class UnreadDBUtils {

	public static Dao<UnreadInboxBean, Integer> dao = null;
	private MyDBHelper dbHelper;
	private final String TAG = "UnreadDBUtils";
	private Context context;

	public UnreadDBUtils(Context mContext) {
		this.context = mContext;
		if (dao == null) {
			this.context = mContext;
			dbHelper = MyDBHelper.getInstance(mContext);

			try {
				dao = dbHelper.getDao(UnreadInboxBean.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	public ArrayList<UnreadInboxBean> getUnreadBySession(String key) {

		ArrayList<UnreadInboxBean> list = null;
		try {

			list = (ArrayList<UnreadInboxBean>) dao.queryForEq("sessionid", key);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	public void clearUnread(ArrayList<UnreadInboxBean> msgs) {

		for (int i = 0; i < msgs.size(); i++) {
			try {
				dao.delete(msgs.get(i));
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}

	public void insertUnread(UnreadInboxBean inbox) {

		try {
			dao.createOrUpdate(inbox);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	public void release() {
		OpenHelperManager.releaseHelper();
		dbHelper = null;
	}

}
