package com.gardenor.musicplayer;

import android.app.ListFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * One list of search results. Its tag says what it lists and is the extra that hands a chosen row
 * to the player: search_artist, search_album or search_track.
 */
public class SearchResultFragment extends ListFragment {
	SimpleCursorAdapter adapter;
	private Uri uri;
	private String column;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ("search_artist".equals(getTag())) {
			uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
			column = MediaStore.Audio.Artists.ARTIST;
		} else if ("search_album".equals(getTag())) {
			uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
			column = MediaStore.Audio.Albums.ALBUM;
		} else {
			uri = MediaUtils.AUDIO_CONTENT_URI;
			column = MediaStore.Audio.Media.TITLE;
		}
		adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, null,
				new String[] { column }, new int[] { android.R.id.text1 }, 0);
		setListAdapter(adapter);
	}

	/**
	 * Rows whose name holds the query; SearchQueryHandler hands the cursor to the adapter.
	 */
	void search(CharSequence query) {
		new SearchQueryHandler(this, getActivity().getContentResolver()).startQuery(0, null, uri,
				new String[] { "_id", column }, column + " LIKE ?", new String[] { "%" + query + "%" },
				column);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(getActivity(), CWMusicPlayerPlayback.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(getTag(), id);
		intent.putExtra("internalSearch", ((CWSearchableActivity) getActivity()).internalSearch);
		startActivity(intent);
		getActivity().finish();
	}
}
