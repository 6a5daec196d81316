/*
 * Shows a browsable tree of song folders in a RecyclerView, fed by one loader (id 11212). That
 * loader's URI is either the provider root or, when a path is given, the provider URI with id
 * 15002 and the path appended. onEvent drives navigation: action 11 pushes the current path onto
 * pathStack and loads a subfolder, and action 5 pops back up. The FAB resets the filter and
 * scrolls to the top, and it triggers action 5 when the list is already at the top. Typed
 * filtering goes through queryFolderSongs, which queries the same folder with LIKE on title and
 * artist. Both loaded and filtered results broadcast a song count under the "folders" extra.
 */
package com.melnotec.Fragments;

import app.pager.GestureFragment;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SongCursorAdapter;
import animation.ScaleItemAnimator;
import app.callback.FilterListener;
import app.callback.RefreshListener;
import app.db.FolderCursor;
import app.cursor.PlaylistCursorLoader;
import app.touch.RecyclerGestureListener;
import app.ui.decor.SelectionDecoration;
import app.util.MainActivity;
import app.util.MediaRepository;

import com.melnotec.R;
import com.melnotec.contentprovider.FolderContentProvider;
import com.melnykov.fab.FloatingActionButton;

import java.util.Stack;

public class FolderBrowseFragment extends GestureFragment implements LoaderManager.LoaderCallbacks<FolderCursor>, RefreshListener, FilterListener {
	private FloatingActionButton fab;
	String filterQuery;
	SongCursorAdapter folderAdapter;
	private RecyclerView recyclerView4;
	private String currentPath;
	/**
	 * Parent paths of currentPath, innermost on top; a null entry stands for the root, so leaving
	 * the root pushes null.
	 */
	private final Stack<String> pathStack = new Stack<>();
	private CharSequence searchQuery;
	private RecyclerGestureListener scrollListener;
	private ScaleItemAnimator itemAnimator;

	/**
	 * Treats "no layout manager" like "already at the top", which sends action 5 and moves up one
	 * folder instead of scrolling.
	 */
	private void scrollToTop(RecyclerView recyclerView) {
		int n;
		if ((LinearLayoutManager) recyclerView.getLayoutManager() != null) {
			n = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
		} else {
			n = 0;
		}
		if (n > 0) {
			recyclerView.stopScroll();
			// Long lists first jump to row 20 so the smooth scroll animates over at most 20 rows;
			// for example, first visible 150 jumps to 20 and then glides to 0.
			if (n > 20) {
				recyclerView.scrollToPosition(20);
			}
			recyclerView.smoothScrollToPosition(0);
		} else {
			// Already at the top: go one folder level up
			onEvent(5, "", true, null, 0);
		}
	}

	/**
	 * Registered as the adapter's filter query provider, so it runs per filter text and returns a
	 * new cursor for the folder currently held in currentPath.
	 */
	private Cursor queryFolderSongs(CharSequence charSequence) {
		if (charSequence == null) {
			charSequence = "";
		}
		folderAdapter.suppressPositionReset();
		searchQuery = charSequence;
		folderAdapter.resetOffset();
		folderAdapter.setFilterText(searchQuery);
		Uri contentUri = FolderContentProvider.contentUri;
		ContentResolver resolver = host.getContentResolver();
		// Both placeholders get the same pattern, so the text "ab" becomes "%ab%" and matches any
		// row whose title or artist contains ab.
		String[] selectionArgs = {"%" + charSequence.toString() + "%", "%" + charSequence.toString() + "%"};
		CursorWrapper cursor;
		if (currentPath == null) {
			Uri uri = Uri.parse(contentUri.toString());
			cursor = new CursorWrapper(resolver.query(uri, FolderContentProvider.projection, "( title LIKE ? OR artist LIKE ? )", selectionArgs, null));
		} else {
			// Built the same way as in onCreateLoader, so filtering stays inside the folder the
			// loader is showing.
			Uri uri = ContentUris.withAppendedId(FolderContentProvider.contentUri, 15002L).buildUpon().appendPath(currentPath).build();
			cursor = new CursorWrapper(resolver.query(uri, FolderContentProvider.projection, "( title LIKE ? OR artist LIKE ? )", selectionArgs, null));
		}
		// A failure while counting or broadcasting is swallowed so the filtered cursor is still
		// returned.
		try {
			Intent intent = new Intent();
			intent.setAction("com.melnotec.totalsongsfilter");
			intent.putExtra("folders", folderAdapter.countSongs(cursor));
			host.getApplicationContext().sendBroadcast(intent);
		} catch (Exception ignore) {
		}
		return cursor;
	}

	private void onFabClick(View view) {
		folderAdapter.resetOffset();
		folderAdapter.setFilterText("");
		scrollToTop(recyclerView4);
	}

	@Override
	public Loader<FolderCursor> onCreateLoader(int n, Bundle bundle) {
		if (bundle == null) {
			return new PlaylistCursorLoader(host, FolderContentProvider.contentUri, null, null, null, null);
		}
		String path = bundle.getString("path");
		Uri uri = ContentUris.withAppendedId(FolderContentProvider.contentUri, 15002L).buildUpon().appendPath(path).build();
		return new PlaylistCursorLoader(host, uri, null, null, null, null);
	}

	public View getFab() {
		return fab;
	}

	int getSongCount() {
		return folderAdapter.countSongs(null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		// The host is cast to MainActivity further down, so this fragment only works inside that
		// activity.
		View rootView = inflater.inflate(R.layout.fragment_recycleralbums, container, false);
		recyclerView4 = (RecyclerView) rootView.findViewById(R.id.recyclerview);
		folderAdapter = new SongCursorAdapter(host);
		folderAdapter.setListener(this);
		folderAdapter.setFilterQueryProvider(this::queryFolderSongs);
		TypedArray attrStyles = host.getTheme().obtainStyledAttributes(new int[]{
				R.attr.color43, R.attr.expandclr
		});
		// Both colours fall back to a translucent grey when the theme lacks the attribute.
		int badgeColor = attrStyles.getColor(0, 0x40CCCCCC);
		int expandClrColor = attrStyles.getColor(1, 0x40CCCCCC);
		attrStyles.recycle();

		SelectionDecoration selectionDecoration = new SelectionDecoration(badgeColor, expandClrColor);
		selectionDecoration.setViewTypes(1);
		folderAdapter.setExpandListener(selectionDecoration);

		LinearLayoutManager layoutManager = new LinearLayoutManager(host);
		recyclerView4.setLayoutManager(layoutManager);
		itemAnimator = new ScaleItemAnimator((int) (host.getResources().getDimension(R.dimen.buttonAnimatorHeight)));
		itemAnimator.setDuration(1500);
		itemAnimator.setScaleFactor(3F);
		itemAnimator.setRefreshListener(FolderBrowseFragment.this);
		recyclerView4.setItemAnimator(itemAnimator);
		recyclerView4.addItemDecoration(selectionDecoration);
		recyclerView4.setAdapter(folderAdapter);
		scrollListener = new RecyclerGestureListener(host, (MainActivity) host);
		recyclerView4.addOnItemTouchListener(scrollListener);
		fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
		fab.attachToRecyclerView(recyclerView4);
		fab.setImageBitmap(MediaRepository.getInstance().themeManager.backArrowIcon);
		// Every new view starts at the root with an empty history, matching the null bundle passed
		// to initLoader below.
		currentPath = null;
		pathStack.clear();
		LoaderManager.getInstance(this).initLoader(11212, null, this);
		MediaRepository.getInstance().themeManager.applyScrollbarDrawables(recyclerView4);
		return rootView;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		if (fab != null) {
			fab.setOnClickListener(null);
		}
		if (scrollListener != null) {
			scrollListener.release();
		}
		if (recyclerView4 != null) {
			if (scrollListener != null) {
				recyclerView4.removeOnItemTouchListener(scrollListener);
			}
			recyclerView4.setLayoutManager(null);
			recyclerView4.setItemAnimator(null);
			recyclerView4.setAdapter(null);
		}
		if (itemAnimator != null) {
			itemAnimator.setRefreshListener(null);
			itemAnimator = null;
		}
		if (folderAdapter != null) {
			folderAdapter.setFilterQueryProvider(null);
			try {
				if (folderAdapter.getCursor() != null) {
					folderAdapter.getCursor().close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			folderAdapter.setListener(null);
		}
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		fab.setOnClickListener(this::onFabClick);
	}

	public Fragment newInstance(String string, int n) {
		Fragment fragment = new FolderBrowseFragment();
		Bundle bundle = new Bundle();
		bundle.putString("title", string);
		bundle.putInt("pos", n);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onLoaderReset(Loader<FolderCursor> loader) {
	}

	@Override
	public void onLoadFinished(Loader<FolderCursor> loader, FolderCursor cursor) {
		try {
			folderAdapter.setFolderId(currentPath);
			Intent intent = new Intent();
			intent.setAction("com.melnotec.totalsongsfilter");
			intent.putExtra("folders", folderAdapter.countSongs(cursor));
			host.getApplicationContext().sendBroadcast(intent);
		} catch (Exception ignore) {
		}
		// The cursor is moved to its first row before being handed to the adapter; any error here
		// leaves the old cursor in place.
		try {
			if (cursor != null) {
				cursor.moveToFirst();
			}

			folderAdapter.changeCursor(cursor);
		} catch (Exception ignore) {
		}
	}

	@Override
	public void onRefresh() {
	}

	/**
	 * Does nothing until onCreateView has built the adapter.
	 */
	void setSearchFilter(String songId) {
		if (folderAdapter != null) {
			folderAdapter.setCurrentSongId(songId);
		}
	}

	/**
	 * Passes no bundle, which onCreateLoader maps to the root URI, and resets currentPath and
	 * pathStack to the root.
	 */
	public void reloadLoader() {
		{
			if (folderAdapter != null) {
				// Collapses any expanded row first, so no expansion refers to a row that the root
				// reload removes.
				folderAdapter.collapse();
			}
			currentPath = null;
			pathStack.clear();
			LoaderManager.getInstance(FolderBrowseFragment.this).restartLoader(11212, null, FolderBrowseFragment.this);
		}
	}

	@Override
	public boolean accept(int action, String info, int param) {
		return false;
	}

	@Override
	@SuppressLint("SwitchIntDef")
	public boolean onEvent(int action, String info, boolean fromHeader, Object data, int value) {

		// Only actions 5 and 11 are handled; every call returns false whatever the action.
		switch (action) {

			case 5:
				// Go back to the parent folder
				((MainActivity) host).headerFragment.clearSearchText();
				((MainActivity) host).onCancel();
				// Example: root, open "A" (push null), open "A/B" (push "A"); back pops "A", back
				// pops null and shows root, and back with an empty stack reloads the root again.
				if (pathStack.isEmpty()) {
					currentPath = null;
					LoaderManager.getInstance(FolderBrowseFragment.this).restartLoader(11212, null, FolderBrowseFragment.this);
					break;
				}
				currentPath = pathStack.pop();
				if (currentPath == null) {
					LoaderManager.getInstance(FolderBrowseFragment.this).restartLoader(11212, null, FolderBrowseFragment.this);
					break;
				}
				Bundle bundle = new Bundle();
				bundle.putString("path", currentPath);
				LoaderManager.getInstance(FolderBrowseFragment.this).restartLoader(11212, bundle, FolderBrowseFragment.this);
				break;


			case 11:
				// Open a subfolder
				pathStack.push(currentPath);
				currentPath = info;
				bundle = new Bundle();
				bundle.putString("path", currentPath);
				LoaderManager.getInstance(FolderBrowseFragment.this).restartLoader(11212, bundle, FolderBrowseFragment.this);
				break;
		}

		return false;
	}
}
