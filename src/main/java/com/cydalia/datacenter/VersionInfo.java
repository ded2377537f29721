/*
 * Carries the update-check result: version id, description, download address, MD5, a festival
 * flash object, and force-download and checked flags. getIsNewest compares VersionID field by
 * field against a fixed current version string and maps the outcome to one of three int codes.
 */
package com.cydalia.datacenter;

public class VersionInfo {
	
    // 对比新版本与当前版本之间关系
    public static final int VERSION_UPDATE = 0;
    public static final int BUG_FIX = 1;
    public static final int NO_CHANGE = 2;
	
	String VersionID;
	String Description;
	String DownloadUrl;
	String MD5;
	FestivalFlashInfo festival;
	/**
	 * By default there is no forced download, the version counts as newest, and nothing has been
	 * checked until the setters change these.
	 */
	Boolean isNeedForceDown = false;
	Boolean isNewest = true;
	Boolean isChecked = false;
	
	public void setMD5(String md5) {
		MD5 = md5;
	}

	public String getMD5() {
		return MD5;
	}
	
	public void setFestivalFlash(FestivalFlashInfo f) {
		festival = f;
	}
	
	public FestivalFlashInfo getFestivalFlash() {
		return festival;
	}
	
	public String getVersionID() {
		return VersionID;
	}
	public void setVersionID(String versionID) {
		VersionID = versionID;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public String getDownloadUrl() {
		return DownloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		DownloadUrl = downloadUrl;
	}
	
	/**
	 * Compares only the first three fields. A higher major or minor number gives VERSION_UPDATE, a
	 * higher third field with the first two equal gives BUG_FIX, and anything else gives
	 * NO_CHANGE. For example, "6.2" becomes "6.2.0" and gives VERSION_UPDATE, and "6.1.3" gives
	 * BUG_FIX. "6" becomes "6.0", whose minor 0 is below 1, so it gives NO_CHANGE.
	 */
	public int getIsNewest(){
		String[] cur_ver = {"0"};
		String[] new_ver = {"0"};
        String str_cur_v = "6.1.0.0";
        // Appending ".0" gives a one-part id a second field. An empty id yields exactly ".0",
        // which the next line treats as no change.
        String str_new_v = VersionID + ".0";
        if( str_new_v.equals(".0") ) return NO_CHANGE;
        try {
        	cur_ver = str_cur_v.split("\\.");
        } catch( NullPointerException npe ) {}
        try {
        	new_ver = str_new_v.split("\\.");
        } catch( NullPointerException npe ) {}
        
        if( cur_ver[0] == null || new_ver[0] == null ) return NO_CHANGE;
        int c_v0 = Integer.valueOf(cur_ver[0]);
        int n_v0 = Integer.valueOf(new_ver[0]);
        // A lower major number falls through to NO_CHANGE, so a downgrade is never reported as an
        // update.
        if( n_v0 > c_v0 ) {
        	return VERSION_UPDATE;
        } else if( n_v0 == c_v0 ) {
        	// 比较 x1
        	if( cur_ver[1] == null || new_ver[1] == null ) return NO_CHANGE;
	        int c_v1 = Integer.valueOf(cur_ver[1]);
	        int n_v1 = Integer.valueOf(new_ver[1]);
	        if( n_v1 > c_v1 ) {
	        	return VERSION_UPDATE;
	        } else if ( n_v1 == c_v1 ) {
	        	if( cur_ver[2] == null || new_ver[2] == null ) return NO_CHANGE;
		        int c_v2 = Integer.valueOf(cur_ver[2]);
		        int n_v2 = Integer.valueOf(new_ver[2]);
		        if( n_v2 > c_v2 ) {
		        	return BUG_FIX;
		        }
	        }
        }
        
        return NO_CHANGE;
	}
	
	public Boolean getIsChecked(){
		return isChecked;
	}
	
	public void setChecked(Boolean checked){
		isChecked = checked;
	}
	
	public Boolean getIsNeedForceDown(){
		return isNeedForceDown;
	}
	
	public void setNeedForceDown(Boolean forceDown){
		isNeedForceDown = forceDown;
	}
}
