/*
 * Holds the two topic lists the software parser fills: tops from "special_list" and channels from
 * "normal_list". Release releases every topic and then clears each list, and any exception stops
 * it silently. Channel lookups are bounds-checked.
 */
package com.cydalia.datacenter;

import java.util.List;

public class SoftWareCenter {
	
	List<SoftWareTopic> Tops;
	List<SoftWareTopic> Channels;
	
	public void Release(){
		try {
			if(Tops != null){
				int len = Tops.size();
				for(int i=0;i<len;i++){
					Tops.get(i).Release();
				}
				Tops.clear();
			}
			if(Channels != null){
				int len = Channels.size();
				for(int i=0;i<len;i++){
					Channels.get(i).Release();
				}
				Channels.clear();
			}
		} catch (Exception e) {
		}
	}

	public List<SoftWareTopic> getTops() {
		return Tops;
	}

	public void setTops(List<SoftWareTopic> tops) {
		Tops = tops;
	}

	public void setChannels(List<SoftWareTopic> channels) {
		Channels = channels;
	}
	
	public int getChannelsize(){
		return Channels == null ? 0 : Channels.size();
	}
	
	/**
	 * A null list, or an index outside 0 to size minus 1, returns null instead of throwing.
	 */
	public SoftWareTopic getChannel(int pos){
		if(Channels != null && pos >=0 && pos < Channels.size()){
			return Channels.get(pos);
		}else{
			return null;
		}
	}

	@Override
	public String toString() {
		// Prints tops first, then channels, with a newline after each topic's text.
		String result = "";
		if(Tops != null){
			for(int i=0;i<Tops.size();i++){
				SoftWareTopic softWareTopicTemp = Tops.get(i);
				result += softWareTopicTemp.toString() + "\n";
			}
		}
		if(Channels != null){
			for(int i=0;i<Channels.size();i++){
				SoftWareTopic softWareTopicTemp = Channels.get(i);
				result += softWareTopicTemp.toString() + "\n";
			}
		}
		return result;
	}
}
