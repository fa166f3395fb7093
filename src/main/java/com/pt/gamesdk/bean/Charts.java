/*
 * Mutable holder for one ranking row: a name, a nickname, points and a ranking. All four are
 * strings stored exactly as given, with no parsing or checks.
 */
package com.pt.gamesdk.bean;

public class Charts {

	private String name;
	private String nickname;
	private String points;
	private String ranking;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public String getRanking() {
		return ranking;
	}

	public void setRanking(String ranking) {
		this.ranking = ranking;
	}
}
