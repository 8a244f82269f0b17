package com.zalterix.managesystem2.client.model;

/**
 * A user row of the unbind-phone screen: id, name and the IMEI of the bound phone.
 */
public class UserInfoEntity {
    private String userid;
    private String username;
    private String imei;
    /** Set when the row has an IMEI, so its reset button can be used. */
    private boolean isclicked;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setIsclicked(boolean isclicked) {
        this.isclicked = isclicked;
    }
}
