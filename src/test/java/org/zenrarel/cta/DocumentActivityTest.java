/*
 * Makes a DCIM/photo tree in Robolectric's external storage before each test (a.jpg, b.jpg, and
 * folder trip holding c.jpg) and drives DocumentActivity over it. Folder views load their lists
 * off the main thread, so top() waits until the top view's list has an adapter before rows are
 * read. tap() clicks a row by its text and then runs the main looper's queued tasks.
 */
package org.zenrarel.cta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belnora.view.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/** The playback screen over files that the test makes in DCIM/photo. */
@RunWith(RobolectricTestRunner.class)
public class DocumentActivityTest {

	private File photos;

	@Before
	public void makeFiles() throws Exception {
		// The flag is static and a test flips it, so each test starts from photos.
		Util.FOLDER_SHOW_PICTURE = true;
		photos = new File(Environment.getExternalStorageDirectory(), "DCIM/photo");
		// assertTrue fails if trip already exists, as mkdirs then returns false.
		assertTrue(new File(photos, "trip").mkdirs());
		assertTrue(new File(photos, "b.jpg").createNewFile());
		// b.jpg is made before a.jpg, so the sorted list shows the order is not the order of
		// creation.
		assertTrue(new File(photos, "a.jpg").createNewFile());
		assertTrue(new File(photos, "trip/c.jpg").createNewFile());
	}

	/** The folder view on top of the screen's stack, once its list is loaded. */
	private View top(DocumentActivity activity) throws InterruptedException {
		ViewGroup stack = activity.getRootViewController().getViewStack();
		// The last child of the root controller's frame is the view pushed last, the one shown.
		View view = stack.getChildAt(stack.getChildCount() - 1);
		CameraLinkTest.waitFor(() -> ((ListView) view.findViewById(R.id.lvFileList)).getAdapter() != null);
		return view;
	}

	private List<String> rows(View folder) {
		ListView list = folder.findViewById(R.id.lvFileList);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add((String) list.getAdapter().getItem(i));
		}
		return rows;
	}

	private void tap(View folder, String row) {
		ListView list = folder.findViewById(R.id.lvFileList);
		// indexOf gives the row's position in the adapter, parent row included.
		list.performItemClick(null, rows(folder).indexOf(row), 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void opensThePhotosSortedAndScansThem() throws Exception {
		DocumentActivity activity = Robolectric.buildActivity(DocumentActivity.class).setup().get();
		View folder = top(activity);
		// Files and the folder sort together by name.
		assertEquals(Arrays.asList("a.jpg", "b.jpg", "trip"), rows(folder));
		assertTrue(((TextView) folder.findViewById(R.id.tvCurrentDir)).getText().toString().endsWith("DCIM/photo/"));
		// tvStatus is hidden because the folder has entries.
		assertEquals(View.GONE, folder.findViewById(R.id.tvStatus).getVisibility());
		// The screen hands the folder's files to the media scanner; the shadow keeps their paths.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(photos, "a.jpg").getAbsolutePath()));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(photos, "b.jpg").getAbsolutePath()));
	}

	@Test
	public void videosAndPhotosButtonsSwitchFolders() throws Exception {
		DocumentActivity activity = Robolectric.buildActivity(DocumentActivity.class).setup().get();
		ArrayList<View> buttons = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(buttons, activity.getString(R.string.tab_item_videos), View.FIND_VIEWS_WITH_TEXT);
		// The first view with the videos tab's text; clicking it clears the flag and starts
		// DocumentActivity again.
		buttons.get(0).performClick();
		assertFalse(Util.FOLDER_SHOW_PICTURE);
		assertEquals(DocumentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// A new screen reads the now false flag and lists DCIM/video.
		DocumentActivity videos = Robolectric.buildActivity(DocumentActivity.class).setup().get();
		View folder = top(videos);
		assertTrue(((TextView) folder.findViewById(R.id.tvCurrentDir)).getText().toString().endsWith("DCIM/video/"));
		// no DCIM/video: nothing to list
		assertEquals(View.VISIBLE, folder.findViewById(R.id.tvStatus).getVisibility());
		assertEquals(videos.getString(R.string.file_none), ((TextView) folder.findViewById(R.id.tvStatus)).getText().toString());

		// Reused for the photos tab lookup on the new screen.
		buttons.clear();
		videos.getWindow().getDecorView().findViewsWithText(buttons, videos.getString(R.string.tab_item_photos), View.FIND_VIEWS_WITH_TEXT);
		buttons.get(0).performClick();
		assertTrue(Util.FOLDER_SHOW_PICTURE);
		assertEquals(DocumentActivity.class.getName(), shadowOf(videos).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aFolderOpensAndItsParentRowComesBackReloaded() throws Exception {
		DocumentActivity activity = Robolectric.buildActivity(DocumentActivity.class).setup().get();
		View root = top(activity);
		tap(root, "trip");
		View trip = top(activity);
		// The parent row heads the child's list, and the root view beneath it is hidden.
		assertEquals(Arrays.asList(activity.getString(R.string.fl_header_parent_dir), "c.jpg"), rows(trip));
		assertEquals(View.GONE, root.getVisibility());

		// Made while trip is on top, so the root lists it only if it reloads when it is shown
		// again.
		assertTrue(new File(photos, "d.jpg").createNewFile());
		tap(trip, activity.getString(R.string.fl_header_parent_dir));
		assertEquals(root, top(activity));
		assertEquals(View.VISIBLE, root.getVisibility());
		// Waits, as the reload runs off the main thread.
		CameraLinkTest.waitFor(() -> rows(root).contains("d.jpg"));
	}

	@Test
	public void aFileOpensInAViewer() throws Exception {
		DocumentActivity activity = Robolectric.buildActivity(DocumentActivity.class).setup().get();
		tap(top(activity), "a.jpg");
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		// The type comes from FOLDER_SHOW_PICTURE, not from the file's name.
		assertEquals("image/*", viewer.getType());
		assertEquals(Uri.fromFile(new File(photos, "a.jpg")), viewer.getData());
	}

	@Test
	public void backImageTextAndBackKeyGoHome() {
		CamtriggaActivityTest.assertGoesHome(DocumentActivity.class, KeyEvent.KEYCODE_BACK);
		DocumentActivity activity = Robolectric.buildActivity(DocumentActivity.class).setup().get();
		// A key other than back leaves the screen open.
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(activity.isFinishing());
	}
}
