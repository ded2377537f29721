/*
 * Holds one user's center data as separate sub-objects for cards, claims, collections, details,
 * follows, scores, actives, awards, Weibo accounts and coupons, plus counts set by the size
 * setters that serve as list sizes while a list is not loaded. The size getters prefer the loaded
 * list and fall back to those counts. Change events reach the inner DatasChangeListener, which
 * checks current membership by id and then adds a copied entry or removes matching ones, creating
 * the sub-object on first add. setFollowed(boolean) pushes the follow state outward through the
 * listener registered with setListener.
 */
package com.cydalia.datacenter;

import com.dalvaza.award.UserAwardInfo;
import com.cydalia.listener.OnImageUpdateListener;
import com.cydalia.listener.OnUserCenterDatasChangeListener;
import com.cydalia.util.DataConverter;

public 	class UserInfo{
										
	String ErrorType;
		
	/**
	 * Each sub-object stays null until its setter runs; the add helpers below create the claim,
	 * collection, follow, Weibo and coupon ones on first insert, and the size getters treat null
	 * as empty or fall back to the stored count.
	 */
	UserCardsInfo Cardsinfo; 	
	UserClaimInfo Claiminfo;
	UserCollectionInfo Collectioninfo;
	UserDetailInfo Detailinfo;
	UserFollowInfo Followinfo;
	UserScoreInfo Scoreinfo;
	
	UserActiveInfo Activeinfo;
	UserAwardInfo Awardinfo;
	UserWeiboInfo Weiboinfo;
	CouponInfo Couponinfo; 
	 
	/**
	 * Created lazily by getUserDataListener so callers share one instance; mlistener is the
	 * separate outward listener set by setListener.
	 */
	private DatasChangeListener datasChangeListener;
	private OnUserCenterDatasChangeListener mlistener;
	/**
	 * Counts set from strings or ints by the size setters; getAwardinfoSize, getWeibosSize and
	 * getCouponinfoSize return them only while the matching sub-object is null, getActiveinfoSize
	 * always returns ActivesSize, and getCommoditysSize uses CommoditysSize only when the claim
	 * and collection lists are both empty.
	 */
	int CommoditysSize      = 0;
	int ActivesSize         = 0;
	int FollowsSize         = 0;
	int AwardSize           = 0;
	int CouponsSize         = 0;
	int WeiboSize           = 0;
	
	/**
	 * Flag read by isFollowed() and written by both setFollowed overloads; it is not derived from
	 * the follow list.
	 */
	boolean isFollowed      = false;
	
	public void setListener(OnUserCenterDatasChangeListener listener){
		 mlistener = listener;
	}
	/**
	 * Only hooks the listener onto the detail image if details and their image are already set;
	 * otherwise the call does nothing and the listener is not kept, so call it after
	 * setDetailinfo.
	 */
	public void setImageUpdateListener(OnImageUpdateListener listener){
		if(Detailinfo != null && Detailinfo.Img != null){
			Detailinfo.Img.setImageUpdateListener(listener);
		}
	}
	
	/**
	 * Lazily builds one listener and returns the same instance on later calls; its callbacks edit
	 * this object's lists directly.
	 */
	public DatasChangeListener getUserDataListener(){
		if(datasChangeListener == null){
			datasChangeListener = new DatasChangeListener();
		}
		return datasChangeListener;
	}
	
	/**
	 * Each callback ignores null input, looks up the id in the current list, and acts only when
	 * the requested state differs: add when asked for and absent, remove when not asked for and
	 * present. Repeating the same event is therefore a no-op, e.g. two collect events for the same
	 * pkid add it once.
	 */
	public class DatasChangeListener implements OnUserCenterDatasChangeListener{
       
		DatasChangeListener(){
		}
		
		@Override
		public void OnMyClaimUpdate(CommodityInfo info,boolean Claimed) {
			if(info != null){
				String pkid = info.getPkid();
				boolean isClaimed = isClaimed(pkid);
				if(Claimed && !isClaimed){
					addClaimed(info);
				}
				else if(!Claimed && isClaimed){
					RemoveClaimed(pkid);
				}
			}
		}

		@Override
		public void OnMyCollectUpdate(CommodityInfo info, boolean Collected) {
			if(info != null){
				String pkid = info.getPkid();
				boolean isCollected = isCollected(pkid);
				if( Collected && !isCollected){
					addCollection(info);
				}
				else if(!Collected && isCollected){
					RemoveCollection(pkid);
				}
			}
		}
		
		@Override
		public void OnMyFollowUpdate(MemberBaseInfo info,boolean Followed) {
			if(info != null){
				String urid = info.getID();
				// This local shadows the isFollowed field; the call goes to the outer
				// isFollowed(String), which scans the follow list rather than reading the flag.
				boolean isFollowed = isFollowed(urid);
				if(Followed && !isFollowed){
					addFollowed(info);
				}
				else if(!Followed && isFollowed){
					RemoveFollowed(urid);
				}
			}
		}
		
		@Override
		public void OnMyCouponUpdate(CouponItemInfo info, boolean kept) {
			if(info != null){
				String id = info.getID();
				boolean isKept = isKept(id);
				if(kept && !isKept){
					addCouponItem(info);
				}
				else if(!kept && isKept){
					RemoveCouponItem(id);
				}
			}
		}

		@Override
		public void OnMySynWeibo(WeiboAccountInfo info, boolean syned) {
			if(info != null){
				String id = info.getWeiboId();
				boolean isSyned = isSyned(id);
				if(syned && !isSyned){
					addSyned(info);
				}
				else if(!syned && isSyned){
					RemoveSyned(id);
				}
			}
		}

	}
	
	/**
	 * Releases coupon, card, award, active, claim, collection, detail, follow and score data,
	 * skipping null ones; the references themselves stay set afterwards.
	 */
	public void Release()
	{
		if(Couponinfo != null){
			Couponinfo.Release();
		}
		if (Cardsinfo!= null) {
			Cardsinfo.Release();
		}
		
		if(Awardinfo!=null){
			Awardinfo.Release();
		}
		
		if(Activeinfo != null){
			Activeinfo.Release();
		}
		if (Claiminfo != null) {
			Claiminfo.Release();
		}
		if (Collectioninfo != null) {
			Collectioninfo.Release();
		}
		if (Detailinfo != null) {
			Detailinfo.Release();
		}
		if (Followinfo != null) {
			Followinfo.Release();
		}
		if (Scoreinfo != null) {
			Scoreinfo.Release();
		}
	}

	
	public String getErrorType()
	{
		return ErrorType;
	}

	public void setErrorType(String errorType)
	{
		ErrorType = errorType;
	}
	
	public boolean isFollowed(){
		return isFollowed;
	}
	
	/**
	 * Unlike setFollowed(String), this overload notifies mlistener, passing the detail object as
	 * the member so listeners see this user, and stays silent if either the listener or details
	 * are null.
	 */
	public void setFollowed(boolean isFollowed){
		this.isFollowed = isFollowed;
		if(mlistener != null && Detailinfo != null){
			if(isFollowed){
				mlistener.OnMyFollowUpdate(Detailinfo, true);
			}
			else{
				mlistener.OnMyFollowUpdate(Detailinfo, false);
			}
		}
	}
	
	/**
	 * Only the exact string "1" sets the flag; null or any other value clears it, and no listener
	 * is notified.
	 */
	public void setFollowed(String Followed){
		if("1".equals(Followed)){
			isFollowed =true;
		}
		else{
			isFollowed = false;
		}
	}
	
	/**
	 * Has no effect until details are set.
	 */
	public void setAccountID(String accountID){
		if(Detailinfo != null){
			Detailinfo.setID(accountID);
		}
	}
	
    public CouponInfo getCouponinfo() {
		return Couponinfo;
	}

	public void setCouponinfo(CouponInfo couponinfo) {
		Couponinfo = couponinfo;
	}
	
	public UserCardsInfo getCardsinfo()
	{
		return Cardsinfo;
	}

	public void setCardsinfo(UserCardsInfo cardsinfo)
	{
		Cardsinfo = cardsinfo;
	}
	
	public UserAwardInfo getAwardinfo()
	{
		return Awardinfo;
	}

	public void setAwardinfo(UserAwardInfo awardinfo)
	{
		Awardinfo = awardinfo;
	}

	public UserActiveInfo getActiveinfo() {
		return Activeinfo;
	}

	public void setActiveinfo(UserActiveInfo activeinfo) {
		Activeinfo = activeinfo;
	}

	public UserClaimInfo getClaiminfo()
	{
		return Claiminfo;
	}

	public void setClaiminfo(UserClaimInfo claiminfo)
	{
		Claiminfo = claiminfo;
	}

	public UserCollectionInfo getCollectioninfo()
	{
		return Collectioninfo;
	}

	public void setCollectioninfo(UserCollectionInfo collectioninfo)
	{
		Collectioninfo = collectioninfo;
	}

	public UserDetailInfo getDetailinfo()
	{
		return Detailinfo;
	}

	public void setDetailinfo(UserDetailInfo detailinfo)
	{
		Detailinfo = detailinfo;
	}

	public UserFollowInfo getFollowinfo()
	{
		return Followinfo;
	}

	public void setFollowinfo(UserFollowInfo followinfo)
	{
		Followinfo = followinfo;
	}

	public UserScoreInfo getScoreinfo()
	{
		return Scoreinfo;
	}

	public void setScoreinfo(UserScoreInfo scoreinfo)
	{
		Scoreinfo = scoreinfo;
	}
	
	public UserWeiboInfo getWeiboinfo() {
		return Weiboinfo;
	}

	public void setWeiboinfo(UserWeiboInfo weiboinfo) {
		Weiboinfo = weiboinfo;
	}
	
	/**
	 * Example: 3 claims and 2 collections give 5; with both lists null or empty the stored
	 * CommoditysSize, say parsed from "7", gives 7 instead.
	 */
	public int getCommoditysSize(){
		int size = getClaiminfoSize() + getCollectioninfoSize();
		if(size == 0){
			size = CommoditysSize;
		}
		return size;
	}
	void setCommoditysSize(String commoditysSize){
		CommoditysSize = DataConverter.parseInt(commoditysSize);
	}
	
	void setCouponsSize(String couponsSize){
		CouponsSize = DataConverter.parseInt(couponsSize);
	}
	
	void setActivesSize(String activesSize){
		ActivesSize = DataConverter.parseInt(activesSize);
	}
	public int getActiveinfoSize()
	{
		return ActivesSize;
	}
	
	void setAwardsSize(String AwardsSize){
		AwardSize = DataConverter.parseInt(AwardsSize);
	}
	/**
	 * A loaded award object wins even if it holds fewer items than the stored count.
	 */
	public int getAwardinfoSize()
	{
		return Awardinfo == null ? AwardSize : Awardinfo.getSizeOfAwards();
	}
	
	public int getWeibosSize(){
		return Weiboinfo == null ? WeiboSize : Weiboinfo.getSizeOfWeibos();
	}
	void setWeiboSize(int weiboSize){
		this.WeiboSize = weiboSize;
	}
	
	void setWeibosSize(String WeibosSize){
		WeiboSize = DataConverter.parseInt(WeibosSize);
	}
	
	public boolean isSyned(String weiboid){
		
		boolean result = false;

    	// the size may come from the server count while no list is loaded
    	if(weiboid == null || "".equals(weiboid) || Weiboinfo == null){
    		return result;
    	}
    	
		// Weiboinfo is non-null here, so getWeibosSize returns the loaded list size rather than
		// the stored count.
		int size = getWeibosSize();
		for(int i=0;i<size;i++){
			WeiboAccountInfo info = Weiboinfo.getItem(i);
			if(info != null && weiboid.equals(info.getWeiboId())){
				return true;
			}
		}
		return result;
	}
	
	private void RemoveSyned(String weiboid){
		
    	if(weiboid == null || "".equals(weiboid)){
    		return;
    	}
    	
		// Scans up to the size read before the loop and removes each index whose id matches;
		// unlike the coupon removal, no count is adjusted.
		int size = getWeibosSize();
		for(int i=0;i<size;i++){
			WeiboAccountInfo info = Weiboinfo.getItem(i);
			if(info != null && weiboid.equals(info.getWeiboId())){
				Weiboinfo.RemoveItem(i);
			}
		}
	}
	
	/**
	 * Builds a new account from the caller's bind, sync, nickname, id and type values so the list
	 * holds its own object rather than the caller's.
	 */
	private void addSyned(WeiboAccountInfo info){
	
		if(info != null){
		    if(Weiboinfo == null){
		    	Weiboinfo = new UserWeiboInfo();
		    }
		    WeiboAccountInfo weiboAccount = new WeiboAccountInfo();
		    weiboAccount.setBinded(info.isBinded());
		    weiboAccount.setSyned(info.isSyned());
		    weiboAccount.setNickName(info.getNickName());
		    weiboAccount.setWeiboId(info.getWeiboId());
		    weiboAccount.setWeiboType(info.getWeiboType());
		    Weiboinfo.addItem(weiboAccount);
		}

	}
	public int getCouponinfoSize()
	{
		return Couponinfo == null? CouponsSize:Couponinfo.getSize();
	}
	
	public boolean isKept(String CouponId){
		
		boolean result = false;

    	// the size may come from the server count while no list is loaded
    	if(CouponId == null || "".equals(CouponId) || Couponinfo == null){
    		return result;
    	}
    	
		// Assigning here overwrites the stored count with the loaded list size, since Couponinfo
		// is non-null at this point.
		CouponsSize = getCouponinfoSize();
		for(int i=0;i<CouponsSize;i++){
			CouponItemInfo info = Couponinfo.getItem(i);
			if(info != null && CouponId.equals(info.ID)){
				return true;
			}
		}
		return result;
	}
	
	private void RemoveCouponItem(String CouponId){
		
    	if(CouponId == null || "".equals(CouponId)){
    		return;
    	}
    	
		// The loop bound is CouponsSize, decremented on each removal so it tracks the shrinking
		// list; e.g. 4 coupons with one match end with CouponsSize 3.
		CouponsSize = getCouponinfoSize();
		for(int i=0;i<CouponsSize;i++){
			CouponItemInfo info = Couponinfo.getItem(i);
			if(info != null && CouponId.equals(info.ID)){
				Couponinfo.remove(i);
				CouponsSize--;
			}
		}
	}
	
	private void addCouponItem(CouponItemInfo info){
	
		if(info != null){
		    if(Couponinfo == null){
		    	Couponinfo = new CouponInfo();
		    }
		    CouponItemInfo coupon = new CouponItemInfo();
		    coupon.setImageUrl(info.getImageUrl());
		    coupon.setID(info.getID());
		    coupon.setName(info.getName());
		    coupon.setStartTime(info.getStartTime());
		    coupon.setEndTime(info.getEndTime());
		    coupon.setDescription(info.getDescription());
		    coupon.setTitle(info.getTitle());
		    coupon.setCode(info.getCode());
		    // New coupons go in through addItemAhead and CouponsSize grows by one, though
		    // getCouponinfoSize reads the list size once Couponinfo exists.
		    Couponinfo.addItemAhead(coupon);
		    CouponsSize++;
		}

	}
	
	public int getCardsinfoSize()
	{
		return Cardsinfo == null ? 0 : Cardsinfo.getSizeOfCards();
	}

	public int getCollectioninfoSize()
	{
		return Collectioninfo == null ? 0 : Collectioninfo.getSizeOfCollections();
	}

	public boolean isCollected(String pkid){
		
		boolean result = false;

    	// A null or empty pkid is never treated as collected; a null Collectioninfo gives size 0
    	// so the loop does not run.
    	if(pkid == null || "".equals(pkid)){
    		return result;
    	}
    	
		int size = getCollectioninfoSize();
		for(int i=0;i<size;i++){
			CommodityInfo info = Collectioninfo.getItem(i);
			if(info != null && pkid.equals(info.Pkid)){
				return true;
			}
		}
		return result;
	}
	
	 private void RemoveCollection(String pkid){
			
	    	if(pkid == null || "".equals(pkid)){
	    		return;
	    	}
	    	
			int size = getCollectioninfoSize();
			for(int i=0;i<size;i++){
				CommodityInfo info = Collectioninfo.getItem(i);
				if(info != null && pkid.equals(info.Pkid)){
					Collectioninfo.RemoveItem(i);
					// CommoditysSize is read by getCommoditysSize only when both lists are empty,
					// so this decrement shows once the last loaded item goes.
					CommoditysSize--;
				}
			}
	}
	 
	 private void addCollection(CommodityInfo info){
			
			if(info != null){
				if(Collectioninfo == null){
					Collectioninfo = new UserCollectionInfo();
				}
				
				CommodityInfo commodity = new CommodityInfo();
				// The copy gets the same image URL; the last setImageUrl argument is false when
				// the source already holds a bitmap and true when it does not.
				if(info.getBitmap() != null){
				  commodity.setImageUrl(info.getImageUrl(),2,false);	
				}
				else{
				  commodity.setImageUrl(info.getImageUrl(),2,true);
				}
				commodity.setPkid(info.getPkid());
				commodity.setName(info.getName());
				Collectioninfo.addItem(commodity);
				CommoditysSize++;
			}
	 }
	 
	public int getClaiminfoSize()
	{
		return Claiminfo == null ? 0 : Claiminfo.getSizeOfClaims();
	}

	public boolean isClaimed(String pkid){
		
		boolean result = false;

    	if(pkid == null || "".equals(pkid)){
    		return result;
    	}
    	
		int size = getClaiminfoSize();
		for(int i=0;i<size;i++){
			CommodityInfo info = Claiminfo.getItem(i);
			if(info != null && pkid.equals(info.Pkid)){
				return true;
			}
		}
		return result;
	}
	
	
 	 private void RemoveClaimed(String pkid){
 			
 	    	if(pkid == null || "".equals(pkid)){
 	    		return;
 	    	}
 	    	
 			// Same scan and count update as RemoveCollection, but against the claim list; claims
 			// and collections share CommoditysSize.
 			int size = getClaiminfoSize();
 			for(int i=0;i<size;i++){
 				CommodityInfo info = Claiminfo.getItem(i);
 				if(info != null && pkid.equals(info.Pkid)){
 					Claiminfo.RemoveItem(i);
 					CommoditysSize--;
 				}
 			}
 	 }
 	 
 	 private void addClaimed(CommodityInfo info){
 			
 			if(info != null){
 				if(Claiminfo == null){
 					Claiminfo = new UserClaimInfo();
 				}
 				
 				CommodityInfo commodity = new CommodityInfo();
 				if(info.getBitmap() != null){
 				  commodity.setImageUrl(info.getImageUrl(),2,false);	
 				}
 				else{
 				  commodity.setImageUrl(info.getImageUrl(),2,true);
 				}
 				commodity.setPkid(info.getPkid());
 				commodity.setName(info.getName());
 				Claiminfo.addItem(commodity);
 				// Adding to either the claim or the collection list raises the shared
 				// CommoditysSize by one.
 				CommoditysSize++;
 			}
 	 }
	 
	public int getFollowinfoSize()
	{
		return Followinfo == null ? 0 : Followinfo.getSizeOfFollows();
	}

	public boolean isFollowed(String userid){
		
		boolean result = false;

    	if(userid == null || "".equals(userid)){
    		return result;
    	}
    	
		int size = getFollowinfoSize();
		for(int i=0;i<size;i++){
			MemberBaseInfo info = Followinfo.getItem(i);
			if(info != null && userid.equals(info.getID())){
				return true;
			}
		}
		return result;
	}
	
	private void RemoveFollowed(String userid){
		
    	if(userid == null || "".equals(userid)){
    		return;
    	}
    	
		// Only the follow list changes here; the isFollowed flag is left as it is.
		int size = getFollowinfoSize();
		for(int i=0;i<size;i++){
			MemberBaseInfo info = Followinfo.getItem(i);
			if(info != null && userid.equals(info.getID())){
				Followinfo.RemoveItem(i);
			}
		}
    }
	
	private void addFollowed(MemberBaseInfo info){
		if(info != null){
			if(Followinfo == null){
				Followinfo = new UserFollowInfo();
			}
			// Copies gender, image URL, id and nickname into a new member that is appended with
			// addItem.
			MemberBaseInfo followmember = new MemberBaseInfo();
			followmember.setGender(info.getGender());
			followmember.setImageUrl(info.getImageUrl());
			followmember.setID(info.getID());
			followmember.setNickName(info.getNickName());
			Followinfo.addItem(followmember);
		}
	}
	
	public int getScoreinfoSize()
	{
		return Scoreinfo == null ? 0 : Scoreinfo.getSizeOfScores();
	}

    /**
     * Delegates to Print(String) with the class name as tag.
     */
    public void Print() {
		final String TAG = "UserInfo";
		Print(TAG);
	}
	
	public void Print(String TAG) {
	}
}
