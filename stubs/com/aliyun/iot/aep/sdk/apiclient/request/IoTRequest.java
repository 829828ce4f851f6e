/* Stand-in for the Aliyun IoT SDK's IoTRequest (not served by any registry): one API call (path,
 * API version, auth type, parameters) as built by IoTRequestBuilder. Immutable. */
package com.aliyun.iot.aep.sdk.apiclient.request;

import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class IoTRequest {

    private final String id = UUID.randomUUID().toString();
    private final String path;
    private final Scheme scheme;
    private final String apiVersion;
    private final String authType;
    private final Map<String, Object> params;

    IoTRequest(String path, Scheme scheme, String apiVersion, String authType, Map<String, Object> params) {
        this.path = path;
        this.scheme = scheme;
        this.apiVersion = apiVersion;
        this.authType = authType;
        this.params = Collections.unmodifiableMap(new LinkedHashMap<>(params));
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public Scheme getScheme() {
        return scheme;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public String getAuthType() {
        return authType;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "IoTRequest{path=" + path + ", apiVersion=" + apiVersion + ", authType=" + authType
                + ", params=" + params + "}";
    }
}
