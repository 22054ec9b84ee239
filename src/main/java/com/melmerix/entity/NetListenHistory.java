/*
 * Holds one listening record fetched from the network as a row of net_listen_history, keyed by
 * recordID. Besides the user ID, upload GUID, diagnosis text, status and creation date, each
 * record carries six score/type integer pairs. localDate is not taken by any constructor and is
 * set only through setLocalDate. Except for getStatus, the accessors store and return fields
 * unchanged.
 */
package com.melmerix.entity;

import com.melmerix.entity.base.Base;
import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

/**
 * 听诊网络数据
 * */
@Table(name = "net_listen_history")
public class NetListenHistory extends Base {

	// 本地管理时间戳（根据此值进行删除相应的数据）
	@Column(name = "local_date")
	private String localDate;
	@Column(name = "user_id")
	private String userID = null;// 用户ID
	/**
	 * Key column, so each row needs a distinct recordID. The full constructor takes it as its
	 * first argument.
	 */
	@Column(name = "record_id")
	@Id
	private int recordID;// 获取的网络数据是（老师的）reid
	@Column(name = "file_guid")
	private String fileGUID;// 上传的guid
	@Column(name = "result")
	private String result;// 诊断结果
	/**
	 * Stored as a plain int. Only 1 and 2 are described, and setStatus does not reject other
	 * values.
	 */
	@Column(name = "status")
	private int status;// 老师诊断的状态 1:老师已诊断 2:老师未诊断
	@Column(name = "record_create_date")
	private String recordCreateDate;// 数据创建时间

	/**
	 * There are six score/type pairs numbered 0 to 5. Each value has its own int column and
	 * defaults to 0.
	 */
	@Column(name = "score0")
	private int score0;

	@Column(name = "type0")
	private int type0;

	@Column(name = "score1")
	private int score1;

	@Column(name = "type1")
	private int type1;

	@Column(name = "score2")
	private int score2;

	@Column(name = "type2")
	private int type2;

	@Column(name = "score3")
	private int score3;

	@Column(name = "type3")
	private int type3;

	@Column(name = "score4")
	private int score4;

	@Column(name = "type4")
	private int type4;

	@Column(name = "score5")
	private int score5;

	@Column(name = "type5")
	private int type5;

	/**
	 * Sets every field except localDate, which stays null. The arguments start with recordID,
	 * userID and fileGUID, which is not the order in which the fields are declared.
	 */
	public NetListenHistory(int recordID, String userID, String fileGUID,
			String result, int status, String recordCreateDate, int score0,
			int type0, int score1, int type1, int score2, int type2,
			int score3, int type3, int score4, int type4, int score5, int type5) {
		super();
		this.recordID = recordID;
		this.userID = userID;
		this.fileGUID = fileGUID;
		this.result = result;
		this.status = status;
		this.recordCreateDate = recordCreateDate;
		this.score0 = score0;
		this.type0 = type0;
		this.score1 = score1;
		this.type1 = type1;
		this.score2 = score2;
		this.type2 = type2;
		this.score3 = score3;
		this.type3 = type3;
		this.score4 = score4;
		this.type4 = type4;
		this.score5 = score5;
		this.type5 = type5;
	}

	/**
	 * Leaves every int at 0 and every string null.
	 */
	public NetListenHistory() {
		super();
	}

	public String getLocalDate() {
		return localDate;
	}

	public void setLocalDate(String localDate) {
		this.localDate = localDate;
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

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	/**
	 * Widens the int field to long, so callers get a long even though setStatus takes an int.
	 */
	public long getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getRecordCreateDate() {
		return recordCreateDate;
	}

	public void setRecordCreateDate(String recordCreateDate) {
		this.recordCreateDate = recordCreateDate;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public int getScore0() {
		return score0;
	}

	public void setScore0(int score0) {
		this.score0 = score0;
	}

	public int getType0() {
		return type0;
	}

	public void setType0(int type0) {
		this.type0 = type0;
	}

	public int getScore1() {
		return score1;
	}

	public void setScore1(int score1) {
		this.score1 = score1;
	}

	public int getType1() {
		return type1;
	}

	public void setType1(int type1) {
		this.type1 = type1;
	}

	public int getScore2() {
		return score2;
	}

	public void setScore2(int score2) {
		this.score2 = score2;
	}

	public int getType2() {
		return type2;
	}

	public void setType2(int type2) {
		this.type2 = type2;
	}

	public int getScore3() {
		return score3;
	}

	public void setScore3(int score3) {
		this.score3 = score3;
	}

	public int getType3() {
		return type3;
	}

	public void setType3(int type3) {
		this.type3 = type3;
	}

	public int getScore4() {
		return score4;
	}

	public void setScore4(int score4) {
		this.score4 = score4;
	}

	public int getType4() {
		return type4;
	}

	public void setType4(int type4) {
		this.type4 = type4;
	}

	public int getScore5() {
		return score5;
	}

	public void setScore5(int score5) {
		this.score5 = score5;
	}

	public int getType5() {
		return type5;
	}

	public void setType5(int type5) {
		this.type5 = type5;
	}

	/**
	 * Lists every field except localDate.
	 */
	@Override
	public String toString() {
		return "NetListenHistory [recordID=" + recordID + ", userID=" + userID
				+ ", fileGUID=" + fileGUID + ", result=" + result + ", status="
				+ status + ", recordCreateDate=" + recordCreateDate
				+ ", score0=" + score0 + ", type0=" + type0 + ", score1="
				+ score1 + ", type1=" + type1 + ", score2=" + score2
				+ ", type2=" + type2 + ", score3=" + score3 + ", type3="
				+ type3 + ", score4=" + score4 + ", type4=" + type4
				+ ", score5=" + score5 + ", type5=" + type5 + "]";
	}
	
}
