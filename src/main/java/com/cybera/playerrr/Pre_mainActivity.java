/*
 * Lists every file in the app's own external movies folder, sorted, and starts the video player
 * with the whole list and the tapped position. The store buttons instead store a page number in a
 * static field and then start the web view activity, so that field must be set before that
 * activity starts.
 */
package com.cybera.playerrr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import video.control.widget.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The launcher: lists the videos in the app's movies folder, and opens the store pages.
 */
public class Pre_mainActivity extends Activity {

    /** The page that WebviewActivity loads, 1 to 6. */
    public static int selectedPage;
    /**
     * Filled in the same order as the adapter's titles, so a click position indexes both; it
     * travels to the player as a Serializable extra.
     */
    public ArrayList<VideoItem> videoList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_main);
        File[] files = getExternalFilesDir(Environment.DIRECTORY_MOVIES).listFiles();
        // Files compare by path, and all share one folder, so this orders by name: c.mp4, a.mp4,
        // b.mp4 become a.mp4, b.mp4, c.mp4.
        Arrays.sort(files);
        ArrayList<String> titles = new ArrayList<>();
        for (File file : files) {
            videoList.add(new VideoItem(file.getName(), file.getAbsolutePath()));
            titles.add(file.getName());
        }
        ListView list = findViewById(R.id.videos);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(this, VideoPlayerActivity.class)
                .putExtra("list", videoList).putExtra("index", position)));
    }

    /** Each store button's tag is its page number. */
    public void openPage(View button) {
        // The tag must be a string of digits, or parseInt throws NumberFormatException and no page
        // opens.
        selectedPage = Integer.parseInt((String) button.getTag());
        startActivity(new Intent(this, WebviewActivity.class));
    }
}
