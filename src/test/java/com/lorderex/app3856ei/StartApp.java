/*
 * Drives the launch and the steps after it in one method and two recursive helpers. The launcher
 * activity is resolved from the manifest instead of being named. The first WebView in the view
 * tree gets its page callbacks played, and the main looper is advanced three simulated seconds.
 * The tree and any showing dialog are then printed and rendered.
 */
package com.lorderex.app3856ei;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start, with Robolectric as Android: starts the manifest's launcher activity with App,
 * reports the first page finished in the page's place, prints what the main screen shows and saves
 * it as target/main-screen.png. Not a test: run it with mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns the manifest's MAIN/LAUNCHER intent; if there is none
        // it returns null, and the next line throws.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcherClass =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // decor view is attached before it is searched and drawn.
        Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        System.out.println("Application: " + context.getClass().getName());
        System.out.println("Activity: " + activity.getClass().getName());

        View decorView = activity.getWindow().getDecorView();
        WebView webView = findWebView(decorView);
        // With no WebView in the tree the page callbacks are skipped, and the screen is still
        // printed and saved.
        if (webView != null) {
            String url = shadowOf(webView).getLastLoadedUrl();
            System.out.println("URL loaded: " + url);
            // onPageStarted before onPageFinished follows a real load's order, so a client that
            // resets state on start and reports on finish sees one complete load of the URL.
            shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
            shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        }
        // Advances the paused main looper's clock by three seconds and runs every task due by
        // then, including delayed work posted when the page finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        System.out.println("Visible views:");
        printVisible(decorView, "  ");
        // getLatestDialog returns the last dialog created even if it has been dismissed, hence the
        // isShowing check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            printVisible(dialog.getWindow().getDecorView(), "  ");
        }

        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
        decorView.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist there or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/main-screen.png");
    }

    /**
     * Searches depth first, children in index order, and returns the first WebView found or null.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void printVisible(View view, String indent) {
        // An invisible or gone view is skipped along with its whole subtree, so only views that
        // can be on screen are printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // getResourceEntryName gives the bare name, so a view with id R.id.toolbar prints as
        // #toolbar; views without an id print none.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level of depth adds two spaces of indent.
                printVisible(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
