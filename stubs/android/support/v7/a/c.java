// Stand-in for the Android support library's alert dialog and its builder: hands on to android.app.AlertDialog.
package android.support.v7.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

public class c extends AlertDialog {
    c(Context context, int theme) {
        super(context, theme);
    }

    /** The dialog's button. */
    public Button a(int which) {
        return getButton(which);
    }

    public static class a {
        private final c dialog;

        public a(Context context) {
            this(context, 0);
        }

        public a(Context context, int theme) {
            dialog = new c(context, theme);
        }

        /** Title. */
        public a a(CharSequence title) {
            dialog.setTitle(title);
            return this;
        }

        /** Message. */
        public a b(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        /** Cancelable. */
        public a a(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        /** Positive button. */
        public a a(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_POSITIVE, text, listener);
            return this;
        }

        /** Negative button. */
        public a b(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, text, listener);
            return this;
        }

        /** Neutral button. */
        public a c(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEUTRAL, text, listener);
            return this;
        }

        /** Items: a tap calls the listener with its index and dismisses. */
        public a a(CharSequence[] items, final DialogInterface.OnClickListener listener) {
            list(items, android.R.layout.simple_list_item_1).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    listener.onClick(dialog, position);
                    dialog.dismiss();
                }
            });
            return this;
        }

        /** Single-choice items, the one at checked checked. */
        public a a(CharSequence[] items, int checked, final DialogInterface.OnClickListener listener) {
            ListView list = list(items, android.R.layout.simple_list_item_single_choice);
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            list.setItemChecked(checked, true);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    listener.onClick(dialog, position);
                }
            });
            return this;
        }

        private ListView list(CharSequence[] items, int rowLayout) {
            ListView list = new ListView(dialog.getContext());
            list.setAdapter(new ArrayAdapter<CharSequence>(dialog.getContext(), rowLayout, items));
            dialog.setView(list);
            return list;
        }

        /** The view. */
        public a b(View view) {
            dialog.setView(view);
            return this;
        }

        /** Creates the dialog. */
        public c b() {
            return dialog;
        }

        /** Creates and shows the dialog. */
        public c c() {
            dialog.show();
            return dialog;
        }
    }
}
