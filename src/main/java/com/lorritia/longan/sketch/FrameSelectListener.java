/*
 * Handles taps on frame thumbnails. It moves the selected background colour from the old thumbnail
 * to the tapped one, records the new index and resource id, and shows the frame drawable, decoded
 * at half size, in frameView. Unlike effect selection, all of this runs on the UI thread and there
 * is no busy guard.
 */
package com.lorritia.longan.sketch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.lorritia.longan.sketchdxjzlvarnsep.R;

import java.text.MessageFormat;

final class FrameSelectListener implements View.OnClickListener {
	final SketchEditorActivity activity;

	FrameSelectListener(SketchEditorActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		ImageView now = (ImageView) v;
		// The previous thumbnail is found by its Integer tag; the result is null if no view
		// matches.
		ImageView last = (ImageView) activity.frameContainer.findViewWithTag(activity.selectedFrameIndex);

		if (last != null) {
			last.setBackgroundColor(activity.getResources().getColor(R.color.unselected));
		}

		now.setBackgroundColor(activity.getResources().getColor(R.color.selected));
		activity.selectedFrameIndex = (Integer) now.getTag();

		// 按名称查找drawable
		String frame = MessageFormat.format("frame{0}", activity.selectedFrameIndex);
		// Index 2 resolves the name frame2; a missing drawable gives id 0.
		int frameId = activity.getResources().getIdentifier(frame, "drawable", activity.getPackageName());

		activity.selectedFrameResId = frameId;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;

		Bitmap mBitmap = BitmapFactory.decodeResource(activity.getResources(), frameId, options);
		activity.frameView.setImageBitmap(mBitmap);
	}
}
