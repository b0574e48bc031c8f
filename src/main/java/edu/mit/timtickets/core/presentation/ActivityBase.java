/*
 * Base activity that gives subclasses thread posters, settings and an ApiService, plus a helper to
 * start another activity and optionally close this one.
 */
package edu.mit.timtickets.core.presentation;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import edu.mit.timtickets.core.application.ApiService;
import edu.mit.timtickets.core.application.threads.ThreadPostBackground;
import edu.mit.timtickets.core.application.threads.ThreadPostUI;
import edu.mit.timtickets.core.domain.Settings;
import edu.mit.timtickets.core.infrastructure.SettingsImpl;

public class ActivityBase extends AppCompatActivity {

    protected ThreadPostBackground postBackground;
    protected ThreadPostUI postUI;
    protected Settings settings;
    protected ApiService apiService;

    /**
     * Subclasses must call this before using any of the protected fields, which are null until
     * then.
     */
    protected void init() {
        postBackground = new ThreadPostBackground();
        postUI = new ThreadPostUI();
        settings = new SettingsImpl(this);
        apiService = new ApiService(this);
    }

    protected void navToClass(Class<? extends AppCompatActivity> cls, boolean finish){
        Intent intent = new Intent(this, cls);
        startActivity(intent);
        // Finishing after startActivity removes this activity from the back stack, so Back does
        // not return to it.
        if(finish){
            this.finish();
        }
    }
}
