/*
 * Holds one award record as a plain bean extending ImageAble: ticket, credentials, type, timing
 * and the recipient's contact details. Its getters put display text in place of missing values.
 * The status getter prefers an explicit Status string and otherwise builds a label from the
 * numeric State.
 */
package com.dalvaza.award;

import com.cydalia.datacenter.ImageAble;
import com.cydalia.util.Validator;

public class AwardItemInfo extends ImageAble {

	String TicketID;
	String Password;
	String Key;
	int Type;
	String Status;
	/**
	 * Numeric state that only getStatus reads, when Status is not effective; it has no getter.
	 */
	int State;
	String AwardTime;
	String Name;
	String Description;
	String StartTime;
	String EndTime;
	String MyName;
	String MyPhone;
	String MyAddress;
	
	public String getStartTime() {
		return StartTime;
	}
	public void setStartTime(String startTime) {
		StartTime = startTime;
	}
	public String getEndTime() {
		return EndTime;
	}
	public void setEndTime(String endTime) {
		EndTime = endTime;
	}
	public String getMyAddress() {
		// Each contact getter returns the fixed placeholder text instead of an ineffective value,
		// so callers can display the result directly.
		if (!Validator.isEffective(MyAddress)) return "暂无";
		return MyAddress;
	}
	public void setMyAddress(String myAddress) {
		MyAddress = myAddress;
	}
	public String getMyName() {
		if (!Validator.isEffective(MyName)) return "暂无";
		return MyName;
	}
	public void setMyName(String myName) {
		MyName = myName;
	}
	public String getMyPhone() {
		if (!Validator.isEffective(MyPhone)) return "暂无";
		return MyPhone;
	}
	public void setMyPhone(String myPhone) {
		MyPhone = myPhone;
	}
	public String getStatus() {
		// An effective Status always wins over State. With Status unset and State 2 the second
		// label is returned. Any State outside 1, 2, 3 and 9, including the default 0, gives the
		// last label.
		if (Validator.isEffective(Status)) return Status; 
		if (1 == State){
			return "成功兑换";
		} else if ( 2 == State){
			return "已经发货";
		} else if ( 3 == State){
			return "结束";
		} else if ( 9 == State){
			return "取消";
		} else {
			return "未发货";
		}
	}
	public void setState(int state) {
		this.State = state;
	}
	public void setStatus(String status) {
		Status = status;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getAwardTime() {
		return AwardTime;
	}
	public void setAwardTime(String awardTime) {
		AwardTime = awardTime;
	}
	public int getType() {
		return Type;
	}
	public void setType(int type) {
		Type = type;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public String getKey() {
		return Key;
	}
	public void setKey(String key) {
		Key = key;
	}
	public String getTicketID() {
		return TicketID;
	}
	public void setTicketID(String ticketID) {
		TicketID = ticketID;
	}
	public String getPassword() {
		return Password;
	}
	public void setPassword(String password) {
		Password = password;
	}
	public void Print(String TAG)
	{
	}
}
