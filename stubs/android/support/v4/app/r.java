// Stand-in for the Android support library's ListFragment: a j whose view holds the ListView @android:id/list.
package android.support.v4.app;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class r extends j {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ListView list = (ListView) view.findViewById(android.R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                a(list, row, position, id);
            }
        });
    }

    /** Sets the list's adapter. */
    public void a(ListAdapter adapter) {
        ((ListView) getView().findViewById(android.R.id.list)).setAdapter(adapter);
    }

    /** A tapped row. */
    public void a(ListView l, View v, int position, long id) {
    }
}
