/*
 * Plain public-field record of one image folder's name, count and cover.
 */
package com.c35.eq.entity;

public class PhotoFolderItem {

	public String folderName; //文件夹名称
	
	public int imageCounts; //文件夹中图片数量
	
	public String topImagePath; //文件夹封面图片
}
