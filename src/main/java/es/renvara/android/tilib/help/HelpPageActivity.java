package es.renvara.android.tilib.help;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import es.renvara.android.amysql.R;

import java.util.List;

/**
 * Shows the help page of the screen named in the "helppage" extra; the action bar's home
 * button shows the table of contents, which leads to the other pages. Without a page for the
 * screen it starts with the table of contents.
 */
public class HelpPageActivity extends Activity implements AdapterView.OnItemClickListener {

	private ListView listViewToc;
	private WebView webView;
	private List<HelpManager.TocEntry> toc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity_page);
		listViewToc = (ListView) findViewById(R.id.listViewToc);
		webView = (WebView) findViewById(R.id.webView);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		toc = HelpManager.getInstance().getToc();
		listViewToc.setAdapter(new ArrayAdapter<HelpManager.TocEntry>(this, R.layout.help_list_toc, toc));
		listViewToc.setOnItemClickListener(this);

		String url = HelpManager.getInstance().getPageUrl(getIntent().getStringExtra("helppage"));
		if (url != null) {
			showPage(url);
		} else {
			showToc();
		}
	}

	protected void showPage(String url) {
		listViewToc.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		webView.loadUrl(url);
	}

	protected void showToc() {
		webView.setVisibility(View.GONE);
		listViewToc.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showPage(toc.get(position).getUrl());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			showToc();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
