/*
 * Add-task result codes with the same values as the ADD_TASK constants.
 */
package com.obrilor.video.p2p;

public class FsP2PConstants {
	class AddTaskResponse{
		   static final int SUCCESS = 0; //成功
		   static final int EXXIST = 1; //任务已存在
		   static final int URL_ERROR = 5; //非法的URL
		   static final int DISABLED= 12;
	}
}
