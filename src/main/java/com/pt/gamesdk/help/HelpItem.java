/*
 * Mutable holder for one help question: id, title, a count, ask and reply times, and an isReply
 * value. The times stay strings as given. counts and isReply are ints that stay 0 until set.
 */
package com.pt.gamesdk.help;

public class HelpItem {

	private String itemId;
	private String itemTitle;
	private int counts;
	private String askTime;
	private String replyTime;
	private int isReply;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getItemTitle() {
		return itemTitle;
	}

	public void setItemTitle(String itemTitle) {
		this.itemTitle = itemTitle;
	}

	public int getCounts() {
		return counts;
	}

	public void setCounts(int counts) {
		this.counts = counts;
	}

	public String getAskTime() {
		return askTime;
	}

	public void setAskTime(String askTime) {
		this.askTime = askTime;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}

	public int getIsReply() {
		return isReply;
	}

	public void setIsReply(int isReply) {
		this.isReply = isReply;
	}
}
