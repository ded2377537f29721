/*
 * Holds one member action record: id, content, grade, an optional audio attachment and the moment
 * it happened, kept as a Date and turned into display text or elapsed seconds through VeDate.
 */
package com.cydalia.datacenter;

import com.cydalia.util.Validator;
import com.cydalia.util.VeDate;

import java.util.Date;

public class BehaviorInfo extends MemberBaseInfo
{
	String Pkid, Content, Grade;
	Date ActionTime;
	/**
	 * Stays -1 until setLineCount is called; nothing else here changes it.
	 */
	int lineCount = -1;
	String CommentId;
	AudioInfo Audio;

	public BehaviorInfo()
	{

	}

	public String getPkid()
	{
		return Pkid;
	}
	
	public void setPkid(String p)
	{
		Pkid = p;
	}

	public void setLineCount(int count)
	{
		lineCount = count;
	}

	public int getLineCount()
	{
		return lineCount;
	}

	public String getElapseTime()
	{
		return VeDate.getElapseTimeCN(ActionTime);
	}

	public int getElapseTimeBySeconds()
	{
		return VeDate.getElapseTimeBySeconds(ActionTime);
	}

	public int getElapseTimeBySeconds(Date now)
	{
		return VeDate.getElapseTimeBySeconds(now, ActionTime);
	}

	/**
	 * Rebuilds ActionTime from a count of seconds through VeDate, so the elapse getters then
	 * report from that derived moment.
	 */
	public void setElapseTime(int sec)
	{
		ActionTime = VeDate.getExpectDateBySeconds(sec);
	}

	public void setElapseTime(Date now, int sec)
	{
		ActionTime = VeDate.getExpectDateBySeconds(now, sec);
	}

	public String getContent()
	{
		return Content;
	}

	public void setContent(String content)
	{
		this.Content = content;
	}

	public String getCommentId()
	{
		return CommentId;
	}

	public void setCommentId(String n)
	{
		CommentId = n;
	}
	
	/**
	 * With an effective CommentId the action shows as the day of ActionTime; otherwise it shows as
	 * the elapsed-time text.
	 */
	public String getActionDate()
	{
		if (Validator.isEffective(CommentId)) {
			return VeDate.getDay(ActionTime);
		} else {
			return getElapseTime();
		}
	}
	
	public void setActionDate(String Date)
	{
		ActionTime = VeDate.StrToDateTime(Date);
	}
	
	public String getGrade()
	{
		return Grade;
	}
	
	public void setGrade(String grade)
	{
		Grade = grade;
	}
	
	public AudioInfo getAudio()
	{
		return Audio;
	}
	
	public void setAudio(AudioInfo audio)
	{
		Audio = audio;
	}

	/**
	 * Releases base data first, then the audio, and drops the reference so a second call skips the
	 * audio.
	 */
	public void Release()
	{
		super.Release();
		if (Audio != null) {
			Audio.Release();
			Audio = null;
		}
	}

	public String toString()
	{
		return "active" + " pkid=" + Pkid + ", content=" + Content + ", datetime=" + ActionTime
				+ ", Grade=" + Grade + ", audio=" + Audio + ", " + super.toString();
	}
}
