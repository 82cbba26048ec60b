/*
 * Gathers a user's account and profile data in one bean: tokens, ids, contact details, names, a
 * third-party nickname and icon, an open id, a presign URL, birthday, sex, and the secat, secrt
 * and seExpireTime values. Fields from uptoken to nickname have getters only, so only code in this
 * package sets them; the rest have setter and getter pairs. Nothing in the class links one field
 * to another.
 */
package com.elvalio.net.bean;

public class ParamData{

	String uptoken;
	String key;
	String cid;
	String email;
	String iconURL;
	String phone;
	String userName;
	String userToken;
	String realName;
	String nickname;

	String thirdNickname;
	String thirdIcon;

	String openId;
	String presignURL;
	/**
	 * birthdayflag and sex are ints, so they read 0 until set. birthday is a String and reads
	 * null.
	 */
	private int birthdayflag;
	private String birthday;

    public String getSyvoVioOpenId() {
        return syvoVioOpenId;
    }

    public void setSyvoVioOpenId(String syvoVioOpenId) {
        this.syvoVioOpenId = syvoVioOpenId;
    }

    private String syvoVioOpenId;

    public String getSyvoVioUserToken() {
        return syvoVioUserToken;
    }

    public void setSyvoVioUserToken(String syvoVioUserToken) {
        this.syvoVioUserToken = syvoVioUserToken;
    }

    private String syvoVioUserToken;

    /**
     * These use the same three names as in UserSecretInfo, but nothing in this class copies values
     * to or from that class.
     */
    private String secat;
    private String secrt;
    /**
     * A Long rather than a long, so it can be null, and it reads null until setSeExpireTime is
     * called.
     */
    private Long seExpireTime;

    public void setSecat(String secat) {
        this.secat = secat;
    }

    public String getSecat() {
        return secat;
    }

    public void setSecrt(String secrt) {
        this.secrt = secrt;
    }

    public String getSecrt() {
        return secrt;
    }

    public void setSeExpireTime(Long seExpireTime) {
        this.seExpireTime = seExpireTime;
    }

    public Long getSeExpireTime() {
        return seExpireTime;
    }

    private String devCenterToken;

    public String getDevCenterToken() {
        return devCenterToken;
    }

    public void setDevCenterToken(String devCenterToken) {
        this.devCenterToken = devCenterToken;
    }

    public String getUptoken() {
		return uptoken;
	}
	public String getKey() {
		return key;
	}
	public String getCid() {
		return cid;
	}
	public String getEmail() {
		return email;
	}
	public String getIconURL() {
		return iconURL;
	}
	public String getPhone() {
		return phone;
	}
	public String getUserName() {
		return userName;
	}
	public String getUserToken() {
		return userToken;
	}
	public String getRealName() {
		return realName;
	}
	/**
	 * Reads the nickname field. That field has no matching setter.
	 */
	public String getNickName() {
		return nickname;
	}

	public String getThirdNickname() {
		return thirdNickname;
	}
	public void setThirdNickname(String thirdNickname) {
		this.thirdNickname = thirdNickname;
	}
	public String getThirdIcon() {
		return thirdIcon;
	}
	public void setThirdIcon(String thirdIcon) {
		this.thirdIcon = thirdIcon;
	}
	public String getOpenId() {
		return openId;
	}
	public void setOpenId(String openId) {
		this.openId = openId;
	}
	public void setPresignURL(String presignURL) {
		this.presignURL = presignURL;
	}
	public String getPresignURL() {
		return presignURL;
	}
	public int getBirthdayflag() {
		return birthdayflag;
	}
	public void setBirthdayflag(int birthdayflag) {
		this.birthdayflag = birthdayflag;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	private int sex;
}
