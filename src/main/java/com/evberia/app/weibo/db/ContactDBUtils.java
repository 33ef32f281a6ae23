/*
 * Reads and writes the local contact list, finding a person by department, uid, yhid or xmppid and
 * reporting the newest updatetime held. All single lookups share one query path in getContactBy.
 * Every database error is printed and turned into an empty, null or zero result.
 */
package com.evberia.app.weibo.db;

import android.content.Context;

import com.evberia.app.weibo.bean.ContactBean;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * 通讯录（t_contact）的读写。
 * 按 null 查询时没有匹配的行（Android 的查询不接受 null 参数）。
 */
public class ContactDBUtils {

	private MyDBHelper dbHelper;
	private Dao<ContactBean, Integer> dao = null;

	public ContactDBUtils(Context mContext) {
		dbHelper = MyDBHelper.getInstance(mContext);
		try {
			dao = dbHelper.getContactDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public long getContactNum() {
		long count = 0;
		try {
			count = dao.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	public ArrayList<ContactBean> getAllContacts() {
		ArrayList<ContactBean> list = null;
		try {
			// Unlike the other list methods, this returns null rather than an empty list when the
			// query fails, so callers must check for null.
			list = new ArrayList<ContactBean>(dao.queryForAll());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 某部门（dept）下的人员，没有时返回空列表。
	 */
	public ArrayList<ContactBean> getContactsBySuoshuBM(String bm) {
		ArrayList<ContactBean> list = new ArrayList<ContactBean>();
		if (bm == null) {
			return list;
		}
		try {
			list.addAll(dao.queryBuilder().where().eq("dept", new SelectArg(bm)).query());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	public ContactBean getContactByUid(String uid) {
		return getContactBy("uid", uid);
	}

	public ContactBean getContactByYhid(String yhid) {
		return getContactBy("yhid", yhid);
	}

	public ContactBean getContactByXmppid(String xmppid) {
		return getContactBy("xmppid", xmppid);
	}

	/**
	 * column is used as given, so it must match a ContactBean column exactly; a null value returns
	 * null without querying. Wrapping value in SelectArg binds it as a parameter instead of
	 * putting it into the SQL text.
	 */
	private ContactBean getContactBy(String column, String value) {
		ContactBean bean = null;
		if (value == null) {
			return null;
		}
		try {
			bean = dao.queryBuilder().where().eq(column, new SelectArg(value)).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return bean;
	}

	public Dao.CreateOrUpdateStatus userCreateUpdate(ContactBean bean) {
		Dao.CreateOrUpdateStatus status = null;
		try {
			status = dao.createOrUpdate(bean);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * 写入服务器给出的人员（全部或有变化的），按 uid 新增或更新。
	 */
	public void refreshUsers(ArrayList<ContactBean> users) {
		// Each contact is saved on its own; a failed one is printed and the rest still go through.
		for (int i = 0; i < users.size(); i++) {
			userCreateUpdate(users.get(i));
		}
	}

	/**
	 * 本地人员中最新的 updatetime，没有人员时为 null。
	 */
	public String getLastTime() {
		ContactBean last = null;
		try {
			// Descending order plus queryForFirst yields the single row with the greatest
			// updatetime, as the database orders that column.
			last = dao.queryBuilder().orderBy("updatetime", false).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return last == null ? null : last.getUpdatetime();
	}

	public void release() {
		OpenHelperManager.releaseHelper();
		dbHelper = null;
	}

}
