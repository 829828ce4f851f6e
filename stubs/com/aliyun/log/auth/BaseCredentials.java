/* Stand-in for the Aliyun log SDK's BaseCredentials (not served by any registry): the common type
   of the credentials a SlsClient is built with, such as StsCredentials. */
package com.aliyun.log.auth;

public abstract class BaseCredentials {
}
