/*
 * Immutable role report passed to SDKInterface.submitRoleInfo; every field except serverName has a
 * getter, and SDKCore logs the values of all five getters.
 */
package com.c3733.sdk.params;

/**
 * 游戏角色信息
 */
public class RoleInfo {
	private final String roleId; // 角色ID
	private final String roleName; // 角色名称
	private final String serverId; // 区服ID
	private final String serverName; // 区服名称
	/**
	 * Level and creation time are longs; MainActivityTest's page sends them as the strings "35"
	 * and "1700000000".
	 */
	private final long roleLevel; // 角色等级
	private final long createTime; // 角色创建时间

	public RoleInfo(String roleId, String roleName, String serverId, String serverName, long roleLevel, long createTime) {
		this.roleId = roleId;
		this.roleName = roleName;
		this.serverId = serverId;
		this.serverName = serverName;
		this.roleLevel = roleLevel;
		this.createTime = createTime;
	}

	public String getRoleId() {
		return this.roleId;
	}

	public String getRoleName() {
		return this.roleName;
	}

	public String getServerId() {
		return this.serverId;
	}

	public long getRoleLevel() {
		return this.roleLevel;
	}

	public long getCreateTime() {
		return this.createTime;
	}
}
