/*
 * Holds a user's profile: names, login, phone, UUID, password, sex, ID, contact and personal info
 * strings, plus location, school and family-role objects. Several string fields start as the
 * four-letter text "null", not Java null, so a null check will not spot them as unset. Only a few
 * getters exist; other fields are reached through public or package access.
 */
package com.syvovio.ippmodel;

/**
 * IppUser
 * IPP 用户信息
 */
public class IppUser {

	/** 用户名字*/
	private String mName="null" ;

	/** 用户别名*/
	public String mNickName ="null";

		
	/** 用户的登录名*/
	public String mLoginName="null" ;
	
	/** 用户电话号码*/
	private long mAutoPhoneNum ;
	
	/**用户设备UUID*/
	private String mUUID="null" ;
	
	/**用户密码*/
	private String mPassword="null";

	
	/**用户性别*/
	private int mSex ;
	
	/**用户ID*/
	public String mUserId;
	String mRemark ;
	private String callnum;
	private String callname;
	private String schoolinfo;
	private String sexinfo;
	private String ageinfo;
	private String birthdayinfo;
	private String signinfo;
	private GPSPosition position;//位置坐标
	private City nativePlace;//用户籍贯
	private School juniorSchool;//初中
	private School seniorSchool;//高中
	private School unversity;;//本科
	private School postgraduateUniv;//研究生
	private FamilyRole mRole;
   
     /**
      * 
      * 获取登录信息
      */
     public String getLoginState(){
     	// mRemark has no setter here, so this is Java null until code in the same package assigns
     	// it.
     	return mRemark ;
     }

	/**
	 * 
	 * 将用户信息名称显示
	 */
	public String toString(){
	    // Prints the scalar and string fields only. position, nativePlace, the schools and mRole
	    // are not included.
	    return "name=" +mName+" loginname="+this.mLoginName+" nickname="+mNickName+
	    		" phonenum="+mAutoPhoneNum+" password="+mPassword+" sex="+mSex+
	    		" mUserId="+this.mUserId+" uuid="+mUUID+" callnum = "+ callnum +
	    		"  callname= "+ callname +"  schoolinfo= "+ schoolinfo +
	    		"  sexinfo= "+ sexinfo +"  ageinfo= "+ ageinfo +
	    		"  birthdayinfo= "+ birthdayinfo +"  signinfo= "+ signinfo+" remark ="+this.mRemark;
};

	
	/**
	 * 获取用户名字信息
	 */
	public String getName() {
		return mName;
	}
	/**
	 * 获取用户ID
	 */
	public String getID() {
		return mUserId;
	}

}
