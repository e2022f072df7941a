/*
 * Request parameters that add a picture File to the fields inherited from BaseParam.
 */
package com.jalvimex.yuqing.netrequest;

import java.io.File;

/**
 * 上传头像
 * 
 */
public class UploadAvatarParam extends BaseParam{
	private File pic;

	public File getPic() {
		return pic;
	}
	
	public void setPic(File pic) {
		this.pic = pic;
	}
}
