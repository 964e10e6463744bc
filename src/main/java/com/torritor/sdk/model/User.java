/*
 * Serializable record of a logged-in user, with shop and terminal details filled in through
 * setters after login. hasRight decides whether a transaction type is allowed. If PosPCaller has a
 * transaction type list and knows the id, its permitted flag decides; otherwise the character at
 * that id in the menu string must be '1'. hasBankCardRight is true when any id in the bank-card
 * range passes hasRight.
 */
package com.torritor.sdk.model;

import com.torritor.sdk.PosPCaller;

import java.io.Serializable;

/**
 * 登录用户(管理员 0、操作员 1、POS 终端 9)。status 既是登录状态也是启用标志: 0 停用/未登录, 1 启用。
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * Starts empty rather than null, and so does menu; a default user is an operator (type 1) with
	 * status 1.
	 */
	private String login = "";
	private String userName;
	private String posId;
	private String pointId;
	private int userType = 1;
	private int status = 1;
	private String menu = "";
	private int signing;
	private String shopUuid;
	private String wangdianUuid;
	private String shopName;
	private String shopNamePos;
	private String shopLogoUrl;
	private String branchID;
	private long loginTime;

	public User() {
	}

	/** 登录时只知道登录名, 用户名也先用它(修改密码按用户名提交) */
	public User(String login) {
		this.login = login;
		this.userName = login;
	}

	/**
	 * The id and posId given here stay null in the other constructors.
	 */
	public User(String id, String login, String posId, int userType, String menu, int status, String userName) {
		this.id = id;
		this.login = login;
		this.posId = posId;
		this.userType = userType;
		this.menu = menu;
		this.status = status;
		this.userName = userName;
	}

	/** 按交易类型 id 判断权限: 已有交易类型以签到后的开放标志为准, 否则看菜单位 */
	public boolean hasRight(int transTypeId) {
		// Skips the lookup while PosPCaller has no transaction type list, so before that list
		// exists only the menu string is consulted.
		TransType t = PosPCaller.mListTransType == null ? null : PosPCaller.getTransTypeById(transTypeId);
		if (t != null) {
			return t.mBoolPermitted;
		}
		// One character per type id, indexed from 0. For example, menu "0110" allows ids 1 and 2;
		// id 4 lies past the end and is refused, as is any id when menu is null.
		return menu != null && transTypeId < menu.length() && menu.charAt(transTypeId) == '1';
	}

	public boolean hasBankCardRight() {
		// The range is inclusive at both ends, and the loop stops at the first allowed id.
		for (int i = TransType.PAY_BANK_CARD; i <= TransType.PAY_BANK_CARD_POINT_SEARCH; i++) {
			if (hasRight(i)) {
				return true;
			}
		}
		return false;
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getLogin() { return login; }
	public String getUserName() { return userName; }
	public String getPosId() { return posId; }
	public void setPosId(String posId) { this.posId = posId; }
	public String getPointId() { return pointId; }
	public void setPointId(String pointId) { this.pointId = pointId; }
	public int getUserType() { return userType; }
	public void setUserType(int userType) { this.userType = userType; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public String getMenu() { return menu; }
	public void setMenu(String menu) { this.menu = menu; }
	public int getSigning() { return signing; }
	public void setSigning(int signing) { this.signing = signing; }
	public void setShopUuid(String shopUuid) { this.shopUuid = shopUuid; }
	public String getWangdianUuid() { return wangdianUuid; }
	public void setWangdianUuid(String wangdianUuid) { this.wangdianUuid = wangdianUuid; }
	public String getShopName() { return shopName; }
	public void setShopName(String shopName) { this.shopName = shopName; }
	public String getShopNamePos() { return shopNamePos; }
	public void setShopNamePos(String shopNamePos) { this.shopNamePos = shopNamePos; }
	public String getShopLogoUrl() { return shopLogoUrl; }
	public void setShopLogoUrl(String shopLogoUrl) { this.shopLogoUrl = shopLogoUrl; }
	public void setBranchID(String branchID) { this.branchID = branchID; }
	public void setLoginTime(long loginTime) { this.loginTime = loginTime; }
}
