/*
 * Wraps a user's card list with size and lookup methods that accept a null list, and releases each
 * card on Release. CardItemInfo is an inner class, so creating one needs an enclosing
 * UserCardsInfo instance.
 */
package com.cydalia.datacenter;

import java.util.List;

public class UserCardsInfo {
	List<CardItemInfo> Cards;

	public void Release() {
		if (Cards != null) {
			int len = getSizeOfCards();
			for (int i = 0; i < len; ++i) {
				CardItemInfo card = Cards.get(i);
				card.Release();
			}
			Cards.clear();
		}
	}

	public List<CardItemInfo> getCards() {
		return Cards;
	}

	public void setCards(List<CardItemInfo> cards) {
		Cards = cards;
	}

	public int getSizeOfCards() {
		return Cards == null ? 0 : Cards.size();
	}

	public CardItemInfo getItem(int pos) {
		// A missing list or an out-of-range position returns null rather than throwing.
		if(Cards == null || pos < 0 || pos >= Cards.size())
			return null;
		return Cards.get(pos);
	}

	public void Print(String TAG) {
		int len = getSizeOfCards();
		for (int i = 0; i < len; ++i) {
			CardItemInfo info=Cards.get(i);
			info.Print(TAG);
		}
	}
	
	public class CardItemInfo extends ImageAble {
		String CardID;
		
		public String getCardID() {
			return CardID;
		}
		public void setCardID(String cardId) {
			CardID = cardId;
		}
		
		public void Print(String TAG) {
		}
	}
}
