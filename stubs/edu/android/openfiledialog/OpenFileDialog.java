// Stand-in for edu.android.openfiledialog.OpenFileDialog (no registry serves it): a small file
// picker that lists the folders and the files matching a name filter, starting at external storage.
package edu.android.openfiledialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class OpenFileDialog extends AlertDialog.Builder {

	public interface OpenDialogListener {
		void OnSelectedFile(String fileName);
	}

	private File currentDir;
	private String filter;
	private OpenDialogListener listener;
	private List<File> files = new ArrayList<File>();
	private ArrayAdapter<String> adapter;
	private AlertDialog dialog;

	public OpenFileDialog(Context context) {
		super(context);
		currentDir = Environment.getExternalStorageDirectory();
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
		ListView listView = new ListView(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File file = files.get(position);
				if (file.isDirectory()) {
					currentDir = file;
					refresh();
				} else {
					if (dialog != null) {
						dialog.dismiss();
					}
					if (listener != null) {
						listener.OnSelectedFile(file.getAbsolutePath());
					}
				}
			}
		});
		setView(listView);
		setNegativeButton(android.R.string.cancel, null);
	}

	/** A regular expression the whole file name must match; folders are always listed. */
	public void setFilter(String filter) {
		this.filter = filter;
	}

	public void setOpenDialogListener(OpenDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public AlertDialog show() {
		refresh();
		dialog = super.show();
		return dialog;
	}

	// ".." first (if there is a parent), then the folders, then the matching files, by name
	private void refresh() {
		files.clear();
		adapter.clear();
		File parentDir = currentDir.getParentFile();
		if (parentDir != null) {
			files.add(parentDir);
			adapter.add("..");
		}
		File[] list = currentDir.listFiles();
		if (list != null) {
			Arrays.sort(list, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					if (a.isDirectory() != b.isDirectory()) {
						return a.isDirectory() ? -1 : 1;
					}
					return a.getName().compareToIgnoreCase(b.getName());
				}
			});
			for (File file : list) {
				if (file.isHidden()) {
					continue;
				}
				if (file.isDirectory()) {
					files.add(file);
					adapter.add(file.getName() + "/");
				} else if (filter == null || file.getName().matches(filter)) {
					files.add(file);
					adapter.add(file.getName());
				}
			}
		}
		String title = currentDir.getAbsolutePath();
		if (dialog != null) {
			dialog.setTitle(title);
		} else {
			setTitle(title);
		}
	}
}
