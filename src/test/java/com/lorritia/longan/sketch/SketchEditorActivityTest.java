/*
 * Drives SketchEditorActivity under Robolectric on a one-colour 40×30 sketch, written where the
 * Sketch button leaves it. It checks the panels, the frame and effect pickers, the enhance bars,
 * the colour toggle, the final render, save, share and back handling. Thumbnails are found by
 * their integer tag inside each container. Effect work is awaited by polling isBusy or
 * progressDialog, and selection is read back from thumbnail backgrounds or from a drawn border
 * pixel. Pixels are read at the centre (20, 15) and compared with drawable resources decoded by
 * name. Ads and the media store are observed through the InterstitialAd log tag and the shadow
 * content resolver.
 */
package com.lorritia.longan.sketch;

import static com.lorritia.TestSupport.decode;
import static com.lorritia.TestSupport.shown;
import static com.lorritia.TestSupport.stripes;
import static com.lorritia.TestSupport.waitUntil;
import static com.lorritia.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.lorritia.longan.sketchdxjzlvarnsep.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SketchEditorActivityTest {
	/**
	 * Channels of 200 feed the vivid-light and brightness numbers checked below.
	 */
	private static final int GREY = Color.rgb(200, 200, 200);
	private ActivityController<SketchEditorActivity> controller;
	private SketchEditorActivity activity;

	/** Opens the editor on a sketch file of one colour, as the Sketch button leaves it. */
	private void open(int color) throws Exception {
		File sketch = new File(new FileStorage(RuntimeEnvironment.getApplication()).getOriginalSketchPath());
		write(sketch, Bitmap.CompressFormat.PNG, stripes(40, 30, color));
		// Only create() runs here; the banner and share tests start and resume the controller
		// themselves.
		controller = Robolectric.buildActivity(SketchEditorActivity.class).create();
		activity = controller.get();
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private void click(int... ids) {
		for (int id : ids) {
			view(id).performClick();
		}
	}

	private View thumb(int container, int index) {
		// Thumbnails carry their index as an Integer tag, so findViewWithTag(index) finds the
		// index-th item of the container.
		return view(container).findViewWithTag(index);
	}

	private int shownPixel() {
		// The centre pixel of the 40×30 sketch as currently shown.
		return shown(activity.mainImage).getPixel(20, 15);
	}

	private int background(View thumb) {
		// Frame thumbnails show selection as a plain background colour, either the selected or the
		// unselected colour resource.
		return ((ColorDrawable) thumb.getBackground()).getColor();
	}

	/** The colour the effect thumbnail draws at the middle of its top border. */
	private static int border(View thumb) {
		// Measuring and laying out at exactly 72×72 puts the border pixel at a fixed place
		// whatever the real layout is.
		Bitmap bitmap = Bitmap.createBitmap(72, 72, Bitmap.Config.ARGB_8888);
		int exactly = View.MeasureSpec.makeMeasureSpec(72, View.MeasureSpec.EXACTLY);
		thumb.measure(exactly, exactly);
		thumb.layout(0, 0, 72, 72);
		thumb.draw(new Canvas(bitmap));
		return bitmap.getPixel(36, 9);
	}

	private void pickFx(int index) throws Exception {
		thumb(R.id.container_fx, index).performClick();
		// Effects finish asynchronously, and isBusy is cleared only after the blended result is in
		// place.
		waitUntil(() -> !activity.isBusy);
	}

	private void release(SeekBar bar, int progress) {
		bar.setProgress(progress);
		// setProgress alone changes nothing shown. The editor recomputes only when tracking stops,
		// so the listener's onStopTrackingTouch is called by hand.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	private int resourceColor(String name) {
		int id = activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
		// The top-left pixel of the named drawable, which is what a frame or a one-colour effect
		// contributes at a point.
		return BitmapFactory.decodeResource(activity.getResources(), id).getPixel(0, 0);
	}

	@Test
	public void openShowsTheSketchThumbnailsBarsAndBanner() throws Exception {
		open(GREY);
		// The AdView reports loaded on the main looper, so the banner becomes visible only after
		// resume and an idle loop.
		assertEquals(View.GONE, view(R.id.adView2).getVisibility());
		controller.start().resume().visible();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, view(R.id.adView2).getVisibility());
		assertSame(activity.originalBitmap, shown(activity.mainImage));
		assertEquals(GREY, shownPixel());
		ViewGroup frames = (ViewGroup) view(R.id.container_frames);
		// 31 frame thumbnails, tagged 0 to 30 in order; the three effect groups hold 9, 13 and 4.
		assertEquals(31, frames.getChildCount());
		for (int i = 0; i < 31; i++) {
			assertEquals(i, frames.getChildAt(i).getTag());
		}
		assertEquals(9, ((ViewGroup) view(R.id.layout_black_container)).getChildCount());
		assertEquals(13, ((ViewGroup) view(R.id.layout_yellow_container)).getChildCount());
		assertEquals(4, ((ViewGroup) view(R.id.layout_color_container)).getChildCount());
		assertEquals(127, activity.brightnessBar.getProgress());
		assertEquals(63, activity.contrastBar.getProgress());
	}

	@Test
	public void framesArePickedMarkedAndRemoved() throws Exception {
		open(GREY);
		click(R.id.btn_frames);
		assertEquals(View.VISIBLE, activity.framesScroll.getVisibility());
		View third = thumb(R.id.container_frames, 3);
		View fifth = thumb(R.id.container_frames, 5);
		third.performClick();
		assertEquals(activity.getColor(R.color.selected), background(third));
		// Only one frame is marked: selecting frame 5 puts frame 3 back to the unselected colour.
		fifth.performClick();
		assertEquals(activity.getColor(R.color.unselected), background(third));
		assertEquals(activity.getColor(R.color.selected), background(fifth));
		assertEquals(resourceColor("frame5"), shown(activity.frameView).getPixel(0, 0));

		// Removing clears the overlay, the mark and selectedFrameResId, with 0 meaning no frame.
		click(R.id.btn_remove_frame);
		assertNull(shown(activity.frameView));
		assertEquals(activity.getColor(R.color.unselected), background(fifth));
		assertEquals(0, activity.selectedFrameResId);
		// Tapping the image hides the frames panel.
		activity.mainImage.performClick();
		assertEquals(View.GONE, activity.framesScroll.getVisibility());
	}

	@Test
	public void effectGroupsSwitchAndAnEffectIsBlendedIn() throws Exception {
		open(GREY);
		click(R.id.btn_fxs, R.id.btn_fx_black);
		assertEquals(View.VISIBLE, activity.fxScroll.getVisibility());
		assertEquals(View.VISIBLE, view(R.id.layout_black_container_parent).getVisibility());
		// The group buttons show one container parent at a time and unselect the other buttons.
		click(R.id.btn_fx_yellow);
		assertEquals(View.GONE, view(R.id.layout_black_container_parent).getVisibility());
		assertFalse(view(R.id.btn_fx_black).isSelected());
		assertEquals(View.VISIBLE, view(R.id.layout_yellow_container_parent).getVisibility());
		click(R.id.btn_fx_color);
		assertEquals(View.GONE, view(R.id.layout_yellow_container_parent).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.layout_color_container_parent).getVisibility());

		// A moved brightness bar is expected back at 127 once an effect is picked.
		activity.brightnessBar.setProgress(10);
		thumb(R.id.container_fx, 10).performClick();
		assertTrue(activity.progressDialog.isShowing());
		// A tap while the first effect is still busy is ignored, so selectedFxIndex stays 10.
		thumb(R.id.container_fx, 11).performClick();
		assertEquals(10, activity.selectedFxIndex);
		waitUntil(() -> !activity.isBusy);
		assertNull(activity.progressDialog);
		assertEquals(127, activity.brightnessBar.getProgress());
		int fx = resourceColor("fx10");
		// Worked: each channel is ColorMath.vividLight(200, that channel of fx10's top-left
		// pixel), which is the grey sketch blended with the effect colour.
		assertEquals(Color.rgb(ColorMath.vividLight(200, Color.red(fx)), ColorMath.vividLight(200, Color.green(fx)),
				ColorMath.vividLight(200, Color.blue(fx))), shownPixel());
		assertEquals(activity.selectedColor, border(thumb(R.id.container_fx, 10)));

		Bitmap first = shown(activity.mainImage);
		thumb(R.id.container_fx, 11).performClick();
		// Waits up to 4000×5 ms for currentBitmap to change. The bitmap shown before must still be
		// alive at that point and be recycled only after isBusy clears.
		for (int i = 0; activity.currentBitmap == first && i < 4000; i++) {
			Thread.sleep(5);
		}
		assertFalse(first.isRecycled());
		waitUntil(() -> !activity.isBusy);
		assertTrue(first.isRecycled());
		assertNotEquals(activity.selectedColor, border(thumb(R.id.container_fx, 10)));
		assertEquals(activity.selectedColor, border(thumb(R.id.container_fx, 11)));
		// Removing the effect shows originalBitmap again and drops the effect border.
		click(R.id.btn_remove_fx);
		assertSame(activity.originalBitmap, shown(activity.mainImage));
		assertNotEquals(activity.selectedColor, border(thumb(R.id.container_fx, 11)));
	}

	@Test
	public void enhanceBarsRecomputeTheImageOnRelease() throws Exception {
		open(GREY);
		click(R.id.btn_enhance);
		assertEquals(View.VISIBLE, activity.enhanceContainer.getVisibility());
		// Worked: brightness 147, 20 over the 127 start, turns the 200 grey into a red of 218.
		release(activity.brightnessBar, 147);
		assertEquals(218, Color.red(shownPixel()));
		// Contrast 0, on top of that brightness, gives an even 110 grey.
		release(activity.contrastBar, 0);
		assertEquals(Color.rgb(110, 110, 110), shownPixel());
		// The bars change only what is shown; currentBitmap keeps its 200 grey.
		assertEquals(GREY, activity.currentBitmap.getPixel(20, 15));
		// btn_enhance toggles the panel, so a second click hides it.
		click(R.id.btn_enhance);
		assertEquals(View.GONE, activity.enhanceContainer.getVisibility());
	}

	@Test
	public void colorTurnsTheImageGreyAndBackWithTheEffect() throws Exception {
		open(Color.rgb(200, 100, 50));
		// After two colour clicks the shown pixel and the final render agree and are grey, with
		// equal channels.
		click(R.id.btn_color, R.id.btn_color);
		int grey = shownPixel();
		assertEquals(grey, activity.renderFinalBitmap().getPixel(20, 15));
		assertEquals(Color.red(grey), Color.green(grey));
		assertEquals(Color.green(grey), Color.blue(grey));
		click(R.id.btn_color);
		// The next click brings colour back: green 99 against 100 in the source.
		assertEquals(99, Color.green(shownPixel()));

		pickFx(25);
		int blended = shownPixel();
		// With effect 25 blended, two more clicks return red and blue to within 3 of the blend, so
		// the colour toggle keeps the effect.
		click(R.id.btn_color, R.id.btn_color);
		assertEquals(Color.red(blended), Color.red(shownPixel()), 3);
		assertEquals(Color.blue(blended), Color.blue(shownPixel()), 3);
	}

	@Test
	public void renderLaysTheFrameOverAndKeepsTheOriginal() throws Exception {
		open(GREY);
		thumb(R.id.container_frames, 3).performClick();
		Bitmap render = activity.renderFinalBitmap();
		// renderFinalBitmap returns a new bitmap, and originalBitmap stays plain grey under the
		// frame.
		assertNotSame(activity.originalBitmap, render);
		assertEquals(GREY, activity.originalBitmap.getPixel(0, 0));
		assertEquals(resourceColor("frame3"), render.getPixel(0, 0));
		// At the centre the render's red is 198, against 200 in the sketch.
		assertEquals(198, Color.red(render.getPixel(20, 15)));
	}

	@Test
	public void saveWritesTheRenderToFileAndGalleryThenShowsTheAd() throws Exception {
		open(GREY);
		thumb(R.id.container_frames, 3).performClick();
		click(R.id.btn_save);
		waitUntil(() -> activity.progressDialog == null);
		// The saved file is FileStorage's sketch file, 40 wide like the sketch.
		Bitmap saved = decode(new FileStorage(activity).getSketchFile());
		assertEquals(40, saved.getWidth());
		assertEquals(198, Color.red(saved.getPixel(20, 15)), 3);
		assertEquals(Color.red(resourceColor("frame3")), Color.red(saved.getPixel(0, 0)), 12);
		assertEquals(activity.getString(R.string.msg_save_to_album), ShadowToast.getTextOfLatestToast());
		// One interstitial show is logged and one row is inserted into the media store.
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
		assertEquals(1, shadowOf(activity.getContentResolver()).getInsertStatements().size());
	}

	/** A media store that takes the row but can't open its file, as when storage is not writable. */
	public static class UnwritableMediaStore extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Reporting row 1 lets the editor go on to write the image. openFile is not overridden,
		 * and ContentProvider's default throws FileNotFoundException, which is the failure this
		 * provider produces.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return ContentUris.withAppendedId(uri, 1);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 1;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aFailedGalleryInsertGivesTheErrorToast() throws Exception {
		open(GREY);
		// Registering under MediaStore.AUTHORITY routes the editor's gallery insert to this
		// provider. The save must end with the error toast and no interstitial.
		Robolectric.setupContentProvider(UnwritableMediaStore.class, MediaStore.AUTHORITY);
		click(R.id.btn_save);
		waitUntil(() -> activity.progressDialog == null);
		assertEquals(activity.getString(R.string.msg_save_image_error), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ShadowLog.getLogsForTag("InterstitialAd").size());
	}

	@Test
	public void shareStartsTheChooserAndTheNextResumeShowsTheAdOnce() throws Exception {
		open(GREY);
		// Started and resumed first, so the pause and resume calls below are real lifecycle steps.
		controller.start().resume();
		click(R.id.btn_share);
		waitUntil(() -> activity.progressDialog == null);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		File sketchFile = new FileStorage(activity).getSketchFile();
		assertEquals(Uri.fromFile(sketchFile), send.getParcelableExtra(Intent.EXTRA_STREAM));
		// The shared stream is FileStorage's sketch file, already written when the chooser starts.
		assertNotNull(decode(sketchFile));

		// The share sets showAdOnResume. The first resume shows the ad and clears the flag, so two
		// pause and resume cycles log exactly one show.
		assertTrue(activity.showAdOnResume);
		controller.pause().resume();
		controller.pause().resume();
		ShadowLooper.idleMainLooper();
		assertFalse(activity.showAdOnResume);
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
	}

	@Test
	public void backClosesOnePanelAtATimeThenAsksToDiscard() throws Exception {
		open(GREY);
		click(R.id.btn_frames, R.id.btn_fxs, R.id.btn_enhance);
		View[] panels = { activity.framesScroll, activity.fxScroll, activity.enhanceContainer };
		// Each back closes one panel, in the order they were opened: frames first, enhance last.
		for (int i = 0; i < panels.length; i++) {
			activity.onBackPressed();
			for (int j = 0; j < panels.length; j++) {
				assertEquals(j <= i ? View.GONE : View.VISIBLE, panels[j].getVisibility());
			}
		}
		// With no panel open, back asks before leaving. The negative button keeps the editor open
		// and the positive one finishes it.
		activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}
}
