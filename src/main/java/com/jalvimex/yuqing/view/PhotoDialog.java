/*
 * Shows a full-width dialog anchored to the bottom of the screen that offers a gallery pick or a
 * camera capture, starting either one from the host Activity. Results return to that Activity's
 * onActivityResult under REQUEST_CODE_ALBUM or REQUEST_CODE_CAMERA. For the camera, the chosen
 * file name is left in the static Setting.PICTURE_TMPURL, where the host reads it to locate the
 * photo. Each choice marks its selection icon and then dismisses the dialog.
 */
package com.jalvimex.yuqing.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvimex.yuqing.R;
import com.jalvimex.yuqing.common.Constants;
import com.jalvimex.yuqing.common.Setting;

import java.io.File;
import java.util.UUID;

public class PhotoDialog extends Dialog {

	private RelativeLayout mAlbum;
	private RelativeLayout mPhoto;
	private ImageView mAlbumSelect;
	private ImageView mPhotoSelect;
	private TextView mCancel;
	/**
	 * Set only by the (Activity, ImageView) constructor; the click handlers start activities
	 * through it, so the dialog must be built with that constructor.
	 */
	private Activity mContext;

	public PhotoDialog(Context context) {
		super(context);
	}

	public PhotoDialog(Activity context, ImageView avatar) {
		super(context, R.style.dialog);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_dialog);
		setCanceledOnTouchOutside(true);
		Window window = this.getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		// Width is the full display width in pixels, e.g. 1080 on a screen 1080 pixels wide;
		// height wraps the content and the window is pinned to the bottom edge.
		Point size = new Point();
		window.getWindowManager().getDefaultDisplay().getSize(size);
		p.width = size.x;
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		p.gravity = Gravity.BOTTOM;
		window.setAttributes(p);
		mAlbum = (RelativeLayout) findViewById(R.id.p_d_album);
		mPhoto = (RelativeLayout) findViewById(R.id.p_d_photo);
		mAlbumSelect = (ImageView) findViewById(R.id.p_d_album_select);
		mPhotoSelect = (ImageView) findViewById(R.id.p_d_photo_select);
		mCancel = (TextView) findViewById(R.id.p_d_cancle);

		mAlbum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAlbumSelect.setVisibility(View.VISIBLE);
				mPhotoSelect.setVisibility(View.INVISIBLE);
				// The pick result comes back to the host Activity's onActivityResult under
				// REQUEST_CODE_ALBUM.
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				mContext.startActivityForResult(intent, Constants.REQUEST_CODE_ALBUM);
				dismiss();
			}
		});
		mPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAlbumSelect.setVisibility(View.INVISIBLE);
				mPhotoSelect.setVisibility(View.VISIBLE);
				// Each capture gets a fresh name, the UUID string with image.jpg appended with no
				// separator, so earlier temporary photos are not overwritten.
				String name = UUID.randomUUID().toString();
				Setting.PICTURE_TMPURL = name + "image.jpg";
				File outPutfile = new File(Setting.TEMP_PATH,
						Setting.PICTURE_TMPURL);
				Intent intent = new Intent(
						android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				// With EXTRA_OUTPUT the camera app writes the full image to this file under
				// Setting.TEMP_PATH rather than returning it in the result intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(outPutfile));
				mContext.startActivityForResult(intent, Constants.REQUEST_CODE_CAMERA);
				dismiss();
			}
		});
		mCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
