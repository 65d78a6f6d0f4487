/*
 * Lets the user pick a file, starting at the external storage root. show lists a folder's visible
 * subfolders, then its visible files, each group sorted, into files and into the adapter in the
 * same order, so a clicked position indexes files directly. Tapping a folder shows that folder,
 * and tapping a file returns its absolute path with RESULT_OK. Back climbs to the parent folder
 * until the root is reached, then cancels.
 */
package in.telberia.browsefile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import in.telberia.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lets the user pick a file from storage: folders open, a file is returned to the caller in the
 * "file_path" extra with RESULT_OK. Back leaves a folder, and at the top cancels.
 */
public class FilePickerActivity extends Activity {

	public static final String EXTRA_FILE_PATH = "file_path";

	private File root;
	private File current;
	private final ArrayList<File> files = new ArrayList<File>();
	private ArrayAdapter<String> adapter;
	private TextView tvPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_picker);
		tvPath = (TextView) findViewById(R.id.file_picker_path);
		ListView list = (ListView) findViewById(R.id.file_picker_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File file = files.get(position);
				if (file.isDirectory()) {
					show(file);
				} else {
					Intent result = new Intent();
					result.putExtra(EXTRA_FILE_PATH, file.getAbsolutePath());
					setResult(RESULT_OK, result);
					finish();
				}
			}
		});
		// root is also where onBackPressed stops climbing and cancels instead.
		root = Environment.getExternalStorageDirectory();
		show(root);
	}

	private void show(File folder) {
		current = folder;
		tvPath.setText(folder.getAbsolutePath());
		files.clear();
		adapter.clear();
		// listFiles gives null for an unreadable folder, which leaves the list empty.
		File[] children = folder.listFiles();
		if (children != null) {
			// File ordering compares the path names, and siblings share the same parent path, so
			// this sorts by name.
			Arrays.sort(children);
			for (File child : children)
				if (child.isDirectory() && !child.isHidden())
					files.add(child);
			for (File child : children)
				if (child.isFile() && !child.isHidden())
					files.add(child);
		}
		// A trailing slash marks folders in the shown names.
		for (File file : files)
			adapter.add(file.isDirectory() ? file.getName() + "/" : file.getName());
	}

	@Override
	public void onBackPressed() {
		// The null parent check stops at the top of the file system, even above root.
		if (!current.equals(root) && current.getParentFile() != null) {
			show(current.getParentFile());
		} else {
			setResult(RESULT_CANCELED);
			super.onBackPressed();
		}
	}
}
