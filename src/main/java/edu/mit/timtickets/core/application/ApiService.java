/*
 * Builds the visitor API client from shared settings, preferring the settings held by AppContext
 * and creating them from the context otherwise.
 */
package edu.mit.timtickets.core.application;

import android.content.Context;

import edu.mit.timtickets.core.domain.Settings;
import edu.mit.timtickets.core.domain.api.VisitorApi;
import edu.mit.timtickets.core.infrastructure.SettingsImpl;
import edu.mit.timtickets.core.infrastructure.VisitorApiImpl;

public class ApiService {
    /**
     * Static and reassigned by each constructor, so the static token setters act on the settings
     * of the most recently built instance and throw NullPointerException if none was built yet.
     */
    private static Settings settings = null;

    private Context ctx = null;
    private VisitorApi visitorApi = null;

    public ApiService(Context ctx) {
        this.ctx = ctx;

        settings = AppContext.getInstance().getSettings();
        if (settings == null)
            settings = new SettingsImpl(ctx);
        visitorApi = new VisitorApiImpl(ctx, settings);
    }

    public static void setCognitoToken(String token) {
        settings.saveAuthAccessCode(token);
    }

    public static void setCognitoTokenRefreshListener(TokenRefreshListener listener) {
        settings.setTokenRefreshListener(listener);
    }


    public VisitorApi getVisitorApi() {
        return visitorApi;
    }
}
