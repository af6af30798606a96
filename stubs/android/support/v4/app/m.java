// Stand-in for the Android support library's FragmentManager: hands on to android.app.FragmentManager.
package android.support.v4.app;

import android.app.FragmentManager;
import android.app.FragmentTransaction;

public class m {
    private final FragmentManager manager;

    public m(FragmentManager manager) {
        this.manager = manager;
    }

    /** Begins a transaction. */
    public Transaction a() {
        return new Transaction(manager.beginTransaction());
    }

    /** The fragment with this id. */
    public j a(int id) {
        return (j) manager.findFragmentById(id);
    }

    public static class Transaction {
        private final FragmentTransaction transaction;

        Transaction(FragmentTransaction transaction) {
            this.transaction = transaction;
        }

        /** Shows the fragment in that container, in place of the one there. */
        public Transaction a(int containerId, j fragment) {
            transaction.replace(containerId, fragment);
            return this;
        }

        /** Commits. */
        public int b() {
            return transaction.commit();
        }
    }
}
