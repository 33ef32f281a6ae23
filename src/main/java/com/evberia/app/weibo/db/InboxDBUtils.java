/*
 * Keeps one inbox row per chat session and serves the list screen, unread counters and deletions.
 * Saving goes through createOrUpdate keyed on the bean's String id, so saving a session again
 * replaces its row rather than adding one. Reading sorts all rows in memory by time. Database
 * errors are printed and turned into 0, null or an empty list.
 */
package com.evberia.app.weibo.db;

import android.content.Context;

import com.evberia.app.weibo.bean.InboxBean;
import com.evberia.app.weibo.util.DateUtil;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 收件箱（t_inbox）的读写，每个会话（sessionid）一行。
 * 按 null 查询时没有匹配的行（Android 的查询不接受 null 参数）。
 */
public class InboxDBUtils {

	private MyDBHelper dbHelper;
	private Dao<InboxBean, String> dao = null;

	public InboxDBUtils(Context mContext) {
		dbHelper = MyDBHelper.getInstance(mContext);
		try {
			// This Dao comes from the generic getDao with a String key, which
			// deleteInboxBeanBySessionid relies on.
			dao = dbHelper.getDao(InboxBean.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public long getCountSize() {
		long count = 0;
		try {
			count = dao.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 全部会话，最新的在前（本地时间串和服务器时间两种格式按时间比较）；出错时为空列表。
	 */
	public ArrayList<InboxBean> getAllInboxBean() {
		ArrayList<InboxBean> list = new ArrayList<InboxBean>();
		try {
			list.addAll(dao.queryForAll());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		Collections.sort(list, new Comparator<InboxBean>() {
			@Override
			public int compare(InboxBean a, InboxBean b) {
				// Long.signum turns the long difference into -1, 0 or 1; casting it straight to
				// int could overflow and flip the order for times far apart.
				return Long.signum(DateUtil.get2TimeDelay(a.getTime(), b.getTime()));
			}
		});
		return list;
	}

	public Dao.CreateOrUpdateStatus inboxCreateUpdate(InboxBean bean) {
		Dao.CreateOrUpdateStatus status = null;
		try {
			status = dao.createOrUpdate(bean);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return status;
	}

	public void inboxCreateUpdate(ArrayList<InboxBean> beans) {
		for (int i = 0; i < beans.size(); i++) {
			inboxCreateUpdate(beans.get(i));
		}
	}

	public int getUnreadNumBySessionid(String sessionid) {
		InboxBean bean = null;
		// A null id and a missing row both count as zero unread.
		if (sessionid == null) {
			return 0;
		}
		try {
			bean = dao.queryBuilder().where().eq("sessionid", new SelectArg(sessionid)).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return bean == null ? 0 : bean.getUnreadnum();
	}

	/**
	 * Sets unreadnum to 0 on every row of that session without loading them; a null sessionid
	 * matches no row.
	 */
	public void clearUnreadBySessionid(String sessionid) {
		try {
			UpdateBuilder<InboxBean, String> updateBuilder = dao.updateBuilder();
			updateBuilder.updateColumnValue("unreadnum", 0);
			updateBuilder.where().eq("sessionid", new SelectArg(sessionid));
			updateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return 删除的行数
	 */
	public int deleteInboxbean(InboxBean bean) {
		int result = 0;
		try {
			result = dao.delete(bean);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	public int deleteInboxBeanBySessionid(String sessionid) {
		int result = 0;
		try {
			// Treats the session id as the primary key; the result is 1 when a row was removed,
			// and 0 when none was or on error.
			result = dao.deleteById(sessionid);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	public void release() {
		OpenHelperManager.releaseHelper();
		dbHelper = null;
	}

}
