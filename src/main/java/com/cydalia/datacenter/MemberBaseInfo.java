/*
 * Holds a member's account id, nickname and gender code plus an inherited image. The gender is
 * stored as "1" for male and "2" for female.
 */
package com.cydalia.datacenter;

public class MemberBaseInfo extends ImageAble{
	
	private String AccountID;      /** 账号名 **/
	
	private String NickName;      /** 会员昵称**/
	
	private String Gender;        /** 性别,1:男; 2:女 **/
	
	public String getID() {
		return AccountID;
	}
	
	public void setID(String accountID) {
		AccountID = accountID;
	}
	
	public String getNickName(){
	    // A null nickname is returned as an empty string.
	    return NickName == null ? "" : NickName;
	}
	
	public void setNickName(String nickName) {
        NickName = nickName;
    }
	
	/**
	 * Any code other than "1", including null, is shown as 女.
	 */
	public String getGenderCN() {
	    return isMale() ? "男": "女";
	}
	

    public String getGender() {
        return Gender;
    }

    public void setGender(String mGender) {
        this.Gender = mGender;
    }
	

	public void setMale() {
		Gender = "1";
	}
	

	public void setFemale() {
		Gender = "2";
	}
	
	public boolean isMale() {
		return "1".equals(Gender);
	}
	
	public ImageInfo getImageInfo() {
	    return Img;
	}

	
	@Override
    public String toString() {
        return "member id "+AccountID +", name="+NickName+", image url="+getImageUrl()+", "+super.toString();
    }
}
