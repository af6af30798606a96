/*
 * Runs the app's launch as a JUnit test that asserts nothing and only prints. It sets up AppHost
 * and builds the named activity through create, start and resume. If the activity started a
 * service, it creates and starts the Service, then settles the looper. It prints the texts of the
 * decor view, each still-shown dialog and the latest toast. Finally it destroys the service and
 * stops the server.
 */
package com.renralia.musicmp3dohwnloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.SiteServer;

/**
 * The start, not a test: runs the app in its host, Robolectric, with
 * {@code mvn -B test -Dtest=AppStart [-Dactivity=MainActivity|Main22Activity]}. It launches
 * utils.Main_Activity (or the named activity) as the launcher would, runs the main looper until
 * its start-up is done, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        SiteServer server = AppHost.setUp();
        // The property is a class name relative to this package, so "MainActivity" loads
        // com.renralia.musicmp3dohwnloader.MainActivity.
        String name = System.getProperty("activity", "utils.Main_Activity");
        // asSubclass throws ClassCastException when the named class is not an Activity.
        Activity activity = Robolectric.buildActivity(Class.forName(getClass().getPackage().getName() + "." + name).asSubclass(Activity.class)).setup().get();
        Intent started = shadowOf(activity).getNextStartedService();
        // Robolectric runs no started service by itself. Building it from the captured intent runs
        // onCreate, which starts the download thread, and one start command with id 1.
        ServiceController<Service> service = started == null ? null : Robolectric.buildService(Service.class, started).create().startCommand(0, 1);
        AppHost.settle();
        System.out.println("== " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "");
        // The shown-dialogs list keeps dialogs already dismissed, so each is checked with
        // isShowing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== Dialog");
                print(dialog.getWindow().getDecorView(), "");
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("== Toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (service != null) {
            // Destroying interrupts the Service's worker thread so it does not outlive the run.
            service.destroy();
        }
        server.stop();
    }

    /** Prints the texts of the shown views. */
    private static void print(View view, String indent) {
        // isShown is false when the view or any ancestor is hidden, so whole hidden subtrees are
        // skipped.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out, and each nesting level indents by two more spaces.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
