/*
 * Holds a member's profile and login details on top of MemberBaseInfo: score, address, city, bound
 * phone, password, registration data and a birthday that drives the constellation. Both birthday
 * setters recompute the constellation through ConstellationProphet, so the constellation matches
 * the birthday only when the birthday is changed through them. Login state is a string flag in
 * which only "-1" means logged out.
 */
package com.cydalia.datacenter;

import com.cydalia.util.ConstellationProphet;
import com.cydalia.util.VeDate;

import java.util.Date;

public class UserDetailInfo extends MemberBaseInfo {
	
	private String CurScore;
	private String Address;
	private String Constellation;	
	/**
	 * The birthday defaults to 1985-01-01, but the constellation is not derived from this default,
	 * so it stays null until a setBirthday call.
	 */
	private Date Birthday = VeDate.strToDate("1985-01-01");
	
	private String Password;					//用户登录密码
	private String LoginType;					//登录用户类型
	private String RegisterTime;
	private String LoginSource;
	private String CityID;
	private String CityName;
	private String BindedPhone = null;				//绑定的手机
	
	/**
	 * Starts logged out; setLogin writes "1", but isLogin accepts any value other than "-1".
	 */
	private String LoginFlag = "-1";			//登录标志
	private String WeiboID = "";
	
	public void setCurScore(String curScore) {
		CurScore = curScore;
	}
	
	public String getCurScore() {
		return CurScore;
	}
	
	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getConstellation() {
		return Constellation;
	}
	
	//设置星座信息
	private void setConstellation(String constellation) {
		this.Constellation = constellation;
	}
	
	public String getRegisterTime() {
		return RegisterTime;
	}

	public void setRegisterTime(String registerTime) {
		RegisterTime = registerTime;
	}

	public Date getBirthday(){
		// A null birthday is replaced by the default and stored, so later reads and getStrBirthday
		// see the default date too.
		if(Birthday == null){
			Birthday = VeDate.strToDate("1985-01-01");
		}
		return Birthday;
	}

	public String getStrBirthday(){
		// Unlike getBirthday, this only returns the fallback text and leaves the field null.
		return Birthday == null ? "1985-01-01" : VeDate.getDay(Birthday);
	}
	
	public void setBirthday(Date birthday) {
		Birthday = birthday;
        // The constellation is recomputed from the date passed in, on every call.
        setConstellation(ConstellationProphet.tellme(Birthday));
	}	
	
	/*
	=:public void setBirthday(String birthday): 设置用户生日，参数类型为String
	*/
	public void setBirthday(String birthday) {
		Birthday = VeDate.strToDate(birthday);
		// A string VeDate cannot turn into a date falls back to the default, so for example "abc"
		// gives 1985-01-01 and its constellation.
		if(Birthday == null){
			Birthday = VeDate.strToDate("1985-01-01");
		}
		setConstellation(ConstellationProphet.tellme(Birthday));
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String password) {
		this.Password = password;
	}

	public String getLoginType() {
		return LoginType;
	}

	public void setLoginType(String loginType) {
		LoginType = loginType;
	}
	
	public String getLoginSource() {
		return LoginSource;
	}

	public void setLoginSource(String loginSource) {
		LoginSource = loginSource;
	}

	public String getCityID() {
		return CityID;
	}

	public void setCityID(String cityID) {
		CityID = cityID;
	}

	public String getCityName() {
		return CityName;
	}

	public void setCityName(String cityName) {
		CityName = cityName;
	}
	
	public String getBindedPhone() {
		return BindedPhone;
	}
	
	public void setBindedPhone(String bindtel) {
		BindedPhone = bindtel;
	}
	
	public String getLoginFlag() {
		return LoginFlag;
	}
	
	public void setLoginFlag(String loginFlag) {
		LoginFlag = loginFlag;
	}
	
	public void setLogin() {
		LoginFlag = "1";
	}
	
	public void setLogout() {
		LoginFlag = "-1";
	}
	
	public boolean isLogin() {
		// A null flag counts as logged in, because only the exact string "-1" means logged out.
		return !"-1".equals(LoginFlag);
	}

	public String getWeiboID() {
		return WeiboID;
	}

	public void setWeiboID(String weiboID) {
		WeiboID = weiboID;
	}

	@Override
	public String toString() {
		// A set password prints as six asterisks and an unset one as null; the birthday goes
		// through getStrBirthday, so a null date prints the default text.
		return "UserDetail accountid=" + getID()
		+", Password="+ (Password == null ? null : "******")
		+ ", Constellation="+Constellation
		+ ", birthday=" + getStrBirthday()
		+ super.toString();
	}
	
}
