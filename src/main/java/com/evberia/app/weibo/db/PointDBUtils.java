package com.evberia.app.weibo.db;

import android.content.Context;

import com.evberia.app.weibo.bean.SignPoint;
import com.evberia.app.weibo.util.Logger;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;

public class PointDBUtils {

	public static Dao<SignPoint, Integer> dao = null;
	private MyDBHelper dbHelper;

	public PointDBUtils(Context mContext) {

		if (dao == null) {
			dbHelper = MyDBHelper.getInstance(mContext);

            try {
                dao = dbHelper.getDao(SignPoint.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
		}

	}

	public Dao.CreateOrUpdateStatus updatePoint(SignPoint point) {
		Dao.CreateOrUpdateStatus status=null;
        try {
        	status = dao.createOrUpdate(point);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return status;
	}

	public ArrayList<SignPoint> getAllPoints() {
		ArrayList<SignPoint> list = null;
		try {
			list = (ArrayList<SignPoint>) dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	public long getPointNum() {
		long count = 0;
		try {
			count = dao.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	public void updatePoint(ArrayList<SignPoint> points) {
		for (int i = 0; i < points.size(); i++) {
			try {
				dao.createOrUpdate(points.get(i));
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	public void clearAllPoint() {
		try {
			DeleteBuilder<SignPoint, Integer> deleteBuilder = dao.deleteBuilder();
			int result = deleteBuilder.delete();
			Logger.i("PointDBUtil", "clearAllPoint result = " + result);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void release() {
		OpenHelperManager.releaseHelper();
		dbHelper = null;
	}

}
