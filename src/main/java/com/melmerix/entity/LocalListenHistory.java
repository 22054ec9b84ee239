/*
 * Holds one locally recorded listening session as a row of local_listen_history. The mapping comes
 * from the Table, Column and Id annotations, and id is the key. Each session carries six local
 * file paths, six network paths, a creating role, a creation time and an upload state code.
 * recordID and fileGUID are set only through setters, so they stay at their declared defaults
 * until a server value is assigned. The getters and setters store and return fields without any
 * checks.
 */
package com.melmerix.entity;

import com.melmerix.entity.base.Base;
import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

/**
 * 听诊本地数据
 * */
@Table(name = "local_listen_history")
public class LocalListenHistory extends Base {
	/**
	 * Neither constructor sets this field, so it stays null until setFileGUID is called.
	 */
	@Column(name = "file_guid")
	private String fileGUID;
	/**
	 * Key column. The full constructor does not set it, so a new object carries 0 until setId
	 * assigns a value.
	 */
	@Column(name = "id")
	@Id
	private int id;
	/**
	 * 时间
	 * */
	@Column(name = "create_time")
	private String create_time = null;
	/**
	 * 角色ID
	 * */
	@Column(name = "role_id")
	private String role_id = null;
	/**
	 * 状态 0：未上传 1：等待上传 2：上传失败 3：正在上传 4：上传成功
	 * */
	@Column(name = "state")
	private int state = 0;

	/**
	 * Both constructors leave this at -1, so -1 marks a record that has no server ID until
	 * setRecordID is called.
	 */
	@Column(name = "record_id")
	private int recordID = -1;// 如果是从服务端获取的数据，才存在recordID的值

	// --------------六个本地文件的路径-----------------------------
	@Column(name = "local_path_1")
	private String local_path_1;

	/**
	 * Each local path slot is an independent nullable string, and nothing here requires the slots
	 * to be filled in order.
	 */
	@Column(name = "local_path_2")
	private String local_path_2;

	@Column(name = "local_path_3")
	private String local_path_3;

	@Column(name = "local_path_4")
	private String local_path_4;

	@Column(name = "local_path_5")
	private String local_path_5;

	@Column(name = "local_path_6")
	private String local_path_6;

	// --------六个网络路径--------
	@Column(name = "net_path_1")
	private String net_path_1;

	/**
	 * The network path slots follow the same pattern as the local ones; the constructor takes all
	 * six after the six local paths.
	 */
	@Column(name = "net_path_2")
	private String net_path_2;

	@Column(name = "net_path_3")
	private String net_path_3;

	@Column(name = "net_path_4")
	private String net_path_4;

	@Column(name = "net_path_5")
	private String net_path_5;

	@Column(name = "net_path_6")
	private String net_path_6;

	/**
	 * Leaves the declared defaults in place: state 0, recordID -1, id 0 and every string null.
	 */
	public LocalListenHistory() {
	}

	/**
	 * Assigns the arguments in declaration order: time, role, state, local paths 1 to 6, then net
	 * paths 1 to 6. id, recordID and fileGUID keep their defaults.
	 */
	public LocalListenHistory(String create_time, String role_id, int state,
			String local_path_1, String local_path_2, String local_path_3,
			String local_path_4, String local_path_5, String local_path_6,
			String net_path_1, String net_path_2, String net_path_3,
			String net_path_4, String net_path_5, String net_path_6) {
		super();
		this.create_time = create_time;
		this.role_id = role_id;
		this.state = state;
		this.local_path_1 = local_path_1;
		this.local_path_2 = local_path_2;
		this.local_path_3 = local_path_3;
		this.local_path_4 = local_path_4;
		this.local_path_5 = local_path_5;
		this.local_path_6 = local_path_6;
		this.net_path_1 = net_path_1;
		this.net_path_2 = net_path_2;
		this.net_path_3 = net_path_3;
		this.net_path_4 = net_path_4;
		this.net_path_5 = net_path_5;
		this.net_path_6 = net_path_6;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getRole_id() {
		return role_id;
	}

	public void setRole_id(String role_id) {
		this.role_id = role_id;
	}

	public int getState() {
		return state;
	}

	/**
	 * Accepts any int, including values outside the documented codes 0 to 4.
	 */
	public void setState(int state) {
		this.state = state;
	}

	public String getLocal_path_1() {
		return local_path_1;
	}

	public void setLocal_path_1(String local_path_1) {
		this.local_path_1 = local_path_1;
	}

	public String getLocal_path_2() {
		return local_path_2;
	}

	public void setLocal_path_2(String local_path_2) {
		this.local_path_2 = local_path_2;
	}

	public String getLocal_path_3() {
		return local_path_3;
	}

	public void setLocal_path_3(String local_path_3) {
		this.local_path_3 = local_path_3;
	}

	public String getLocal_path_4() {
		return local_path_4;
	}

	public void setLocal_path_4(String local_path_4) {
		this.local_path_4 = local_path_4;
	}

	public String getLocal_path_5() {
		return local_path_5;
	}

	public void setLocal_path_5(String local_path_5) {
		this.local_path_5 = local_path_5;
	}

	public String getLocal_path_6() {
		return local_path_6;
	}

	public void setLocal_path_6(String local_path_6) {
		this.local_path_6 = local_path_6;
	}

	public String getNet_path_1() {
		return net_path_1;
	}

	public void setNet_path_1(String net_path_1) {
		this.net_path_1 = net_path_1;
	}

	public String getNet_path_2() {
		return net_path_2;
	}

	public void setNet_path_2(String net_path_2) {
		this.net_path_2 = net_path_2;
	}

	public String getNet_path_3() {
		return net_path_3;
	}

	public void setNet_path_3(String net_path_3) {
		this.net_path_3 = net_path_3;
	}

	public String getNet_path_4() {
		return net_path_4;
	}

	public void setNet_path_4(String net_path_4) {
		this.net_path_4 = net_path_4;
	}

	public String getNet_path_5() {
		return net_path_5;
	}

	public void setNet_path_5(String net_path_5) {
		this.net_path_5 = net_path_5;
	}

	public String getNet_path_6() {
		return net_path_6;
	}

	public void setNet_path_6(String net_path_6) {
		this.net_path_6 = net_path_6;
	}

	public int getRecordID() {
		return recordID;
	}

	public void setRecordID(int recordID) {
		this.recordID = recordID;
	}

	public String getFileGUID() {
		return fileGUID;
	}

	public void setFileGUID(String fileGUID) {
		this.fileGUID = fileGUID;
	}

	@Override
	public String toString() {
		// Lists all eighteen fields, with id first and recordID and fileGUID last, for use in
		// logs.
		return "LocalListenHistory [id=" + id + ", create_time=" + create_time
				+ ", role_id=" + role_id + ", state=" + state
				+ ", local_path_1=" + local_path_1 + ", local_path_2="
				+ local_path_2 + ", local_path_3=" + local_path_3
				+ ", local_path_4=" + local_path_4 + ", local_path_5="
				+ local_path_5 + ", local_path_6=" + local_path_6
				+ ", net_path_1=" + net_path_1 + ", net_path_2=" + net_path_2
				+ ", net_path_3=" + net_path_3 + ", net_path_4=" + net_path_4
				+ ", net_path_5=" + net_path_5 + ", net_path_6=" + net_path_6
				+ ", recordID=" + recordID + ", fileGUID=" + fileGUID + "]";
	}

}
