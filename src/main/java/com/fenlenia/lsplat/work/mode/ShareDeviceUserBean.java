/*
 * A Member subtype for a user bound to a shared device, with public fields that callers set
 * directly.
 */
package com.fenlenia.lsplat.work.mode;

public class ShareDeviceUserBean extends Member {
    private static final long serialVersionUID = 8517957994607594169L;
    public String description;
    public String identityAlias;
    public String iotId;
    public String identityId;
    public long bindTime;
    public int status;
    public int owned;
    public String deviceName;

    @Override
    public String toString() {
        return "ShareDeviceUserBean{" +
                "description='" + description + '\'' +
                ", identityAlias='" + identityAlias + '\'' +
                ", iotId='" + iotId + '\'' +
                ", identityId='" + identityId + '\'' +
                ", bindTime=" + bindTime +
                ", status=" + status +
                ", owned=" + owned +
                '}';
    }

    /**
     * Always reports true, so code that checks isIotDevice treats this member as an IoT entry.
     */
    @Override
    public boolean isIotDevice() {
        return true;
    }
}
