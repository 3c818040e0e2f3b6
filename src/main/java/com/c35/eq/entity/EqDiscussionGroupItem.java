/*
 * Discussion group record, either empty or copied from another through the parent's copy
 * constructor.
 */
package com.c35.eq.entity;

import com.c35.eq.modules.EqCore;
import com.c35.eq.modules.db.DiscussionGroupInfoDTO;

public class EqDiscussionGroupItem extends DiscussionGroupInfoDTO {

	public EqDiscussionGroupItem() {

	}

	public EqDiscussionGroupItem(EqCore core, DiscussionGroupInfoDTO s) {
		super(s);
	}

}
