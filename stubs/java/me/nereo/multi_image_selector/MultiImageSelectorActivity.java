// Small replacement of multi_image_selector's MultiImageSelectorActivity, written for this app's
// calls: lists the jpg/png files under Pictures and DCIM; answers the chosen paths.
package me.nereo.multi_image_selector;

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

public class MultiImageSelectorActivity extends Activity {
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_RESULT = "select_result";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    private final ArrayList<String> images = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int max = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);
        boolean multi = getIntent().getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI) == MODE_MULTI;
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, multi ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_1, images));
        list.setOnItemClickListener((parent, view, position, id) -> {
            String path = images.get(position);
            if (!multi) {
                selected.add(path);
                answer();
            } else if (!list.isItemChecked(position)) {
                selected.remove(path);
            } else if (selected.size() < max) {
                selected.add(path);
            } else {
                list.setItemChecked(position, false);
            }
        });
        if (multi) {
            list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            Button done = new Button(this);
            done.setText("完成");
            done.setOnClickListener(v -> answer());
            root.addView(done);
        }
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private void collect(File dir) {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        // Images come in file-name order, with subfolders walked on the way; the library lists the
        // media store's images newest first instead.
        Arrays.sort(files);
        for (File f : files) {
            String name = f.getName().toLowerCase();
            if (f.isDirectory())
                collect(f);
            else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))
                images.add(f.getAbsolutePath());
        }
    }

    private void answer() {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, selected);
        setResult(RESULT_OK, data);
        finish();
    }
}
