/*
 * Holds one user question and the teacher's optional reply as a row of the question table, keyed
 * by questionID. The short constructor fills only the question side, and the long one also fills
 * the seven reply fields. The isNew flag is set by neither constructor and changes only through
 * setIsNew. The accessors store and return values without validation.
 */
package com.melmerix.entity;

import com.melmerix.entity.base.Base;
import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

/**
 * Maps to the table question. The reply fields stay null or 0 until the long constructor or the
 * setters fill them.
 */
@Table(name = "question")
public class Question extends Base {
	/**
	 * A plain int flag that defaults to 0. It is read with isNew() and written with setIsNew, and
	 * neither restricts the value.
	 */
	@Column(name = "is_new")
	private int isNew;// 未读
	@Column(name = "question_id")
	@Id
	private int questionID;// 问题id
	@Column(name = "title")
	private String title;// 问题标题
	@Column(name = "content")
	private String content;// 问题内容
	/**
	 * The column name is written as voiceUrl in camelCase, unlike the snake_case names around it,
	 * so raw queries must use it as written.
	 */
	@Column(name = "voiceUrl")
	private String voiceUrl;// 语音地址
	@Column(name = "cid")
	private int cid;
	@Column(name = "uid")
	private int uid;
	@Column(name = "uname")
	private String uname;// 问题用户姓名
	@Column(name = "question_create_time")
	private String questionCreateTime;// 问题时间
	@Column(name = "attachment")
	private String attachment;//附件地址
	/**
	 * The codes 0, 1 and 2 come from the comment only; setSex accepts any int.
	 */
	@Column(name = "sex")
	private int sex;// 0:未选 1：男 2:女
	@Column(name = "age")
	private int age;// 年龄
	@Column(name = "question_reply_time")
	private String questionReplyTime;// 反馈时间
	@Column(name = "reply_content")
	private String replyContent;// 反馈内容
	@Column(name = "doc_name")
	private String docName;// 老师名字
	@Column(name = "doc_level")
	private String docLevel;// 老师等级
	@Column(name = "doc_hospital")
	private String docHospital;// 老师医院
	@Column(name = "doc_pic")
	private String docPic;// 老师头像
	/**
	 * Stays 0 when the object is built with the short or no-argument constructor.
	 */
	@Column(name = "reply_id")
	private int replyID;// 老师回答ID

	/**
	 * Sets the eleven question fields, from questionID to age. The reply time, reply content,
	 * teacher fields and replyID stay null or 0, and isNew stays 0.
	 */
	public Question(int questionID, String title, String content,
			String voiceUrl, int cid, int uid, String uname,
			String questionCreateTime, String attachment, int sex, int age) {
		super();
		this.questionID = questionID;
		this.title = title;
		this.content = content;
		this.voiceUrl = voiceUrl;
		this.cid = cid;
		this.uid = uid;
		this.uname = uname;
		this.questionCreateTime = questionCreateTime;
		this.attachment = attachment;
		this.sex = sex;
		this.age = age;
	}

	/**
	 * Takes the same eleven arguments followed by the seven reply fields in declaration order;
	 * isNew is still not set.
	 */
	public Question(int questionID, String title, String content,
			String voiceUrl, int cid, int uid, String uname,
			String questionCreateTime, String attachment, int sex, int age,
			String questionReplyTime, String replyContent, String docName,
			String docLevel, String docHospital, String docPic, int replyID) {
		super();
		this.questionID = questionID;
		this.title = title;
		this.content = content;
		this.voiceUrl = voiceUrl;
		this.cid = cid;
		this.uid = uid;
		this.uname = uname;
		this.questionCreateTime = questionCreateTime;
		this.attachment = attachment;
		this.sex = sex;
		this.age = age;
		this.questionReplyTime = questionReplyTime;
		this.replyContent = replyContent;
		this.docName = docName;
		this.docLevel = docLevel;
		this.docHospital = docHospital;
		this.docPic = docPic;
		this.replyID = replyID;
	}

	/**
	 * Leaves every int at 0 and every string null.
	 */
	public Question() {
		super();
	}

	public int getQuestionID() {
		return questionID;
	}

	public void setQuestionID(int questionID) {
		this.questionID = questionID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getVoiceUrl() {
		return voiceUrl;
	}

	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getQuestionCreateTime() {
		return questionCreateTime;
	}

	public void setQuestionCreateTime(String questionCreateTime) {
		this.questionCreateTime = questionCreateTime;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getQuestionReplyTime() {
		return questionReplyTime;
	}

	public void setQuestionReplyTime(String questionReplyTime) {
		this.questionReplyTime = questionReplyTime;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public String getDocName() {
		return docName;
	}

	public void setDocName(String docName) {
		this.docName = docName;
	}

	public String getDocLevel() {
		return docLevel;
	}

	public void setDocLevel(String docLevel) {
		this.docLevel = docLevel;
	}

	public String getDocHospital() {
		return docHospital;
	}

	public void setDocHospital(String docHospital) {
		this.docHospital = docHospital;
	}

	public String getDocPic() {
		return docPic;
	}

	public void setDocPic(String docPic) {
		this.docPic = docPic;
	}

	public int getReplyID() {
		return replyID;
	}

	public void setReplyID(int replyID) {
		this.replyID = replyID;
	}

	/**
	 * Named like a boolean test but returns the raw int flag, so callers compare the value
	 * themselves.
	 */
	public int isNew() {
		return isNew;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}

	@Override
	public String toString() {
		// Lists every field except isNew.
		return "Question [questionID=" + questionID + ", title=" + title
				+ ", content=" + content + ", voiceUrl=" + voiceUrl + ", cid="
				+ cid + ", uid=" + uid + ", uname=" + uname
				+ ", questionCreateTime=" + questionCreateTime
				+ ", attachment=" + attachment + ", sex=" + sex + ", age="
				+ age + ", questionReplyTime=" + questionReplyTime
				+ ", replyContent=" + replyContent + ", docName=" + docName
				+ ", docLevel=" + docLevel + ", docHospital=" + docHospital
				+ ", docPic=" + docPic + ", replyID=" + replyID + "]";
	}
	
}
