package com.mivorio.dev711371.app839063;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does, in Robolectric, and prints what its first screen shows.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        Class<? extends AppCompatActivity> screen = Class.forName(launcher.activityInfo.name)
                .asSubclass(AppCompatActivity.class);
        AppCompatActivity activity = Robolectric.buildActivity(screen, main).setup().get();

        System.out.println("Screen: " + screen.getSimpleName());
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        ListView navigation = activity.findViewById(R.id.navigation_list);
        for (int i = 0; i < navigation.getAdapter().getCount(); i++) {
            System.out.println("Navigation " + (i + 1) + ": " + navigation.getAdapter().getItem(i));
        }
        WebView webView = activity.findViewById(R.id.webView1);
        System.out.println("Loaded: " + shadowOf(webView).getLastLoadedUrl());
    }
}
