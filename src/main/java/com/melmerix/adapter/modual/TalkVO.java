/*
 * Carries one message of a talk; obj holds the message itself and type tells which class to cast
 * it to. The times, doctor and user fields are fixed at construction. The picture and voice lists
 * are null until set through their setters.
 */
package com.melmerix.adapter.modual;

import java.util.List;

/**
 * One message of an inquiry talk. Type 0 holds a Question, type 1 a QuestionSupply.
 */
public class TalkVO {
	private int type;
	private String createTime;
	private String replayTime;
	private String docPic;
	private String docName;
	private String docTitle;
	private String userPic;
	private Object obj;
	/**
	 * Null until setPicInfos is called, so callers check before iterating; the same holds for
	 * voiceInfos.
	 */
	private List<PicInfoVO> picInfos;
	private List<VoiceInfoVO> voiceInfos;

	public TalkVO(int type, String createTime, String replayTime, String docPic,
			String docName, String docTitle, String userPic, Object obj) {
		this.type = type;
		this.createTime = createTime;
		this.replayTime = replayTime;
		this.docPic = docPic;
		this.docName = docName;
		this.docTitle = docTitle;
		this.userPic = userPic;
		this.obj = obj;
	}

	public int getType() {
		return type;
	}

	public String getReplayTime() {
		return replayTime;
	}

	public String getDocPic() {
		return docPic;
	}

	public String getDocName() {
		return docName;
	}

	public String getDocTitle() {
		return docTitle;
	}

	public String getUserPic() {
		return userPic;
	}

	public Object getObj() {
		return obj;
	}

	public List<PicInfoVO> getPicInfos() {
		return picInfos;
	}

	public void setPicInfos(List<PicInfoVO> picInfos) {
		this.picInfos = picInfos;
	}

	public List<VoiceInfoVO> getVoiceInfos() {
		return voiceInfos;
	}

	public void setVoiceInfos(List<VoiceInfoVO> voiceInfos) {
		this.voiceInfos = voiceInfos;
	}
}
