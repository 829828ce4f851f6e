/*
 * Holds a temporary access key pair and security token; expiration is set to Long.MAX_VALUE and
 * nothing here changes it.
 */
package com.aliyun.log.auth;

public final class FederationToken {
	public String accessKeyId;
	public String accessKeySecret;
	public String securityToken;
	// 该token过期时间
	private long expiration;

	public FederationToken(String accessKeyId, String accessKeySecret,
			String securityToken) {
		this.accessKeyId = accessKeyId;
		this.accessKeySecret = accessKeySecret;
		this.securityToken = securityToken;
		this.expiration = Long.MAX_VALUE;
	}

	@Override
	public final String toString() {
		// Only the access key id is printed; secret and token show as ***.
		return "FederationToken [tempAk=" + this.accessKeyId + ", tempSk="
				+ "***" + ", securityToken=" + "***" + ", expiration="
				+ this.expiration + "]";
	}
}
