/*
 * Hosts the editor for a decoded pencil sketch. It keeps an untouched originalBitmap and a
 * currentBitmap holding the colour and effect result, and it shows that result after brightness
 * and contrast adjustment. The frame, effect and slider panels are built in onCreate and shown or
 * hidden by click handlers, and showContainer toggles any other visible effect group's button
 * before showing the requested one. The selected frame and effect are each tracked as a view tag
 * index plus a drawable resource id, which renderFinalBitmap and colorChanged read. recycleImage
 * and recycleBitmap spare originalBitmap so it can be shown again after a reset.
 */
package com.lorritia.longan.sketch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdView;
import com.lorritia.effectview.rounde.RoundedImageView;
import com.lorritia.longan.sketchdxjzlvarnsep.R;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class SketchEditorActivity extends Activity {
	ImageView mainImage;
	ImageView frameView;
	/**
	 * Decoded once in onCreate and set to null only in onDestroy; the recycle helpers compare
	 * against it by reference, so it survives resets.
	 */
	Bitmap originalBitmap;
	/**
	 * Same reference as originalBitmap until colorChanged stores a grayscale or blended copy, and
	 * removeFx points it back at originalBitmap; it holds the image before brightness and contrast
	 * are applied.
	 */
	Bitmap currentBitmap;

	/**
	 * Container that holds frames
	 */
	ViewGroup frameContainer;
	
	/**
	 * Container that holds effects
	 */
	ViewGroup fxContainer;
	
	/**
	 * Container that holds brightness/Contrast panel.
	 */
	ViewGroup enhanceContainer;
	
	HorizontalScrollView framesScroll;
	HorizontalScrollView fxScroll;
	SeekBar brightnessBar, contrastBar;

	/**
	 * Index -1 and resource id 0 mean nothing is selected; renderFinalBitmap tests only the frame's
	 * resource id.
	 */
	int selectedFxIndex, selectedFxResId;
	int selectedFrameIndex, selectedFrameResId;
	
	Handler handler;
	ProgressDialog progressDialog;

	FileStorage fileStorage;

	private ImageButton fxBlackButton;
	private ImageButton fxYellowButton;
	private ImageButton fxColorButton;

	private AdView adView;
	private LinearLayout layoutBlackContainerParent;
	private LinearLayout layoutYellowContainerParent;
	private LinearLayout layoutColorContainerParent;
	private LinearLayout layoutBlackContainer;
	private LinearLayout layoutYellowContainer;
	private LinearLayout layoutColorContainer;

	/**
	 * One-shot flag: onShareLaunched sets it, and onResume clears it right after calling
	 * AdManager.show.
	 */
	boolean showAdOnResume = false;

	void onShareLaunched() {
		this.showAdOnResume = true;
	}
	
	/**
	 * Both colours share the same RGB and differ only in alpha, so an unselected effect thumb
	 * keeps its border width but draws that border fully transparent.
	 */
	int selectedColor = Color.argb(0xff, 199, 66, 197);
	int unselectedColor = Color.argb(0x00, 199, 66, 197);
	private int borderWidth = 10;
	private int cornerRadius =20;
	boolean isBusy = false;

	/**
	 * Returns null for a null uri or when the query yields anything other than exactly one row,
	 * throws IllegalArgumentException when the resolver returns no cursor, and otherwise reads the
	 * MediaStore DATA column of that single row.
	 */
	String queryImagePath(Uri imageUri) {
		String imagePath = null;
		if (imageUri != null) {
			ContentResolver resolver = this.getContentResolver();
			Cursor cursor = resolver.query(imageUri, null, null, null, null);
			if (cursor == null)
				throw new IllegalArgumentException("Query on " + imageUri
						+ " returns null result.");
			// The finally block closes the cursor on every exit, including the early null return
			// and a missing DATA column, which getColumnIndexOrThrow reports with an
			// IllegalArgumentException.
			try {
				if (cursor.getCount() != 1 || !cursor.moveToFirst())
					return null;
				imagePath = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			} finally {
				cursor.close();
			}
		}
		return imagePath;
	}

	/**
	 * Recycles the bitmap shown by iv unless it is originalBitmap, and clears the view afterwards
	 * so it never draws a recycled bitmap.
	 */
	void recycleImage(ImageView iv) {
		Drawable d = iv.getDrawable();
		if (d instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable) d).getBitmap();
			if (b != null && b != originalBitmap) {
				b.recycle();
				iv.setImageBitmap(null);
			}
		}
	}

	/**
	 * Each other group that is visible gets its switch method called with its own button, which
	 * flips that button's selected state and hides the group when the button ends up unselected.
	 * Scrolling to 0 then starts the newly shown group at its first thumb.
	 */
	private void showContainer(LinearLayout layoutContainer) {
		if (layoutBlackContainerParent != layoutContainer)
			if (layoutBlackContainerParent.getVisibility() == View.VISIBLE)
				switchBlackContainer(fxBlackButton);
		
		if (layoutYellowContainerParent != layoutContainer)
			if (layoutYellowContainerParent.getVisibility() == View.VISIBLE)
				switchYellowContainer(fxYellowButton);
		
		if (layoutColorContainerParent != layoutContainer)
			if (layoutColorContainerParent.getVisibility() == View.VISIBLE)
				switchColorContainer(fxColorButton);
		
		layoutContainer.setVisibility(View.VISIBLE);
		fxScroll.smoothScrollTo(0, 0);
	}

	// Recycles the given bitmap unless it is the original one.
	void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && bitmap != originalBitmap) {
			bitmap.recycle();
		}
	}

	/**
	 * Every child must be an ImageView or the cast throws; only RoundedImageView children get the
	 * recycleImage() call.
	 */
	private static void releaseLayoutImages(LinearLayout layoutContainer) {
		int count = layoutContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			ImageView imageThumb = (ImageView) layoutContainer.getChildAt(i);
			if (imageThumb instanceof RoundedImageView) {
				((RoundedImageView)imageThumb).recycleImage();
			}
		}
	}

	/**
	 * Maps contrast progress 0..127 to a factor of (p + 64) / 128: 0 gives 0.5, the default 63
	 * gives 127/128 = 0.992, and 127 gives 191/128 = 1.49.
	 */
	final float getContrastFactor() {
		int value = contrastBar.getProgress();
		float contrast = (float) ((value + 64) / 128.0);
		return contrast;
	}

	/**
	 * Maps brightness progress 0..255 to an offset of p - 127, so the default 127 gives 0 and the
	 * full range is -127..128.
	 */
	final float getBrightnessOffset() {
		int value = brightnessBar.getProgress();
		return (float) (value - 127);
	}

	private void populateFrames() {
		// Builds 31 thumbs, indices 0 to 30 inclusive, each tagged with its boxed index so that
		// removeFrame can find it again with findViewWithTag; MessageFormat prints these small
		// integers plainly, giving names such as thumb_frame7.
		for (int i = 0; i <= 30; i++) {
			ImageView thumb = new ImageView(this);
			thumb.setTag(i);
			
			// Image resource
			String name = MessageFormat.format("thumb_frame{0}", i);
			String pkgName = getPackageName();
			// getIdentifier returns 0 when no drawable has that name.
			int id = getResources().getIdentifier(name, "drawable", pkgName);
			thumb.setImageResource(id);
			
			// Padding
			int padding = (int) getResources().getDimension(R.dimen.thumb_padding);
			thumb.setPadding(padding, padding, padding, padding);
			
			// OnClickListener
			OnClickListener selectFrame = new FrameSelectListener(this);
			thumb.setOnClickListener(selectFrame);
			
			int width = (int) getResources().getDimension(R.dimen.thumb_width);
			int height = (int) getResources().getDimension(R.dimen.thumb_height);
			frameContainer.addView(thumb, width, height); 
		}
	}

	private void populateFxs() {
		// Builds 26 effect thumbs, indices 0 to 25 inclusive; 25 is only the list's initial
		// capacity, and the list grows for the last thumb.
		List<RoundedImageView> thumbList = new ArrayList<RoundedImageView>(25);
		for (int i = 0; i <= 25; i++) {
			RoundedImageView roundedImageView = new RoundedImageView(this);
			roundedImageView.setBorderWidth(borderWidth);
			roundedImageView.setBorderColor(unselectedColor);
			roundedImageView.setCornerRadius(cornerRadius);
			
			// The boxed index tag lets removeFx find this thumb again through findViewWithTag.
			roundedImageView.setTag(i);
			
			// Image resource
			String imageName = MessageFormat.format("thumb_fx{0}", i);
			int identifier = getResources().getIdentifier(imageName, "drawable", getPackageName());
			roundedImageView.setImageResource(identifier);
			
			// Padding
			int padding = (int) getResources().getDimension(R.dimen.thumb_padding);
			roundedImageView.setPadding(padding, padding, padding, padding);
			
			// OnClickListener
			OnClickListener selectFx = new EffectSelectListener(this);
			roundedImageView.setOnClickListener(selectFx);
			
			thumbList.add(roundedImageView);
		}
		
		int width = (int) getResources().getDimension(R.dimen.thumb_width);
		int height = (int) getResources().getDimension(R.dimen.thumb_height);
		// Each of the 26 thumbs lands in exactly one group: 9 black, 13 yellow and 4 colour.
		for (int i = 0; i < thumbList.size(); i++) {
			// 0-8 black, 9-21 yellow
			if (0 <= i && i <= 8) {
				ImageView thumb = thumbList.get(i);
				layoutBlackContainer.addView(thumb, width, height); 
			}
			else if (9 <= i && i <= 21) {
				ImageView thumb = thumbList.get(i);
				layoutYellowContainer.addView(thumb, width, height); 
			}
			// 22-25
			else if (22 <= i && i <= 25) {
				ImageView thumb = thumbList.get(i);
				layoutColorContainer.addView(thumb, width, height); 
			}
		}
		
		// Clearing drops only the list's references; the thumbs stay attached to their group
		// layouts.
		thumbList.clear();
	}

	/**
	 * Both enhance and onBackPressed close the panel through this method.
	 */
	final void hideEnhance() {
		Animation ani = AnimationUtils.loadAnimation(this, R.anim.hide_enhance);
		enhanceContainer.setAnimation(ani);
		enhanceContainer.setVisibility(View.GONE);
	}

	public final void hideFrames() {
		Animation ani = AnimationUtils.loadAnimation(this, R.anim.hide_bottombar);
		framesScroll.setAnimation(ani);
		framesScroll.setVisibility(View.GONE);
	}

	public final void hideFxs() {
		Animation ani = AnimationUtils.loadAnimation(this, R.anim.hide_bottombar);
		fxScroll.setAnimation(ani);
		fxScroll.setVisibility(View.GONE);
	}

	/**
	 * Leaves currentBitmap and originalBitmap unchanged. It takes a copy of currentBitmap, or
	 * originalBitmap itself, runs it through brightness and contrast, and then stretches the
	 * selected frame over the result.
	 */
	public final Bitmap renderFinalBitmap() {
		Bitmap bm = originalBitmap;
		if (this.currentBitmap != originalBitmap)
			bm = Bitmap.createBitmap(currentBitmap);
		// applyBrightness must run first. It returns a new bitmap, so the in-place applyContrast
		// after it never writes into originalBitmap. The offset is added before the factor
		// multiplies: 200 with offset +20 and factor 0.5 gives 110.
		bm = ImageFilters.applyBrightness(bm, getBrightnessOffset());
		bm = ImageFilters.applyContrast(bm, getContrastFactor());

		// Resource id 0 means no frame, so the adjusted bitmap is returned as it is.
		if (this.selectedFrameResId != 0) {
			Bitmap frameBitmap = null;
			// On OutOfMemoryError the decode is retried once after a GC request, and a second
			// failure propagates to the caller.
			try {
				frameBitmap = BitmapFactory.decodeResource(getResources(),
						this.selectedFrameResId);
			} catch (OutOfMemoryError e) {
				System.gc();
				frameBitmap = BitmapFactory.decodeResource(getResources(),
						this.selectedFrameResId);
			}

			if (frameBitmap != null) {
				bm = ImageFilters.overlayBitmap(bm, frameBitmap);
				frameBitmap.recycle();
			}
		}
		return bm;
	}

	@Deprecated
	public void colorChanged(View v) {
		v.setSelected(!v.isSelected());
		Bitmap currentBitmap2 = originalBitmap;
		
		// Gray
		if (!v.isSelected()) {
			int width = originalBitmap.getWidth();
			int height = originalBitmap.getHeight();
			Bitmap bmpGrayscale = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bmpGrayscale);
			Paint paint = new Paint();
			ColorMatrix cm = new ColorMatrix();
			cm.setSaturation(0);
			ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
			paint.setColorFilter(f);
			c.drawBitmap(originalBitmap, 0, 0, paint);
			currentBitmap2 = bmpGrayscale;
		}

		if (this.selectedFxResId != 0) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// inSampleSize 2 decodes the effect at half width and half height, a quarter of the
			// pixels, and blendPixels scales it back up to the base image's size.
			opt.inSampleSize = 2;
			Bitmap fxBmp = BitmapFactory.decodeResource(getResources(), this.selectedFxResId, opt);
			Bitmap bm1 = ImageFilters.blendPixels(currentBitmap2, fxBmp);

			fxBmp.recycle();
			currentBitmap2 = bm1;
		}

		// currentBitmap keeps the result before brightness and contrast, so the displayed image
		// gets those adjustments on the separate bitmap returned by applyBrightness, and
		// applyContrast never draws into currentBitmap.
		this.currentBitmap = currentBitmap2;

		Bitmap bitmap = ImageFilters.applyBrightness(currentBitmap2,
				getBrightnessOffset());
		bitmap = ImageFilters.applyContrast(bitmap, getContrastFactor());
		this.mainImage.setImageBitmap(bitmap);
		
		EasyTracker.getTracker().sendEvent("ui_action", "btn_press", "colorChanged", null);
	}

	public void enhance(View v) {
		// The view's selected state is the open or closed flag: selected shows the panel, and
		// unselected hides it.
		v.setSelected(!v.isSelected());
		if (v.isSelected()) {
			Animation ani = AnimationUtils.loadAnimation(this, R.anim.show_enhance);
			enhanceContainer.setAnimation(ani);
			enhanceContainer.setVisibility(View.VISIBLE);
		} else {
			hideEnhance();
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the first visible panel in the order frames, effects, enhance. Only when
		// none is visible does it ask whether to discard, and the cancel button has no listener,
		// so it just dismisses the dialog.
		if (framesScroll.getVisibility() == View.VISIBLE)
			hideFrames();
		else if (fxScroll.getVisibility() == View.VISIBLE)
			hideFxs();
		else if (enhanceContainer.getVisibility() == View.VISIBLE)
			hideEnhance();
		else {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setPositiveButton(R.string.dialog_btn_discard,
					new ExitDialogListener(this));
			dialog.setMessage(R.string.dialog_msg);
			dialog.setTitle(R.string.dialog_title);
			dialog.setNegativeButton(R.string.dialog_btn_cancel, null);
			AlertDialog alert = dialog.create();
			alert.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sketch);

		this.fileStorage = new FileStorage(this);

		// 1. Load the sketch data directly.
		String sketchPath = this.fileStorage.getOriginalSketchPath();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// inMutable makes the decoded sketch writable by a Canvas; the file at the sketch path
		// must decode, because originalBitmap is dereferenced right after.
		opts.inMutable = true;
		Bitmap bitmap = BitmapFactory.decodeFile(sketchPath, opts);
		this.originalBitmap = bitmap;
		this.currentBitmap = originalBitmap;
		
		{
			int width = originalBitmap.getWidth();
			int height = originalBitmap.getHeight();
			String sketchSizeMessage = "bitmap width:"+width+"  height:"+height;
		}

		// 2. Bound views
		this.mainImage = (ImageView) findViewById(R.id.image_view);
		this.frameView = (ImageView) findViewById(R.id.frame_view);
		this.framesScroll = (HorizontalScrollView) findViewById(R.id.scrollview_frames);
		this.frameContainer = (ViewGroup) findViewById(R.id.container_frames);
		this.fxScroll = (HorizontalScrollView) findViewById(R.id.scrollview_fxs);
		this.fxContainer = (ViewGroup) findViewById(R.id.container_fx);
		this.enhanceContainer = (ViewGroup) findViewById(R.id.container_enhance);
		this.brightnessBar = (SeekBar) findViewById(R.id.seekbar_brightness);
		this.contrastBar = (SeekBar) findViewById(R.id.seekbar_contrast);
		
		// Container
		this.layoutBlackContainerParent = (LinearLayout) findViewById(R.id.layout_black_container_parent);
		this.layoutYellowContainerParent = (LinearLayout) findViewById(R.id.layout_yellow_container_parent);
		this.layoutColorContainerParent = (LinearLayout) findViewById(R.id.layout_color_container_parent);
		
		this.layoutBlackContainer = (LinearLayout) findViewById(R.id.layout_black_container);
		this.layoutYellowContainer = (LinearLayout) findViewById(R.id.layout_yellow_container);
		this.layoutColorContainer = (LinearLayout) findViewById(R.id.layout_color_container);

		this.fxBlackButton = (ImageButton) findViewById(R.id.btn_fx_black);
		this.fxYellowButton = (ImageButton) findViewById(R.id.btn_fx_yellow);
		this.fxColorButton = (ImageButton) findViewById(R.id.btn_fx_color);

		this.adView = (AdView) findViewById(R.id.adView2);

		// 3. Initialize ads
		AdManager.init(this);
		AdManager.loadBanner(adView);

		populateFrames();
		populateFxs();

		// 5. Show default image
		this.mainImage.setImageBitmap(this.originalBitmap);

		// 6. Hide bottom bars
		this.framesScroll.setVisibility(View.INVISIBLE);
		this.fxScroll.setVisibility(View.INVISIBLE);

		// 7. Initialize contrast and brightness bar.
		this.brightnessBar.setMax(255);
		this.brightnessBar.setProgress(127);
		this.contrastBar.setMax(127);
		this.contrastBar.setProgress(63);

		// Listeners
		this.mainImage.setOnClickListener(new PanelToggleListener(this));
		this.brightnessBar
				.setOnSeekBarChangeListener(new BrightnessSeekListener(this));
		this.contrastBar
				.setOnSeekBarChangeListener(new ContrastSeekListener(this));

		// The handler is created on the UI thread in onCreate, so it runs the EditorMessageHandler
		// callback on the main thread's looper.
		this.handler = new Handler(new EditorMessageHandler(this));
	}

	@Override
	protected void onDestroy() {

		// Remove image for mainImage.
		ImageView iv = this.mainImage;
		// The displayed bitmap is recycled and detached from the view first, before the bitmap
		// fields are released.
		Drawable d = iv.getDrawable();
		if (d instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable) d).getBitmap();
			if (b != null) {
				b.recycle();
				iv.setImageBitmap(null);
				System.gc();
			}
		}

		// Recycle original bitmap
		if (this.originalBitmap != null) {
			this.originalBitmap.recycle();
			this.originalBitmap = null;
		}

		// Recycle current bitmap
		if (this.currentBitmap != null) {
			this.currentBitmap.recycle();
			this.currentBitmap = null;
		}

		// Recycle FX panel bitmaps
		releaseLayoutImages(layoutBlackContainer);
		releaseLayoutImages(layoutColorContainer);
		releaseLayoutImages(layoutYellowContainer);
		
		System.gc();
		
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (this.showAdOnResume) {
			AdManager.show();
			this.showAdOnResume = false;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	/**
	 * OnClick handler for remove frame button.
	 */
	public void removeFrame(View v) {
		// Restore background
		ImageView lastImageThumb = (ImageView) frameContainer
				.findViewWithTag(this.selectedFrameIndex);
		if (lastImageThumb != null)
			lastImageThumb.setBackgroundColor(getResources().getColor(R.color.unselected));

		// Update flags
		frameView.setImageBitmap(null);
		// Resetting the resource id to 0 is what makes renderFinalBitmap skip the frame.
		this.selectedFrameIndex = -1;
		this.selectedFrameResId = 0;
	}

	/**
	 * OnClick handler for remove effect button.
	 */
	public void removeFx(View v) {
		// Restore background
		RoundedImageView lastImageThumb = (RoundedImageView) fxContainer
				.findViewWithTag(this.selectedFxIndex);
		if (lastImageThumb != null) {
			lastImageThumb.setBorderColor(unselectedColor);
		}

		// Update flags
		this.selectedFxIndex = -1;
		this.selectedFxResId = 0;

		Bitmap nextBmp = this.originalBitmap;
		this.currentBitmap = nextBmp;
		
		// Contrast and brightness bar
		this.brightnessBar.setProgress(127);
		this.contrastBar.setProgress(63);
		
		// Recycle current bitmap
		recycleImage(this.mainImage);
		
		// Show normal sketch image.
		this.mainImage.setImageBitmap(nextBmp);
	}

	public void save(View v) {
		EasyTracker.getTracker().sendEvent("ui_action", "btn_press", "save", null);
		// Show progress bar.
		this.progressDialog = ProgressDialog.show(this, "Saving...",
				"Wait a moment", true);

		Runnable job = new SaveToGalleryTask(this);
		new Thread(job).start();
	}

	public void share(View v) {
		EasyTracker.getTracker().sendEvent("ui_action", "btn_press", "share", null);
		progressDialog = ProgressDialog.show(this, "Processing...",
				"Wait a moment", true);
		Runnable job = new ShareImageTask(this);
		new Thread(job).start();
	}

	public void showFrames(View v) {
		Animation ani = AnimationUtils.loadAnimation(this, R.anim.show_bottombar);
		this.framesScroll.setVisibility(View.VISIBLE);
		this.framesScroll.setAnimation(ani);
	}

	public void showFxs(View v) {
		Animation ani = AnimationUtils.loadAnimation(this, R.anim.show_bottombar);
		this.fxScroll.setVisibility(View.VISIBLE);
		this.fxScroll.setAnimation(ani);
	}

	public void switchBlackContainer(View v) {
		// The button's selected state records whether the black group is open. Opening goes
		// through showContainer, which closes the other groups; closing hides only this group.
		v.setSelected(!v.isSelected());
		if (v.isSelected()) {
			showContainer(this.layoutBlackContainerParent);
		} else {
			this.layoutBlackContainerParent.setVisibility(View.GONE);
		}
	}

	public void switchColorContainer(View v) {
		v.setSelected(!v.isSelected());
		if (v.isSelected()) {
			showContainer(this.layoutColorContainerParent);
		} else {
			this.layoutColorContainerParent.setVisibility(View.GONE);
		}
	}

	public void switchYellowContainer(View v) {
		v.setSelected(!v.isSelected());
		if (v.isSelected()) {
			showContainer(this.layoutYellowContainerParent);
		} else {
			this.layoutYellowContainerParent.setVisibility(View.GONE);
		}
	}
}
