/*
 * Entity mapped to the question_supply table: ahibernate annotations bind each field to a column
 * and mark questionSupplyID as the primary key. It holds the content, voice URL, attachment,
 * creation time, owning question id and the reply fields (reply id, reply time, reply content).
 * Instances are plain mutable holders filled through constructors or setters. Extending Base makes
 * them Serializable.
 */
package com.melmerix.entity;

import com.melmerix.entity.base.Base;
import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

@Table(name="question_supply")
public class QuestionSupply extends Base  {


	@Column(name="question_supply_id")
	@Id
	private int questionSupplyID;


	@Column(name="content")
	private String content;


	@Column(name="voice_url")
	private String voiceUrl;


	@Column(name="reply_id")
	private int replyID;


	/**
	 * Both timestamps are kept as strings; the class does no parsing, so their format is whatever
	 * the caller supplies.
	 */
	@Column(name="question_supply_create_time")
	private String questionSupplyCreateTime;


	@Column(name="question_supply_reply_time")
	private String questionSupplyReplyTime;

	
	@Column(name="reply_content")
	private String replyContent;


	/**
	 * Stored as a long although both constructors take an int, which Java widens on assignment.
	 */
	@Column(name="question_id")
	private long questionID;
	
	@Column(name="attachment")
	private String attachment;
	
	/**
	 * Leaves replyID at 0 and questionSupplyReplyTime and replyContent at null, for a row that has
	 * no reply data yet.
	 */
	public QuestionSupply(int questionSupplyID, String content, String voiceUrl,
			String questionSupplyCreateTime, int questionID,String attachment) {
		super();
		this.questionSupplyID = questionSupplyID;
		this.content = content;
		this.voiceUrl = voiceUrl;
		this.questionSupplyCreateTime = questionSupplyCreateTime;
		this.questionID = questionID;
		this.attachment = attachment;
	}
	
	/**
	 * Sets every mapped field, including the reply id, reply time and reply content.
	 */
	public QuestionSupply(int questionSupplyID, String content, String voiceUrl,
			int replyID, String questionSupplyCreateTime,
			String questionSupplyReplyTime, String replyContent, int questionID,String attachment) {
		super();
		this.questionSupplyID = questionSupplyID;
		this.content = content;
		this.voiceUrl = voiceUrl;
		this.replyID = replyID;
		this.questionSupplyCreateTime = questionSupplyCreateTime;
		this.questionSupplyReplyTime = questionSupplyReplyTime;
		this.replyContent = replyContent;
		this.questionID = questionID;
		this.attachment = attachment;
	}
	
	/**
	 * Leaves every field at its default: 0 for the numbers and null for the strings.
	 */
	public QuestionSupply() {
		super();
	}

	public int getQuestionSupplyID() {
		return questionSupplyID;
	}

	public void setQuestionSupplyID(int questionSupplyID) {
		this.questionSupplyID = questionSupplyID;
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

	public String getQuestionSupplyCreateTime() {
		return questionSupplyCreateTime;
	}

	public void setQuestionSupplyCreateTime(String questionSupplyCreateTime) {
		this.questionSupplyCreateTime = questionSupplyCreateTime;
	}

	public String getQuestionSupplyReplyTime() {
		return questionSupplyReplyTime;
	}

	public void setQuestionSupplyReplyTime(String questionSupplyReplyTime) {
		this.questionSupplyReplyTime = questionSupplyReplyTime;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {

		this.replyContent = replyContent;
	}

	public long getQuestionID() {
		return questionID;
	}

	public void setQuestionID(long questionID) {

		this.questionID = questionID;
	}

	public int getReplyID() {
		return replyID;
	}

	public void setReplyID(int replyID) {
		this.replyID = replyID;
	}
	@Override
    public String toString() {
		// The attachment field is not included in this text.
		return "QuestionSupply [questionSupplyID="
				+ questionSupplyID
				+ ", content="
				+ content
				+ ", voiceUrl="
				+ voiceUrl
				+ ", replyID="
				+ replyID
				+ ", questionSupplyCreateTime="
				+ questionSupplyCreateTime
				+ ", questionSupplyReplyTime="
				+ questionSupplyReplyTime
				+ ", replyContent=" + replyContent + ", questionID=" + questionID + "]";
	}



	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}
}
