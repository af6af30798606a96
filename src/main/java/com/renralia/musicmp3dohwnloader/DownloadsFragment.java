/*
 * Lists every DownloadQueue entry as "title - state" in a ListView built in code. The list is
 * rebuilt only when the tab becomes visible after its view exists. showQueue opens its own
 * DownloadQueue and reads all entries, oldest first. It then closes the cursor and the queue and
 * hands the strings to a new ArrayAdapter.
 */
package com.renralia.musicmp3dohwnloader;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renralia.musicmp3dohwnloader.utils.DownloadQueue;

import java.util.ArrayList;
import java.util.List;

/**
 * The Downloads tab: the songs of the DownloadQueue, each with its state, read again whenever the
 * tab is shown.
 */
public class DownloadsFragment extends ListFragment {
    /** State names, by the DownloadQueue's state numbers. */
    private static final String[] STATES = {"", "waiting", "done", "failed"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        // The view must carry android.R.id.list, the id ListFragment looks up when setListAdapter
        // binds the adapter to a list.
        list.setId(android.R.id.list);
        return list;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView; with no view yet nothing is filled, and the
        // queue is read on a later visible hint.
        if (isVisibleToUser && getView() != null) {
            showQueue();
        }
    }

    private void showQueue() {
        DownloadQueue downloadQueue = new DownloadQueue(getActivity().getApplicationContext());
        downloadQueue.open();
        List<String> rows = new ArrayList<String>();
        Cursor entries = downloadQueue.entries();
        while (entries.moveToNext()) {
            // Column 1 is the title and column 3 the state, so an entry in state 2 (DONE) reads
            // "Song - done"; state 0 gives an empty name.
            rows.add(entries.getString(1) + " - " + STATES[entries.getInt(3)]);
        }
        entries.close();
        downloadQueue.close();
        setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }
}
