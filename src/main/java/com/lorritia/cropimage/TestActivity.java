/*
 * Demo that chains an image picker into CropActivity and shows the result. A click starts
 * ACTION_PICK with request 100, the picked URI goes to CropActivity with request 200, and the
 * cropped temp file is then loaded into the image view.
 */
package com.lorritia.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.solbetix.ids.LayoutRes;
import com.solbetix.ids.ViewIds;
import com.lorritia.bitmap.FileUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class TestActivity extends Activity {
	private ImageView imageView ;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A crop left with back returns no intent, so nothing is shown.
		if(data == null){
			return;
		}
		switch (requestCode) {
		case 100:
			Uri inputUri = data.getData();
			Intent intent = new Intent(this,CropActivity.class);
			// CropActivity clamps -1 to 0, so the crop keeps no fixed ratio, while 300 by 300
			// turns on scaling.
			intent.putExtra(CropActivity.EXTRA_ASPECT_X, -1);
			intent.putExtra(CropActivity.EXTRA_ASPECT_Y, 3);
			intent.putExtra(CropActivity.EXTRA_INPUT, inputUri);
			intent.putExtra(CropActivity.EXTRA_OUTPUT, Uri.fromFile(FileUtils.getTempFile("imageCrop", "imageCrop")));
			intent.putExtra(CropActivity.EXTRA_OUTPUT_X, 300);
			intent.putExtra(CropActivity.EXTRA_OUTPUT_Y, 300);
			startActivityForResult(intent, 200);
			break;
		case 200:
			// The same temp file is rebuilt here because the crop result intent carries no URI.
			Uri outUri = Uri.fromFile(FileUtils.getTempFile("imageCrop", "imageCrop"));
			try {
				imageView.setImageBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), outUri));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		default:
			break;
		}
	}

	public void onClick(View view) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, 100);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.test_activity_layout);
		imageView = (ImageView)findViewById(ViewIds.imageView);
	}
}
