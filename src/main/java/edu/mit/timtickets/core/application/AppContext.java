package edu.mit.timtickets.core.application;

import android.content.Context;

import edu.mit.timtickets.core.domain.Settings;
import edu.mit.timtickets.core.infrastructure.SettingsImpl;

/**
 * Application-wide holder of the application context and the Settings that ApiService shares.
 * MainActivity sets the context at each launch, which also gives a fresh Settings.
 */
public class AppContext {
    private static final AppContext instance = new AppContext();

    private Context context;
    private Settings settings;
    private int contentResource;

    private AppContext() {
    }

    public static AppContext getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
        this.settings = new SettingsImpl(context);
    }

    public void setContentResource(int contentResource) {
        this.contentResource = contentResource;
    }

    /**
     * Null while no context is set.
     */
    public Settings getSettings() {
        return settings;
    }
}
