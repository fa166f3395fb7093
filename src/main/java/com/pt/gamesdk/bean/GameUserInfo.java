/*
 * Plain holder for the playing user's game state (uid, role name and level, server and game ids,
 * balance, game score, consumption, login time and an action code), with public fields plus a
 * getter and setter for each. GetCharts reads the role name, level, balance, game score and
 * consumption from it to build its upload request.
 */
package com.pt.gamesdk.bean;

public class GameUserInfo {

	/**
	 * GetCharts does not read this; it sends action 3 itself.
	 */
	public int action;
	public String loginTime ;
	public int gameId;
	public String uid; // 当前登陆用户id
	public int roleLevel; // 角色等级
	public String gameRole; // 角色名称
	public int serverId; // 服务器id
	public int balance = -1; // 平台账号余额，-1 表示未知
	public int gamescore; // 游戏币
	/**
	 * Starts at 0, so an upload sends consume=0 until a caller sets it.
	 */
	public int consumption = 0;
	
	public void setAction(int action) {
		this.action = action;
	}

	public int getAction() {
		return action;
	}
	
	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime ;
	}

	public String getLoginTime() {
		return this.loginTime ;
	}
	public void setConsumption(int consumption) {
		this.consumption = consumption;
	}

	public int getConsumption() {
		return consumption;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public int getGameId() {
		return gameId;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public int getBalance() {
		return balance;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}

	public String getGameRole() {
		return gameRole;
	}

	public void setGameRole(String gameRole) {
		this.gameRole = gameRole;
	}

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public int getGamescore() {
		return gamescore;
	}

	public void setGamescore(int gamescore) {
		this.gamescore = gamescore;
	}

}
