// Small replacement of ExFilePicker's ExFilePickerActivity, written for this app's calls: browses
// external storage from its root, folders open on click, one file picked and answered.
package ru.bartwell.exfilepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists external storage starting at its root, with folder names ending in a slash; clicking a
 * folder or ".." reopens the list there, and clicking a file returns its folder path and name in a
 * parcel with count 1, then closes.
 */
public class ExFilePickerActivity extends Activity {
    private final File root = Environment.getExternalStorageDirectory();
    private File dir;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (getIntent().getBooleanExtra("EnableCancelButton", false)) {
            Button cancel = new Button(this);
            cancel.setText("取消");
            cancel.setOnClickListener(v -> finish());
            layout.addView(cancel);
        }
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            String item = adapter.getItem(position);
            File f = item.equals("..") ? dir.getParentFile() : new File(dir, item);
            if (f.isDirectory()) {
                open(f);
                return;
            }
            ArrayList<String> names = new ArrayList<>();
            names.add(f.getName());
            Intent data = new Intent();
            data.putExtra(ExFilePickerParcelObject.class.getCanonicalName(),
                    new ExFilePickerParcelObject(dir.getAbsolutePath(), names, 1));
            setResult(RESULT_OK, data);
            finish();
        });
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        open(root);
    }

    /** Lists a folder: ".." first unless at the root, folder names end with "/". */
    private void open(File folder) {
        dir = folder;
        setTitle(folder.getPath());
        adapter.clear();
        if (!folder.equals(root))
            adapter.add("..");
        File[] files = folder.listFiles();
        if (files == null)
            return;
        Arrays.sort(files);
        for (File f : files)
            adapter.add(f.isDirectory() ? f.getName() + "/" : f.getName());
    }
}
