package com.evberia.app.weibo.db;

import android.content.Context;

import com.evberia.app.weibo.bean.PatrolNewBean;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;

public class PatrolDBUtils {

	private static final String TAG = "PatrolDBUtils";
	private MyDBHelper helper = null;
	 
	public Dao<PatrolNewBean, Integer> dao = null;
	
	public PatrolDBUtils(Context context){
        if (null == helper) {
            helper = MyDBHelper.getInstance(context);
        }
        if (null == dao) {
            try {
                dao = helper.getPatrolDao();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
	}
	
	public void release() {
	}
	
	public Dao.CreateOrUpdateStatus patrolCreateUpdate(PatrolNewBean bean) {
		Dao.CreateOrUpdateStatus status = null;
		try {
			status = dao.createOrUpdate(bean);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return status;
	}
	
	public int deletePatrol() {
	    int result = 0;
        try {
            result = dao.delete(dao.queryForAll());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
	}
	
	public ArrayList<PatrolNewBean> getUnuploadPatrols() {
        ArrayList<PatrolNewBean> retlist = null;
        try {
            retlist = (ArrayList<PatrolNewBean>) dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return retlist;
	}

}
