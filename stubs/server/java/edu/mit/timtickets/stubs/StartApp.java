/*
 * The start command (see README): starts the visitor API stand-in on this machine, then the app's
 * MainActivity under Robolectric, its host, pointed at it, with the link given as first argument.
 * Each time the screen settles it prints the destination and its visible texts, then reads a line:
 * "<view id> <text>" types into a view, "<view id>" taps a view, a dialog button (button1,
 * button2) or a menu item (action_update); "quit" or the end of input stops.
 */
package edu.mit.timtickets.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;

import edu.mit.timtickets.MainActivity;
import edu.mit.timtickets.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;

public class StartApp {

    public static void main(String[] args) {
        // Robolectric takes its Android from the class path, never from the network.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (entry.contains("android-all")) {
                System.setProperty("robolectric.dependency.dir", new File(entry).getParent());
            }
        }
        System.setProperty("robolectric.offline", "true");
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (args.length > 0) {
            System.setProperty("start.link", args[0]);
        }
        Result result = JUnitCore.runClasses(Session.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        private MainActivity activity;
        private CharSequence lastToast;

        @Test
        public void run() throws Exception {
            VisitorApiServer server = new VisitorApiServer(0);
            Context app = RuntimeEnvironment.getApplication();
            app.getSharedPreferences("Visitors", Context.MODE_PRIVATE).edit()
                    .putString("BASE_URL", server.getBaseUrl()).commit();
            Intent intent = new Intent(app, MainActivity.class);
            if (System.getProperty("start.link") != null) {
                intent.setData(Uri.parse(System.getProperty("start.link")));
            }
            activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line = "";
            do {
                if (!line.trim().isEmpty()) {
                    act(line.trim().split(" ", 2));
                }
                for (int i = 0; i < 30; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                    Thread.sleep(50);
                }
                print();
                System.out.print("> ");
                System.out.flush();
            } while ((line = in.readLine()) != null && !line.trim().equals("quit"));
            server.stop();
        }

        private void act(String[] command) {
            int id = activity.getResources().getIdentifier(command[0], "id", activity.getPackageName());
            if (id == 0) {
                id = activity.getResources().getIdentifier(command[0], "id", "android");
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView().findViewById(id) : null;
            if (view == null) {
                view = activity.getWindow().getDecorView().findViewById(id);
            }
            if (view == null) {
                System.out.println(shadowOf(activity).clickMenuItem(id) ? "" : "no view " + command[0]);
            } else if (command.length > 1) {
                ((TextView) view).setText(command[1]);
            } else {
                view.performClick();
            }
        }

        private void print() {
            try {
                NavDestination destination = Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination();
                System.out.println("== " + activity.getResources().getResourceEntryName(destination.getId()));
            } catch (RuntimeException e) {
                System.out.println("== (no screen yet)");
            }
            printTexts(activity.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("-- dialog");
                printTexts(dialog.getWindow().getDecorView());
            }
            CharSequence toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && !toast.equals(lastToast)) {
                System.out.println("-- toast: " + toast);
            }
            lastToast = toast;
        }

        private void printTexts(View view) {
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                String name = "-";
                try {
                    name = view.getId() == View.NO_ID ? name : view.getResources().getResourceEntryName(view.getId());
                } catch (RuntimeException generatedId) {
                    // an id made at run time has no name
                }
                System.out.println("  " + name + ": " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
