/*
 * Reads and writes the local department tree, where each row points to its parent through sjbm_id:
 * children are found by matching sjbm_id, and a department itself by lxid. Errors are printed and
 * turn into an empty list or null.
 */
package com.evberia.app.weibo.db;

import android.content.Context;

import com.evberia.app.weibo.bean.GroupBean;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * 部门（t_group）的读写。lxid 是部门自己的编号，sjbm_id 是上级部门的编号。
 * 按 null 查询时没有匹配的行（Android 的查询不接受 null 参数）。
 */
public class GroupDBUtils {

	private MyDBHelper dbHelper;
	private Dao<GroupBean, Integer> dao = null;

	public GroupDBUtils(Context mContext) {
		dbHelper = MyDBHelper.getInstance(mContext);
		try {
			dao = dbHelper.getGroupDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 某部门的下级部门，没有时返回空列表。
	 */
	public ArrayList<GroupBean> getGroupsBySuoshuBM(String bm) {
		ArrayList<GroupBean> list = new ArrayList<GroupBean>();
		if (bm == null) {
			return list;
		}
		try {
			list.addAll(dao.queryBuilder().where().eq("sjbm_id", new SelectArg(bm)).query());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 编号为 bm 的部门，没有时为 null。
	 */
	public GroupBean getGroupBySelfBM(String bm) {
		GroupBean bean = null;
		if (bm == null) {
			return null;
		}
		try {
			bean = dao.queryBuilder().where().eq("lxid", new SelectArg(bm)).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * 部门 bm 的上级部门编号，bm 不是已知部门时为 null。
	 */
	public String getShangjiBMID(String bm) {
		// Example: if department "A" has sjbm_id "B", this returns "B"; a null or unknown bm gives
		// null through getGroupBySelfBM.
		GroupBean bean = getGroupBySelfBM(bm);
		return bean == null ? null : bean.getSjbm_id();
	}

	/**
	 * 写入服务器给出的部门（全部或有变化的），按 guid 新增或更新。
	 */
	public void refreshGroups(ArrayList<GroupBean> groups) {
		// Each department is written separately, so a failed row is printed and the loop goes on
		// with the next.
		for (int i = 0; i < groups.size(); i++) {
			try {
				dao.createOrUpdate(groups.get(i));
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 本地部门中最新的 updatetime，没有部门时为 null。
	 */
	public String getLastTime() {
		GroupBean last = null;
		try {
			// Descending order on updatetime puts the row with the greatest value first.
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
