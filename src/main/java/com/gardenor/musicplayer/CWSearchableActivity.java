package com.gardenor.musicplayer;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.SearchView;

/**
 * Receives the search query, lists the matching artists, albums and tracks, and lets the query be
 * edited: typing searches again once the input rests.
 */
public class CWSearchableActivity extends Activity implements SearchView.OnQueryTextListener {
	private static final int[] RESULT_LISTS = { R.id.search_artist_list, R.id.search_album_list,
			R.id.search_track_list };

	SearchView queryInput;
	/** Whether the search was started inside the app (MediaUtils.prepareSearch). */
	boolean internalSearch;
	private final SearchHandler searchHandler = new SearchHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_results);
		queryInput = findViewById(R.id.search_query_input);
		queryInput.setOnQueryTextListener(this);
		handleSearchIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleSearchIntent(intent);
	}

	private void handleSearchIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			internalSearch = MediaUtils.isInternalSearch();
			queryInput.setQuery(intent.getStringExtra(SearchManager.QUERY), true);
		}
	}

	public boolean onQueryTextChange(String newText) {
		searchHandler.removeMessages(0);
		searchHandler.sendEmptyMessageDelayed(0, 500);
		return true;
	}

	public boolean onQueryTextSubmit(String query) {
		searchHandler.removeMessages(0);
		runSearch(query, null);
		return true;
	}

	/**
	 * @param appData the search's application data (SearchManager.APP_DATA); no list reads it.
	 */
	void runSearch(CharSequence query, Bundle appData) {
		for (int id : RESULT_LISTS) {
			((SearchResultFragment) getFragmentManager().findFragmentById(id)).search(query);
		}
	}
}
