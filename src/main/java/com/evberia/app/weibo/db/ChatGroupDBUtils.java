/*
 * Keeps the local copy of chat groups in step with the server and rebuilds each group's member
 * list from stored JSON on every read. Writes go through groupCreateUpdate, which serializes
 * gmembers into gmembers_str first. Reads go through fillMembers, which parses it back, so both
 * sides must use the same member type. Every database error is printed and swallowed; callers see
 * null, 0 or an empty result instead of an exception.
 */
package com.evberia.app.weibo.db;

import android.content.Context;

import com.dordatix.chatxmpp.bean.GroupMemberBean;
import com.evberia.app.weibo.bean.ChatGroupBean;
import com.evberia.app.weibo.util.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * 讨论组（t_chatgroup）的读写。成员列表存在 gmembers_str（JSON），读出时还原成 gmembers。
 * 按 null 查询时没有匹配的行（Android 的查询不接受 null 参数）。
 */
public class ChatGroupDBUtils {

	private MyDBHelper dbHelper;
	private Dao<ChatGroupBean, Integer> dao = null;

	/**
	 * The helper is shared through MyDBHelper.getInstance; if getting the Dao fails, dao stays
	 * null.
	 */
	public ChatGroupDBUtils(Context mContext) {
		dbHelper = MyDBHelper.getInstance(mContext);
		try {
			dao = dbHelper.getChatGroupDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public ArrayList<ChatGroupBean> getAllGroups() {
		ArrayList<ChatGroupBean> list = new ArrayList<ChatGroupBean>();
		try {
			list.addAll(dao.queryForAll());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		for (int i = 0; i < list.size(); i++) {
			fillMembers(list.get(i));
		}
		return list;
	}

	public ChatGroupBean getGroupByGid(String gid) {
		ChatGroupBean bean = null;
		if (gid == null) {
			return null;
		}
		try {
			bean = dao.queryBuilder().where().eq("gid", new SelectArg(gid)).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (bean != null) {
			fillMembers(bean);
		}
		return bean;
	}

	/**
	 * 用服务器给出的讨论组列表替换本地全部讨论组。
	 */
	public void refreshGroups(ArrayList<ChatGroupBean> groups) {
		try {
			// Deleting everything first means groups absent from the new list disappear; if the
			// delete fails, the new groups are still written.
			dao.deleteBuilder().delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		for (int i = 0; i < groups.size(); i++) {
			groupCreateUpdate(groups.get(i));
		}
	}

	public Dao.CreateOrUpdateStatus groupCreateUpdate(ChatGroupBean bean) {
		// When gmembers is null, whatever gmembers_str the bean already holds is saved unchanged.
		if (bean.getGmembers() != null) {
			bean.setGmembers_str(GsonUtil.getJson(bean.getGmembers()));
		}
		Dao.CreateOrUpdateStatus status = null;
		try {
			status = dao.createOrUpdate(bean);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return status;
	}

	public int deleteBySessionid(String gid) {
		int result = 0;
		try {
			DeleteBuilder<ChatGroupBean, Integer> deleteBuilder = dao.deleteBuilder();
			deleteBuilder.where().eq("gid", new SelectArg(gid));
			result = deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	private void fillMembers(ChatGroupBean bean) {
		// With no stored string, gmembers is left as it was on the bean.
		if (bean.getGmembers_str() != null) {
			Type type = new TypeToken<ArrayList<GroupMemberBean>>() {}.getType();
			ArrayList<GroupMemberBean> members = GsonUtil.getGson().fromJson(bean.getGmembers_str(), type);
			bean.setGmembers(members);
		}
	}

	public void release() {
		OpenHelperManager.releaseHelper();
		dbHelper = null;
	}

}
