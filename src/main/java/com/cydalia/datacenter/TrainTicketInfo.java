/*
 * Recognises a 144-character train ticket text and picks one of three layouts from its first two
 * digits. It then extracts a ticket number, and for layout 1 also a departure time, into typed
 * fields. getFields returns only the fields that have been set.
 */
package com.cydalia.datacenter;

import java.util.ArrayList;
import java.util.List;

public class TrainTicketInfo extends ContentBaseInfo {
	
	private CommonFieldInfo TicketNo;//车票编号
	private CommonFieldInfo DepartureTime;//出发时间
	private CommonFieldInfo PID;
	@Override
	public List<CommonFieldInfo> getFields(){
		List<CommonFieldInfo> fields = new ArrayList<CommonFieldInfo>();
		if(TicketNo!=null) fields.add(TicketNo);
		if(DepartureTime!=null) fields.add(DepartureTime);
		if(PID!=null) fields.add(PID);
		return fields;
	}
	
	@Override
	public ContentFormat getFormat(){
		// Also stores the format into the inherited field as a side effect.
		return format = ContentFormat.TrainTicket;
	}
	
	public CommonFieldInfo getTicketNo() {
		return TicketNo;
	}

	public void setTicketNo(CommonFieldInfo ticketNo) {
		TicketNo = ticketNo;
	}

	public CommonFieldInfo getDepartureTime() {
		return DepartureTime;
	}

	public void setDepartureTime(CommonFieldInfo departureTime) {
		DepartureTime = departureTime;
	}
	public CommonFieldInfo getPID() {
		return PID;
	}

	public void setPID(CommonFieldInfo pID) {
		PID = pID;
	}


	@Override
	public String toString(){
		return "ticketno:"+TicketNo 
				+"\nDepartureTime:"+DepartureTime 
				+"\nPID:"+PID;
	}
	/**
	 * 判断车票的类型
	 * @param str 车票的字面信息
	 * @return 	0:未能识别出来
	 * 			1、2、3:对应的车票格式
	 */
	public static int IsTrainTicketFormat(String str) {
		// A prefix of 26–52 gives 1 and 0–25 gives 3. Any other prefix that still parses, such as
		// "60" or "-1", gives 2 only if characters 3 to 8 parse as an integer. A non-numeric
		// prefix falls to the outer catch and returns 0.
		if(str == null || str.length() != 144)//只识别长度为144的内容
			return 0;
		String Letter = "";
		try{
			Letter = str.substring(0, 2);//前两位数字决定车票格式

			int n = Integer.parseInt(Letter);
			if(n>=26 && n <= 52) //26-52
				return 1;
			else if(n>=0 && n<=25) //0-25
				return 3;
			String s2 = str.substring(2, 8);
			try {
				Integer.valueOf(s2);//判断第3到8位是否为数字
				return 2;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {}
		
		return 0;
	}

	@Override
	public boolean Parser() {
		// Only the recognised layout's fields are created; PID is never set here, so getFields
		// includes it only after setPID.
		boolean ret = true;
		int mode = IsTrainTicketFormat(OriContent);
		if(mode == 1) {
			try {
				String s = OriContent.substring(0, 2);

				// Adding 39 shifts the prefix into character codes, and %C prints the character
				// upper-cased. For example, prefix 26 gives code 65, printed as A, and the six
				// digits follow it.
				int num = Integer.parseInt(s)+39;
				String t = String.format("%C", num);
				String s1 = OriContent.substring(2, 8);
				TicketNo = new CommonFieldInfo();
				TicketNo.setType(10);
				TicketNo.setData(t+s1);
				DepartureTime = new CommonFieldInfo();
				DepartureTime.setType(11);
				// The last seven characters hold the time, and only the first four are used, as
				// hours and minutes: "0830…" becomes 08时30分.
				String departureTime = OriContent.substring(137, 144);
				DepartureTime.setData(departureTime.substring(0, 2)+"时"+departureTime.substring(2, 4)+"分");
			} catch (Exception e) {
				e.printStackTrace();
				ret = false;
			}
			
		} else if(mode == 2) {
			try {
				TicketNo = new CommonFieldInfo();
				TicketNo.setType(10);
				TicketNo.setData(OriContent.substring(2, 8));
			} catch (Exception e) {
				ret = false;
			}
		} else if(mode == 3) {
			try {
				String s = OriContent.substring(0, 2);

				// Here the offset is 65, so prefix 00 gives A and 05 gives F.
				int num = Integer.parseInt(s)+65;
				String t = String.format("%C", num);
				String s2 = OriContent.substring(2, 8);
				TicketNo = new CommonFieldInfo();
				TicketNo.setType(10);
				TicketNo.setData(t+s2);
			} catch (Exception e) {
				ret = false;
			}
		} else {
			ret = false;
		}
		return ret;
	}
	
	@Override
	public String getDiscription(){
		return "火车票";
	}

	@Override
	public int getFormatRes() {
		return 0;
	}

	@Override
	public int getFormatNameRes() {
		return 0;
	}
}
