/*
 * Base fragment that gives subclasses thread posters, settings and an ApiService, and keeps the
 * root view. It adds navigation helpers that start an activity and optionally finish the host,
 * plus a shared error dialog.
 */
package edu.mit.timtickets.core.presentation;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import edu.mit.timtickets.core.R;
import edu.mit.timtickets.core.application.ApiService;
import edu.mit.timtickets.core.application.threads.ThreadPostBackground;
import edu.mit.timtickets.core.application.threads.ThreadPostUI;
import edu.mit.timtickets.core.domain.Settings;
import edu.mit.timtickets.core.infrastructure.SettingsImpl;

public class FragmentBase extends Fragment {

    protected ThreadPostBackground postBackground;
    protected ThreadPostUI postUI;
    protected Settings settings;
    protected ApiService apiService;

    /**
     * Uses getContext(), so it must be called while the fragment is attached, as subclasses do
     * from onCreate. Until then the protected fields are null.
     */
    protected void init() {
        postBackground = new ThreadPostBackground();
        postUI = new ThreadPostUI();
        settings = new SettingsImpl(getContext());
        apiService = new ApiService(getContext());
    }

    /**
     * Root view set by subclasses in onViewCreated through setBaseView.
     */
    protected View baseView;

    public View getBaseView() {
        return baseView;
    }

    public void setBaseView(View baseView) {
        this.baseView = baseView;
    }

    /**
     * The activity hosting this fragment, null while it is not attached.
     */
    public FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    protected void navToClass(Class<? extends AppCompatActivity> cls, boolean finish){
        startActivity(new Intent(getContext(), cls));
        if(finish){
            // getLifecycleActivity returns null once detached, so finish=true must only be used
            // while attached.
            getLifecycleActivity().finish();
        }
    }

    protected void navToClass(Class<? extends AppCompatActivity> cls, boolean finish, String key, String value){
        Intent intent = new Intent(getContext(), cls);
        // The single string extra is stored under the caller's key for the target activity to
        // read.
        intent.putExtra(key, value);
        startActivity(intent);
        if(finish){
            getLifecycleActivity().finish();
        }
    }
    /**
     * Static so any context can show it. The OK button has a null listener, which just closes the
     * dialog.
     */
    public static void showErrorDialog(Context context, String msg){
        new  AlertDialog.Builder(context, R.style.CustomDialogTheme)
                .setTitle(R.string.otp_error_dialog_title)
                .setMessage(msg)
                .setNegativeButton(R.string.otp_error_dialog_OK, null)
                .show();
    }
}
