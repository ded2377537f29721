/*
 * Holds one express tracking result as ExpressInfoParser fills it: tracking id, check code,
 * timestamp, query time, error type, tips and trace lines. SearchTime is parsed from text by
 * setExpressTime and formatted back through VeDate by the two date getters.
 */
package com.cydalia.datacenter;

import com.cydalia.util.VeDate;

import java.util.Date;
import java.util.List;

public class ExpressInfo extends	ExpressBaseInfo
{

	
	String		ExpressId;
	String		TimeStamp;
	Date		SearchTime;
	List<String>ExpressTrace;
	
	String    ErrorType;
	String	  CheckCode;
	String	  Tips;
	
	
	/**
	 * The trace list is cleared in place rather than dropped, and the inherited image is emptied;
	 * each step is skipped when its object is null.
	 */
	public void Release()
	{
		if (ExpressTrace != null)
		{
			ExpressTrace.clear();
		}
		if(Img!=null)
		{
			Img.Clear();
		}
	}
	
	public String getErrorType() {
		return ErrorType;
	}

	public void setErrorType(String errorType) {
		ErrorType = errorType;
	}

	public String getTips() {
		return Tips;
	}

	public void setTips(String tips) {
		Tips = tips;
	}



	public String getExpressId()
	{
		return ExpressId;
	}
	
	public void setExpressId(String expressId)
	{
		this.ExpressId = expressId;
	}
	
	
	public void setCheckCode(String checkCode)
	{
		this.CheckCode = checkCode;
	}
	
	public String getCheckCode()
	{
		return CheckCode;
	}
	
	public String getExpressDay() {
		return VeDate.getDay(SearchTime);
	}
	
	public String getExpressDate()
	{
		return VeDate.getYYMMDDHHMMSS(SearchTime);
	}


	public void setExpressTime(String searchTime)
	{
		// try date-time first, fall back to date only
		SearchTime = VeDate.StrToDateTime(searchTime);
		// If neither format parses, SearchTime stays null, and the date getters then pass null to
		// VeDate.
		if(SearchTime == null)SearchTime = VeDate.strToDate(searchTime);
	}

	public String getTimeStamp() {
		return TimeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.TimeStamp = timeStamp;
	}
	
	public int getExpressTraceSize(){
		// Reports 0 when no trace list was set.
		return ExpressTrace == null ? 0 : ExpressTrace.size();
	}
	
	public List<String> getExpressTrace() {
		return ExpressTrace;
	}

	public void setExpressTrace(List<String> ExpressTrace) {
		this.ExpressTrace = ExpressTrace;
	}
	
	public void Print(String TAG)
	{
		if (ExpressTrace != null)
		{
			int len = ExpressTrace.size();
			for (int i = 0; i < len; i++)
			{
			}
		}
	}
	 
}
