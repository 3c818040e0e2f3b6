/*
 * Builds an avatar Drawable from the contact's avatar ID. A cached file under the image directory
 * is decoded and wrapped. When the file is missing, the running core is asked to download it to
 * that path, and this call returns the default drawable, or null when useDefault is false.
 */
package com.c35.eq.core;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.c35.eq.BaseConfig;
import com.c35.eq.R;
import com.c35.eq.model.ContactInfo;
import com.c35.eq.modules.EqCore;
import com.c35.eq.utils.ImageUtil;

/**
 * 联系人头像：取已缓存在 BaseConfig.IMG_DIR 的头像文件；没有缓存时先请 EqCore 下载，
 * 这次用默认头像
 */
public class AvatarLoader {

	public static Drawable getAvatar(ContactInfo contact, boolean useDefault) {
		return getAvatar(contact.getUserId(), useDefault);
	}

	/**
	 * useDefault 为 false 时，没有头像返回 null
	 */
	public static Drawable getAvatar(String userId, boolean useDefault) {
		String avatarId = ContactUtil.getAvatarId(userId);
		// An empty ID, which ContactUtil returns when there is no core or no record, skips both
		// the cache and the download.
		if (avatarId.length() > 0) {
			String path = BaseConfig.IMG_DIR + avatarId;
			if (ImageUtil.fileExistsByPath(path)) {
				Bitmap bitmap = ImageUtil.getBitmapFromSD(path);
				// A file that fails to decode falls through to the fallback without starting a new
				// download.
				if (bitmap != null) {
					return new BitmapDrawable(ContextHolder.getInstance().getResources(), bitmap);
				}
			} else {
				EqCore core = AppSession.getCore();
				if (core != null) {
					// Saved to the same path this method checks, so a later call can find the
					// file.
					core.mImageTransferModule.downloadImage(avatarId, path, null, true);
				}
			}
		}
		return useDefault ? ContextHolder.getInstance().getResources().getDrawable(R.drawable.ico_def_avatar) : null;
	}
}
