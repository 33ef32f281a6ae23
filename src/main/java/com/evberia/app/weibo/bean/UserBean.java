/*
 * Maps t_user to a single auto-incremented integer id and carries no user data itself.
 */
package com.evberia.app.weibo.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * t_user，由 MyDBHelper 建表；ORMLite 要求至少一个字段。
 */
@DatabaseTable(tableName = "t_user")
public class UserBean extends BaseBean {

	@DatabaseField(generatedId = true)
	private int id;
}
