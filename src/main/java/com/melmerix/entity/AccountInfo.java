package com.melmerix.entity;

import com.melmerix.entity.base.Base;
import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

/**
 * An account bound to the current one, as listed by the server.
 */
@Table(name = "account_info")
public class AccountInfo extends Base {

	/**
	 * Local row ID only (auto-increment); the server sends none.
	 */
	@Column(name = "id")
	@Id
	private int id;
	/**
	 * Phone number of the bound account. It is the only field of this class with a getter.
	 */
	@Column(name = "phone_num")
	private String phoneNum;// 绑定帐号
	@Column(name = "wechat_id")
	private String wechatID;

	/**
	 * Needed by the ORM.
	 */
	public AccountInfo() {
		super();
	}

	public AccountInfo(int id, String phoneNum, String wechatID) {
		super();
		this.id = id;
		this.phoneNum = phoneNum;
		this.wechatID = wechatID;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

}
