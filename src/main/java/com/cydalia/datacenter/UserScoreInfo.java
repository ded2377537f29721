/*
 * Holds a user's monthly point rows, each with month, gain and consume strings, filled by the
 * profile parser through setStores. Size and item lookups treat a null list as empty and return
 * null for out-of-range positions.
 */
package com.cydalia.datacenter;

import java.util.List;

public class UserScoreInfo {
	List<ScoreItemInfo> Scores;
	
	public UserScoreInfo(){
		
	}
	
	/**
	 * Clears the list in place, so anyone holding the list returned by getScores sees it empty.
	 */
	public void Release(){
		if(Scores!=null){
			Scores.clear();
		}
	}
		
	public List<ScoreItemInfo> getScores() {
		return Scores;
	}


	public void setStores(List<ScoreItemInfo> scores) {
		this.Scores = scores;
	}


	public int getSizeOfScores() {
		return Scores==null?0:Scores.size();
	}

	public ScoreItemInfo getItem(int pos) {
		return Scores!=null&&pos>=0&&pos<Scores.size()?Scores.get(pos):null;
	}
	
	public void Print(String TAG){
		int len = getSizeOfScores();
		for (int i = 0; i < len; i++) {
			Scores.get(i).Print(TAG);
		}
	}
	
	/**
	 * As an inner class, each row keeps a reference to its UserScoreInfo and needs one to be
	 * created.
	 */
	public class ScoreItemInfo{
		String Month;
		String Gain;
		String Consume;
		
		
		public String getMonth() {
			return Month;
		}
		public void setMonth(String month) {
			Month = month;
		}
		public String getGain() {
			return Gain;
		}
		public void setGain(String gain) {
			Gain = gain;
		}
		public String getConsume() {
			return Consume;
		}
		public void setConsume(String consume) {
			Consume = consume;
		}
		
		public void Print(String TAG){
			
		}
	}	
}
