package io.ionic.starter.js;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * The app's start under Robolectric, its host here (not part of the test suite):
 * {@code mvn -q test -Dtest=Start}. Launches the manifest's launcher activity as a device
 * would, after the application's onCreate, and prints what its screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Builds the launch intent from the manifest's launcher entry, as a home screen would.
        // With no launcher activity declared this is null, and the next line throws.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the screen is in the
        // state a device launch leaves it.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        ShadowWebView web = shadowOf(webView);
        System.out.println("application:  " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("launcher:     " + activity.getClass().getName());
        System.out.println("portal URL:   " + web.getLastLoadedUrl());
        System.out.println("API URL:      " + io.ionic.starter.js.Util.ConstantUtil.getApiUrl());
        System.out.println("splash shown: " + (activity.findViewById(R.id.imgSplash).getVisibility() == View.VISIBLE));
        // Robolectric loads no page, so the client's page-finished callback is called by hand to
        // see what the activity does once the portal has loaded.
        web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
        System.out.println("page finished; splash shown: "
                + (activity.findViewById(R.id.imgSplash).getVisibility() == View.VISIBLE)
                + ", web view shown: " + (webView.getVisibility() == View.VISIBLE));
    }
}
