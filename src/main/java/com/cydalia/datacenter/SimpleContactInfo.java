/*
 * Holds a contact's id, name, address and phone as plain strings. getMD5 hashes the name, address
 * and phone joined together, without the id, and a null field adds the text "null". toString
 * includes the name whenever it is non-null and the address and phone only when effective, each
 * followed by ";", so name "A" with phone "1" gives "A;1;".
 */
package com.cydalia.datacenter;

import com.cydalia.util.DataConverter;
import com.cydalia.util.Validator;

public class SimpleContactInfo {

	String Id;
	String Name;
	String Address;
	String Phone;
	
	public SimpleContactInfo(){
		
	}
	
	public SimpleContactInfo(String id, String name, String addr, String phone){
		Id = id;
		Name = name;
		Address = addr;
		Phone = phone;
	}
	
	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}
	
	public String getMD5() {
		return DataConverter.getMD5((Name + Address + Phone).getBytes());
	}

	public String toString(){
		String result =  "";
		if(Name != null){
			result += Name + ";";
		}
		if(Validator.isEffective(Address)){
			result += Address + ";";
		}
		if(Validator.isEffective(Phone)){
			result += Phone + ";";
		}

		return result;
	}
	
}
