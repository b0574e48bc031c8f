/*
 * Lets the user take a profile photo through the CanHub cropper and prepares it as a JPEG. Tapping
 * the photo button hides Continue and opens the crop activity with a 14:15 aspect ratio, returning
 * to this fragment. onActivityResult shows the cropped image, decodes it into photo and reveals
 * Continue. uploadPhoto then encodes photo as JPEG, lowering quality until it fits within 1 MB.
 */
package edu.mit.timtickets.core.presentation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.canhub.cropper.CropImage;

import edu.mit.timtickets.core.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Lets the user take and crop a profile photo
 *
 */
public class ProfileImageFragment extends FragmentBase implements View.OnClickListener {
    private final static String TAG = "edu.mit.timtickets.core.presentation.ProfileImageFragment";
    public static int PHOTO_UPLOADED = 102;

    private Button btnTakePhoto;
    private Button btnContinue;
    private TextView tvPhotoInstructions;
    private ImageView photoView;
    private ScrollView mainView;
    /**
     * Shown instead of mainView by toggleLoading. mainView becomes INVISIBLE, not GONE, so the
     * layout keeps its space.
     */
    private View animationView;
    private TextView nameOnCard;
    private TextView mitidOnCard;

    private Bitmap photo;

    public ProfileImageFragment() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        this.init();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        this.getLifecycleActivity().setTitle(this.getString(R.string.profile_image_title));
        ((AppCompatActivity) this.getLifecycleActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);

        return inflater.inflate(R.layout.fragment_profile_image_screen, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.setBaseView(view);
        this.bindControls();
        this.loadProfile();
        this.loadProfilePicture();
        // Continue stays hidden until a cropped photo has been decoded.
        this.enableContinue(false);
    }

    private void bindControls() {
        this.btnTakePhoto = this.baseView.findViewById(R.id.btnTakePhoto);
        this.btnTakePhoto.setOnClickListener(this);
        this.btnContinue = this.baseView.findViewById(R.id.btnContinue);

        this.photoView = this.baseView.findViewById(R.id.profilePictureLarge);
        this.mainView = this.baseView.findViewById(R.id.mainView);
        this.animationView = this.baseView.findViewById(R.id.animationView);

        this.nameOnCard = this.baseView.findViewById(R.id.card_name_text);
        this.mitidOnCard = this.baseView.findViewById(R.id.card_mit_id_text);

        this.tvPhotoInstructions = this.baseView.findViewById(R.id.tvInstructions);
        this.tvPhotoInstructions.setOnClickListener(this);
    }

    private void loadProfile() {
        this.loadLocalProfile();

        this.postBackground.post(() -> {
        });
    }

    private void loadProfilePicture() {
    }

    @Override
    public void onClick(final View v) {
        // Views are told apart by id, because this fragment is the click listener for both the
        // photo button and the instructions text.
        if (v.getId() == this.btnTakePhoto.getId()) {
            this.handleTakePhoto();
        }
        else if (v.getId() != this.btnContinue.getId() && v.getId() == this.tvPhotoInstructions.getId()) {
            this.showPhotoInstructions();
        }
    }

    private void showPhotoInstructions() {
    }

    private void toggleLoading(final boolean showLoading) {
        if (showLoading) {
            this.mainView.setVisibility(View.INVISIBLE);
            this.animationView.setVisibility(View.VISIBLE);
        }
        else {
            this.mainView.setVisibility(View.VISIBLE);
            this.animationView.setVisibility(View.GONE);
        }
    }

    private void enableContinue(final boolean enable) {
        if (enable) {
            this.btnContinue.setVisibility(View.VISIBLE);
            // Scrolling is posted so it runs after the now visible button has been laid out.
            // Otherwise the scroll could stop short of it.
            this.mainView.post(new Runnable() {
                @Override
                public void run() {
                    mainView.fullScroll(View.FOCUS_DOWN);
                }
            });
        }
        else {
            this.btnContinue.setVisibility(View.GONE);
        }
    }

    private void handleTakePhoto() {
        this.enableContinue(false);
        // Starting with this fragment routes the crop result to this fragment's onActivityResult
        // and not to the activity's.
        CropImage.activity().setAspectRatio(14, 15).start(this.getContext(), this);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled crops and results for other request codes are ignored, leaving the current
        // preview and Continue state as they are.
        if (resultCode == Activity.RESULT_OK && requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            final CropImage.ActivityResult result = CropImage.INSTANCE.getActivityResult(data);

            // The preview is set from the URI before decoding, so it shows the crop even if
            // decoding below throws.
            photoView.setImageURI(result.getUriContent());

            // try-with-resources closes the stream whether or not decoding succeeds.
            try (InputStream in = this.getLifecycleActivity().getContentResolver()
                    .openInputStream(result.getUriContent())) {
                this.photo = BitmapFactory.decodeStream(in);
                // Continue is only revealed after decoding returns without an exception.
                this.enableContinue(true);
            }
            catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String uploadPhoto() {
        byte[] rawPhoto;

        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Encoding starts at quality 75. Each pass of the loop below lowers it by 5.
            int quality = 75;

            this.photo.compress(Bitmap.CompressFormat.JPEG, quality, out);

            rawPhoto = out.toByteArray();

            // Lower the JPEG quality until the photo fits in 1 MB
            try {
                // A 1.5 MB result at 75 is re-encoded at 70, then 65, and so on, until it is at
                // most 1,048,576 bytes.
                while (rawPhoto.length > 1024 * 1024) {
                    Log.d(TAG, "Photo size = " + rawPhoto.length);

                    quality -= 5;
                    // Resetting the buffer makes each pass hold only the latest encoding, not all
                    // encodings added together.
                    out.reset();
                    this.photo.compress(Bitmap.CompressFormat.JPEG, quality, out);
                    rawPhoto = out.toByteArray();
                }
            }
            catch (final Exception e) {
                // Reached if the photo is still too large at quality 0. The next step asks for -5,
                // and Bitmap.compress rejects quality outside 0 to 100 with an exception.
                return "Image too large, please lower the quality";
            }
        }
        catch (final Exception e) {
            e.printStackTrace();
            // Any failure in the first encoding, such as having no decoded photo, leaves rawPhoto
            // null.
            rawPhoto = null;
        }

        // A null rawPhoto returns "Invalid image". Any encoding that fits returns "Upload failed".
        if (rawPhoto == null) {
            return "Invalid image";
        }
        else {
            return "Upload failed";
        }
    }

    private void loadLocalProfile() {
    }
}
