/*
 * Login response for the Mos flow. It overrides the authcookie, message and status accessors to
 * use its own fields, so values set through a LoginResponseMos never reach the LoginResponse
 * fields of the same name. It adds interval, privilege, server, sync, upload, clientid,
 * licensestate and loginstatus, and its final toString prints only these Mos values.
 */
package com.chinamobile.ots.saga.login.bean;

public class LoginResponseMos extends LoginResponse {

    /**
     * Unlike in the parent, fields start as empty strings, so unset values print as empty rather
     * than null.
     */
    private String interval = "";
    private String privilege = "";
    private String server = "";
    private String sync = "";
    private String upload = "";

    private String authcookie2 = "";
    private String clientid = "";
    private String licensestate = "";
    private String loginstatus = "";
    private String message2 = "";
    /**
     * Shadows the parent's private status field; getStatus and setStatus here use this one.
     */
    private String status = "";

    /**
     * Overrides the parent accessor and reads authcookie2, which setAuthcookie below writes.
     */
    public String getAuthcookie() {
        return authcookie2;
    }

    public String getClientid() {
        return clientid;
    }

    public String getInterval() {
        return interval;
    }

    public String getLicensestate() {
        return licensestate;
    }

    public String getLoginstatus() {
        return loginstatus;
    }

    public String getMessage() {
        return message2;
    }

    public String getPrivilege() {
        return privilege;
    }

    public String getServer() {
        return server;
    }

    public String getStatus() {
        return status;
    }

    public String getSync() {
        return sync;
    }

    public String getUpload() {
        return upload;
    }

    /**
     * Writes authcookie2; the parent's authcookie field is left unchanged.
     */
    public void setAuthcookie(String authcookie) {
        this.authcookie2 = authcookie;
    }

    public void setClientid(String clientid) {
        this.clientid = clientid;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public void setLicensestate(String licensestate) {
        this.licensestate = licensestate;
    }

    public void setLoginstatus(String loginstatus) {
        this.loginstatus = loginstatus;
    }

    public void setMessage(String message) {
        this.message2 = message;
    }

    public void setPrivilege(String privilege) {
        this.privilege = privilege;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSync(String sync) {
        this.sync = sync;
    }

    public void setUpload(String upload) {
        this.upload = upload;
    }

    /**
     * The inherited authDate, authExpires, pubIp, syncAdrs, reportupload, hbReportupload and the
     * three state fields stay reachable through the parent getters but are not printed here. A
     * fresh object with only status "1" set prints empty values on every line except status-->1.
     */
    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("interval-->");
        builder.append(this.getInterval());
        builder.append("\n");
        builder.append("privilege-->");
        builder.append(this.getPrivilege());
        builder.append("\n");
        builder.append("server-->");
        builder.append(this.getServer());
        builder.append("\n");
        builder.append("sync-->");
        builder.append(this.getSync());
        builder.append("\n");
        builder.append("upload-->");
        builder.append(this.getUpload());
        builder.append("\n");

        builder.append("authcookie-->");
        builder.append(this.getAuthcookie());
        builder.append("\n");
        builder.append("clientid-->");
        builder.append(this.getClientid());
        builder.append("\n");
        builder.append("licensestate-->");
        builder.append(this.getLicensestate());
        builder.append("\n");
        builder.append("loginstatus-->");
        builder.append(this.getLoginstatus());
        builder.append("\n");
        builder.append("status-->");
        builder.append(this.getStatus());
        builder.append("\n");
        builder.append("message-->");
        builder.append(this.getMessage());
        return builder.toString();
    }
}
