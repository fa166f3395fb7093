/*
 * Inherits every HelpItem getter and setter, so it can go wherever a HelpItem is expected while
 * also carrying content.
 */
package com.pt.gamesdk.help;

/** 帮助信息的内容：条目信息加上正文 */
public class ItemContent extends HelpItem {

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
