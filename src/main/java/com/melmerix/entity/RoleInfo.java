package com.melmerix.entity;

import com.melmerix.entity.base.Base;
import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

/**
 * A family member (role) of the account, keyed by the server user ID.
 */
@Table(name = "role_info")
public class RoleInfo extends Base {

	@Column(name = "user_id")
	@Id
	private int userID;// 成员ID, -1 = not yet created on the server
	@Column(name = "name")
	private String name;
	@Column(name = "birthday")
	private String birthday;// LBStringUtils.dateFormater3
	@Column(name = "height")
	private int height;
	@Column(name = "weight")
	private int weight;
	@Column(name = "sex")
	private String sex;// "男" / "女"
	@Column(name = "pic")
	private String pic;// file name under assets/avator

	/**
	 * A new member that the server does not know yet.
	 */
	public RoleInfo() {
		super();
		this.userID = -1;
	}

	/**
	 * Takes the server's user ID. Use the no-argument constructor for a member the server does not
	 * know yet.
	 */
	public RoleInfo(int userID, String name, String birthday, int height,
			int weight, String sex, String pic) {
		super();
		this.userID = userID;
		this.name = name;
		this.birthday = birthday;
		this.height = height;
		this.weight = weight;
		this.sex = sex;
		this.pic = pic;
	}

	public int getUserID() {
		return userID;
	}

	public String getName() {
		return name;
	}

	/**
	 * The birthday.
	 */
	public String getDate() {
		return birthday;
	}

	/**
	 * The string is stored as given. Nothing here checks it against the birthday format.
	 */
	public void setDate(String birthday) {
		this.birthday = birthday;
	}

	public String getSex() {
		return sex;
	}

	public String getPic() {
		return pic;
	}

}
