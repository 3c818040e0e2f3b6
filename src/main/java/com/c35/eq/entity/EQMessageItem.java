/*
 * Wraps a message summary with a display name and image id, and orders items by last update time.
 */
package com.c35.eq.entity;

import com.c35.eq.modules.db.MsgSummaryDTO;

public class EQMessageItem extends MsgSummaryDTO implements Comparable<EQMessageItem> {

	private MsgSummaryDTO mDto;
	private String mName;
	private String mImageId;

	public EQMessageItem(MsgSummaryDTO dto, String name, String imageId) {
		super(dto);
		mDto = dto;
		mName = name;
		mImageId = imageId;
	}

	public MsgSummaryDTO getmDto() {
		return mDto;
	}

	public void setmDto(MsgSummaryDTO mDto) {
		this.mDto = mDto;
	}

	public String getImageId() {
		return mImageId;
	}

	public String getName() {
		return mName;
	}

	@Override
	public int compareTo(EQMessageItem another) {
		// Returns 1, -1 or 0 by explicit comparison; an ascending sort puts the smallest update
		// time first and leaves equal times tied.
		return this.getLastUpdateTime() > another.getLastUpdateTime() ? 1 : this.getLastUpdateTime() < another.getLastUpdateTime() ? -1 : 0;
	}

}
