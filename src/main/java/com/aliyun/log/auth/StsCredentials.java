/*
 * Holds an access key pair and security token, each trimmed; a null argument makes trim throw
 * NullPointerException.
 */
package com.aliyun.log.auth;

public final class StsCredentials extends BaseCredentials {
	public String accessKeyId;
	public String accessKeySecret;
	public String securityToken;

	public StsCredentials(String id, String key, String stsToken) {
		accessKeyId = id.trim();
		accessKeySecret = key.trim();
		this.securityToken = stsToken.trim();
	}
}
