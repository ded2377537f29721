/*
 * Holds a lucky-event result: a message, a key, an event type and name, and two flags set from
 * string codes.
 */
package com.cydalia.datacenter;

public class LuckyEventInfo {
	String LuckyMessage;
	String LuckyKey;
	boolean isLuckyTime = false;
	String EventType;
	String EventName;
	boolean hasExtraEvent = false;
	
	
	public boolean isLuckyTime() {
		return isLuckyTime;
	}
	/**
	 * Only the string "1" sets the flag, here and in setHasExtraEvent. Any other value, including
	 * null, leaves the flag as it was, so once true it is never reset by these setters.
	 */
	public void setLuckyTime(String isLuckyTime) {
		if("1".equals(isLuckyTime)){
			this.isLuckyTime = true;
		}		
	}
	public boolean hasExtraEvent() {
		return hasExtraEvent;
	}
	public void setHasExtraEvent(String hasExtraEvent) {
		if("1".equals(hasExtraEvent)){
			this.hasExtraEvent = true;
		}	
	}
	public String getLuckyMessage() {
		return LuckyMessage;
	}
	public void setLuckyMessage(String luckyMessage) {
		LuckyMessage = luckyMessage;
	}
	public String getLuckyKey() {
		return LuckyKey;
	}
	public void setLuckyKey(String luckyKey) {
		LuckyKey = luckyKey;
	}
	public String getEventType() {
		return EventType;
	}
	public void setEventType(String eventType) {
		EventType = eventType;
	}
	public String getEventName() {
		return EventName;
	}
	public void setEventName(String eventName) {
		EventName = eventName;
	}
	
	
}
