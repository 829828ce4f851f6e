/* Stand-in for the Aliyun log SDK's BaseCredentials (not served by any registry): the common type
   of the credentials a SlsClient is built with (StsCredentials in the first commit). */
package com.aliyun.log.auth;

public abstract class BaseCredentials {
}
