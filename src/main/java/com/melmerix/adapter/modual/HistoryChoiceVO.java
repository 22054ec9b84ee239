package com.melmerix.adapter.modual;

/**
 * A history row in the chooser, with its selected flag.
 */
public class HistoryChoiceVO {
	private ListenHistoryVO listenHistoryVO;
	/**
	 * Starts false; the constructor never sets it.
	 */
	private boolean selected;

	/**
	 * The wrapped row is held as given and never replaced.
	 */
	public HistoryChoiceVO(ListenHistoryVO listenHistoryVO) {
		this.listenHistoryVO = listenHistoryVO;
	}

	public ListenHistoryVO getListenHistoryVO() {
		return listenHistoryVO;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
