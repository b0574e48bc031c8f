/*
 * Startup activity that registers the application context and navigation host id with the shared
 * AppContext, then resolves a Firebase Dynamic Link from the launch intent and stores its token
 * and event query parameters in private preferences. The main layout is set only after the lookup
 * finishes, on success or failure, so screens built from it see the stored values.
 */
package edu.mit.timtickets;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import edu.mit.timtickets.core.application.AppContext;

public class MainActivity extends AppCompatActivity {

    private  Handler uiHandler;
    private static final String PREF_PRIVATE_NAME = "Visitors";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppContext.getInstance().setContext(getApplicationContext());
        AppContext.getInstance().setContentResource(R.id.nav_host_fragment);
        uiHandler = new Handler(Looper.getMainLooper());

        handleDynamicLinks();
   }

    private void handleDynamicLinks(){

        // Both keys are reset first, so a token or event saved on an earlier launch isn't read
        // when this launch carries no link.
        SharedPreferences pref = getSharedPreferences(
                PREF_PRIVATE_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously, so the reset is on disk before the asynchronous link
        // callbacks can store new values.
        pref.edit().putString("DEEP_LINK_TOKEN", "").commit();
        pref.edit().putString("DEEP_LINK_EVENT", "").commit();

        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        System.out.println("handleDynamicLinks:onSuccess");
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                        }
                        System.out.println("handleDynamicLinks:onSuccess.deepLink -> " + deepLink);

                        if (deepLink != null){
                            String token = deepLink.getQueryParameter("token");
                            String event =deepLink.getQueryParameter("event");
                            // Missing or empty parameters leave the reset value in place; a link
                            // carrying only an event parameter updates the event key alone.
                            if((token != null) && (!token.isEmpty()))
                                pref.edit().putString("DEEP_LINK_TOKEN", token).commit();
                            if((event != null) && (!event.isEmpty()))
                                pref.edit().putString("DEEP_LINK_EVENT", event).commit();
                        }
                        // Posted to the main looper so the layout is set on the UI thread, after
                        // the preferences are committed.
                        uiHandler.post(() -> setContentView(R.layout.activity_main));
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // The layout is still set on failure, with both keys left at their reset
                        // values.
                        uiHandler.post(() -> setContentView(R.layout.activity_main));
                        Log.w(PREF_PRIVATE_NAME, "getDynamicLink:onFailure", e);
                    }
                });
    }
}
