/*
 * Lists one folder on a background thread and shows the sorted entries on the main thread, with a
 * parent row when the folder lies below the root. Each load takes a new number from loadCount, and
 * only the latest load's list is shown. Tapping a folder pushes a child view onto the
 * IViewController stack. The child shares this view's root and has its navigateToListener hooked,
 * so it reloads when shown again. Tapping a file opens it with ACTION_VIEW.
 */
package org.zenrarel.cta.filebrowser.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnora.view.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.zenrarel.cta.Util;
import org.zenrarel.cta.lib.android.java.controls.IViewController;
import org.zenrarel.cta.lib.android.java.controls.ViewController;

/** The view of one folder: its files and folders, sorted by name, loaded off the main thread. */
public class FileListView extends FrameLayout implements AdapterView.OnItemClickListener {

	private final IViewController ivc;
	private final File dir;
	private File rootDir;
	private final TextView tvStatus;
	private final ListView lvFileList;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private List<File> files = new ArrayList<File>();
	/**
	 * Raised by each load and by cancelAsyncLoad; a finished load shows its list only if its
	 * number is still the latest.
	 */
	private int loadCount;

	public final Runnable navigateToListener = new Runnable() {
		@Override
		public void run() {
			load();
		}
	};

	public FileListView(Context context, IViewController ivc, String path) {
		super(context);
		inflate(context, R.layout.file_list_view, this);
		this.ivc = ivc;
		this.dir = new File(path);
		// Until setRootPath changes it, the folder is its own root, so no parent row is shown.
		rootDir = dir;
		((TextView) findViewById(R.id.tvCurrentDir)).setText(path);
		tvStatus = (TextView) findViewById(R.id.tvStatus);
		lvFileList = (ListView) findViewById(R.id.lvFileList);
		lvFileList.setOnItemClickListener(this);
		load();
	}

	/**
	 * onItemClick calls this on the main thread right after the constructor. The first load's
	 * result is posted to that same thread, so it can only run afterwards and already gets the
	 * parent row.
	 */
	public void setRootPath(String path) {
		rootDir = new File(path);
	}

	private void load() {
		final int count = ++loadCount;
		new Thread(new Runnable() {
			@Override
			public void run() {
				File[] found = dir.listFiles();
				// listFiles gives null for a missing folder, which then lists as empty and shows
				// the status text.
				final List<File> list = found == null ? new ArrayList<File>() : new ArrayList<File>(Arrays.asList(found));
				Collections.sort(list);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// For example, the constructor's load takes 1 and a reload takes 2; if
						// load 1 ends last, 1 != 2 and its list is dropped.
						if (count == loadCount) {
							show(list);
						}
					}
				});
			}
		}).start();
	}

	/** Stops a load in progress: its result is not shown. */
	public void cancelAsyncLoad() {
		loadCount++;
	}

	private boolean belowRoot() {
		return !dir.equals(rootDir);
	}

	private void show(List<File> list) {
		files = list;
		List<String> rows = new ArrayList<String>();
		if (belowRoot()) {
			rows.add(getContext().getString(R.string.fl_header_parent_dir));
		}
		for (File file : list) {
			rows.add(file.getName());
		}
		lvFileList.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, rows));
		tvStatus.setVisibility(list.isEmpty() ? VISIBLE : GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (belowRoot()) {
			if (position == 0) {
				ivc.popTopViewController(true);
				return;
			}
			// Row 0 is the parent row, so row 1 maps to files index 0.
			position--;
		}
		File file = files.get(position);
		if (file.isDirectory()) {
			FileListView child = new FileListView(getContext(), ivc, file.getPath());
			child.setRootPath(rootDir.getPath());
			ViewController vc = new ViewController(child);
			vc.navigateTo.add(child.navigateToListener);
			ivc.pushViewController(vc, true);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), Util.FOLDER_SHOW_PICTURE ? "image/*" : "video/*");
			getContext().startActivity(intent);
		}
	}
}
