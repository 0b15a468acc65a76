/*
 * Lets the user filter a template list passed in by the caller and pick one. The incoming list is
 * copied into videoInfos, which always stays whole. Every text change scans it afresh and hands
 * the matches to the adapter, so the rows always show a subset of the original. A tap returns that
 * row's item to the caller and closes the activity.
 */
package com.zenlavio.sky.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.zenlavio.sky.R;
import com.zenlavio.sky.adapter.SearchAdapter;
import com.zenlavio.sky.model.VideoInfo;
import com.zenlavio.sky.utils.CheckImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the templates handed in as extra "vedioInfo" by name; a tapped one goes back as extra
 * "videoinfo" with RESULT_OK.
 */
public class SearchActivity extends AppCompatActivity {
	private final List<VideoInfo> videoInfos = new ArrayList<VideoInfo>();
	private SearchAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// ImageLoader must be set up before the adapter's rows load their icons.
		CheckImageLoaderConfiguration.checkImageLoaderConfiguration(this);
		List<VideoInfo> list = (List<VideoInfo>) getIntent().getSerializableExtra("vedioInfo");
		if (list != null) {
			// A missing extra leaves an empty list, so every search finds nothing.
			videoInfos.addAll(list);
		}
		adapter = new SearchAdapter(this, videoInfos);
		ListView listView = (ListView) findViewById(R.id.search_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// Read back through the adapter, because after a search the positions refer to the
				// filtered rows, not to videoInfos.
				data.putExtra("videoinfo", (VideoInfo) adapter.getItem(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		((EditText) findViewById(R.id.search_input)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed, so a text of only spaces shows everything, just as an empty one does.
				search(s.toString().trim());
			}
		});
	}

	/**
	 * Shows the templates whose name holds text; an empty text shows them all.
	 */
	private void search(String text) {
		List<VideoInfo> result = new ArrayList<VideoInfo>();
		for (VideoInfo info : videoInfos) {
			// Case-sensitive substring match; contains("") is true, so the empty text keeps every
			// item.
			if (info.getName().contains(text)) {
				result.add(info);
			}
		}
		adapter.refreshLocalResult(result);
	}
}
