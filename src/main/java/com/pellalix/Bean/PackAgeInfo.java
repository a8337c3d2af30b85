/*
 * A Gson-bound holder for the package settings JSON, where each field takes the value of the key
 * named in its annotation and two nested classes take the nested objects. Accessor.initGame fills
 * it from the PackageInfo.txt asset and then overwrites inseid, language and applicationId with
 * runtime values. Accessor also keeps it for GetPkgData and re-serializes it in GetPkgDataJson.
 */
package com.pellalix.Bean;

import com.google.gson.annotations.SerializedName;

public class PackAgeInfo {
    @SerializedName("spid")
    public String spid;

    @SerializedName("queryUrl")
    public String queryUrl;

    /**
     * The boxed Boolean and Integer fields stay null when their key is absent, so reading them
     * into a primitive needs a null check first.
     */
    @SerializedName("isOut")
    public Boolean isOut;

    @SerializedName("isDebug")
    public Boolean isDebug;

    @SerializedName("version")
    public String version;

    @SerializedName("pkg")
    public String pkg;

    @SerializedName("hotUpdate")
    public Boolean hotUpdate;

    @SerializedName("showKf")
    public Boolean showKf;

    @SerializedName("inseid")
    public Integer inseid;

    /**
     * The JSON key is capitalized "Deploy", unlike the field, so renaming either one breaks the
     * mapping.
     */
    @SerializedName("Deploy")
    public DeployDTO deploy;

    @SerializedName("update_url")
    public String updateUrl;

    @SerializedName("language")
    public String language;

    @SerializedName("applicationId")
    public String applicationId;

    @SerializedName("update_info")
    public UpdateInfoDTO updateInfo;

    public static class DeployDTO {
        @SerializedName("login_bg")
        public String loginBg;
        @SerializedName("login_logo")
        public String loginLogo;

        @Override
        public String toString() {
            return "DeployDTO{" +
                    "loginBg='" + loginBg + '\'' +
                    ", loginLogo='" + loginLogo + '\'' +
                    '}';
        }
    }

    /**
     * This class has no toString override, so PackAgeInfo.toString prints Object's default
     * class-and-hash text for updateInfo instead of its fields.
     */
    public static class UpdateInfoDTO {
        @SerializedName("resources")
        public String resources;
        @SerializedName("res")
        public String res;
        @SerializedName("internal")
        public String internal;
        @SerializedName("main")
        public String main;
    }

    @Override
    public String toString() {
        return "PackAgeInfo{" +
                "spid='" + spid + '\'' +
                ", queryUrl='" + queryUrl + '\'' +
                ", isOut=" + isOut +
                ", isDebug=" + isDebug +
                ", version='" + version + '\'' +
                ", pkg='" + pkg + '\'' +
                ", hotUpdate=" + hotUpdate +
                ", showKf=" + showKf +
                ", inseid=" + inseid +
                ", deploy=" + deploy +
                ", updateUrl='" + updateUrl + '\'' +
                ", language='" + language + '\'' +
                ", updateInfo=" + updateInfo +
                '}';
    }
}
