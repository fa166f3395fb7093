/*
 * Holds one gift category: its id, its name and an array of PTGift objects that createPTGift
 * allocates and fills.
 */
package com.pt.gamesdk.gift;

/** 礼包类别 **/
public class PTGiftType {
	private String giftTypeId = null;
	private String giftTypeName = null;
	private PTGift[] ptGifts = null;
	private int size;

	public PTGiftType() {

	}

	public PTGiftType(String giftTypeId, String giftTypeName, int size) {
		this.giftTypeId = giftTypeId;
		this.giftTypeName = giftTypeName;
		this.size = size;
		// This constructor only allocates the array; its slots stay null until createPTGift
		// replaces them.
		this.ptGifts = new PTGift[size];
	}

	public void setGiftTypeId(String giftTypeId) {
		this.giftTypeId = giftTypeId;
	}

	public String getGiftTypeId() {
		return giftTypeId;
	}

	public void setGfitTypeName(String giftTypeName) {
		this.giftTypeName = giftTypeName;
	}

	public String getGfitTypeName() {
		return this.giftTypeName;
	}

	public void setGiftSzie(int size) {
		this.size = size;
	}

	public void createPTGift(int size) {
		// Replaces any earlier array; a size of 0 gives an empty array.
		this.ptGifts = new PTGift[size];
		for (int i = 0; i < size; i++) {
			this.ptGifts[i] = new PTGift();
		}
	}

	public PTGift getPTGift(int i) {
		// Throws for an index outside the created array, or if no array has been made yet.
		return this.ptGifts[i];
	}

	public PTGift[] getPTGifts() {
		return this.ptGifts;
	}

}
