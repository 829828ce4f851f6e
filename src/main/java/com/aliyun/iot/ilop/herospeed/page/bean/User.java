/*
 * Equality and hashing go by name alone, so two entries with the same name and different passwords
 * count as the same account.
 */
package com.aliyun.iot.ilop.herospeed.page.bean;

/**
 * One account of the login screen's history, kept as JSON in the "users" preferences. Two users
 * are the same account when their names are equal.
 */
public class User {
    private String name;
    private String pwd;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof User)) {
            return false;
        }
        String other = ((User) o).name;
        // The password is ignored, and two users whose names are both null are equal.
        return name == null ? other == null : name.equals(other);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal names give equal hashes, and a null name hashes to 0.
        return name == null ? 0 : name.hashCode();
    }
}
