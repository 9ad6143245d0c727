/*
 * Offers two actions on the file whose path the caller passes in the "name" extra. Row 0 shares
 * the file through the system chooser, using a MIME type found from its extension. Row 1 deletes
 * it. Both rows close the screen afterwards, whether or not the action succeeded.
 */
package kr.braberen.driveslite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class PreShare extends Activity {

	// Android Widget
	ArrayAdapter<String> adapter;
	ListView listView;
	ArrayList<String> items;
	String filePath;

	// this can be used to share a file
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		// The position matches the order of the rows added in onCreate: 0 is share, 1 is delete.
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {

			File file = new File(filePath);

			switch (position) {
			case 0:
				String fileName = file.getName();
				// Folders can't be shared, so a message is shown instead.
				if (file.isDirectory()) {
					Toast.makeText(PreShare.this, R.string.is_not_file,
							Toast.LENGTH_SHORT).show();
				} else {
					Intent i = new Intent(android.content.Intent.ACTION_SEND);

					MimeTypeMap myMime = MimeTypeMap.getSingleton();
					// The text after the last dot, lowercased; with no dot, lastIndexOf gives -1,
					// so the whole name is used, and "README" becomes "readme".
					String fileExtension = fileName.substring(
							fileName.lastIndexOf(".") + 1, fileName.length())
							.toLowerCase();
					String mimeType = myMime
							.getMimeTypeFromExtension(fileExtension);
					// Extensions the platform's MIME map doesn't know are refused with a message
					// rather than sent untyped.
					if (mimeType != null)
					{
						i.setType(mimeType);

						Uri sendURI = Uri.fromFile(file);

						i.putExtra(Intent.EXTRA_STREAM, sendURI);
						i.putExtra(Intent.EXTRA_SUBJECT, fileName);
						startActivity(Intent.createChooser(i, "Share"));
					} else {
						Toast.makeText(PreShare.this, R.string.not_support,
								Toast.LENGTH_SHORT).show();
					}
				}

				// Runs after every share attempt, including refusals, so the screen always closes.
				finish();
				break;

			case 1: // delete file

				// delete returns false when it fails, for example on a non-empty directory, and
				// the message reports which case happened.
				Toast.makeText(PreShare.this, file.delete() ? R.string.deleted : R.string.not_deleted,
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preshare);

		// The path comes from the caller; each action builds a File from it when a row is tapped.
		filePath = getIntent().getStringExtra("name");

		// for Android Widget
		listView = (ListView) findViewById(R.id.listView1);

		items = new ArrayList<String>();
		// The leading space is display padding; the order of these rows sets the positions the
		// click listener switches on.
		items.add(" " + getResources().getText(R.string.share).toString());
		items.add(" " + getResources().getText(R.string.delete).toString());

		adapter = new ArrayAdapter<String>(this, R.layout.comlist_layout,
				R.id.com_name, items);

		listView.setAdapter(adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(mItemClickListener);
	}
}
