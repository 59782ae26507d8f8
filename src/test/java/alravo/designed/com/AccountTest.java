/*
 * Robolectric tests that drive the app's account screens end to end: sign-up, logout and sign-in
 * again, rejected credentials, password change, forgotten password, and a profile save with a
 * gallery photo. Each test builds activities, types into their views and clicks them through the
 * base class helpers. It waits for the asynchronous web replies and then checks both the
 * SessionManager and what `server` recorded. Several checks need results to be delivered between
 * activities by hand.
 */
package alravo.designed.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import net.alhazmy13.mediapicker.Image.ImageActivity;
import net.alhazmy13.mediapicker.Image.ImagePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import alravo.designed.com.helper.SessionManager;
import alravo.designed.com.model.User;

public class AccountTest extends BaseAppTest {

    /**
     * The session is looked up on every call with the Robolectric application as context, so each
     * assertion reads the session as it stands at that moment.
     */
    private static SessionManager session() {
        return SessionManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Signs up as an agent through the sign-in screen's link; the new user becomes the session. */
    private static void signUp(String email, String password) throws Exception {
        // setup() runs the activity through create, start and resume, so its views exist before
        // any click.
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        click(signin, R.id.tvSignUp);
        // The sign-up link must have started SignupActivity; next gives that screen back so the
        // test can fill it in.
        SignupActivity signup = next(signin, SignupActivity.class);
        type(signup, R.id.etEmail, email);
        type(signup, R.id.etPassword, password);
        type(signup, R.id.etPhone, "+96550001234");
        type(signup, R.id.etCompanyName, "Dar Homes");
        // Picks the agent role; signUpSignOutAndSignInAgain later expects the user type "Agent"
        // because of this click.
        click(signup, R.id.rbAgent);
        click(signup, R.id.btnSignup);
        // Sign-up completes asynchronously, so the test waits for a logged-in session before
        // checking that the screen closed.
        waitFor(() -> session().isLoggedIn());
        assertTrue(signup.isFinishing());
    }

    /**
     * Fills and submits the form without waiting, so each caller decides which outcome to wait
     * for: a login or an error toast.
     */
    private static void signInThroughScreen(String email, String password) {
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        type(signin, R.id.etEmail, email);
        type(signin, R.id.etPassword, password);
        click(signin, R.id.btnSignin);
    }

    @Test
    public void signUpSignOutAndSignInAgain() throws Exception {
        String email = "signup@example.com";
        signUp(email, "dar12345");
        // This User is kept so its id can be compared after the second sign-in.
        User user = session().getUser();
        assertEquals(email, user.getEmail());
        assertEquals("Agent", user.getUserType());
        assertEquals("+96550001234", user.getPhone());

        // The asserts follow the logout click with no wait, so logout must clear the session and
        // finish the profile screen synchronously.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        click(profile, R.id.tvLogout);
        assertFalse(session().isLoggedIn());
        assertNull(session().getUser());
        assertTrue(profile.isFinishing());

        signInThroughScreen(email, "dar12345");
        waitFor(() -> session().isLoggedIn());
        // A matching id shows the second sign-in reached the account that sign-up created, not a
        // new one.
        assertEquals(user.getUserId(), session().getUser().getUserId());
        assertEquals(email, session().getUser().getEmail());
    }

    @Test
    public void signInRejectsAWrongPasswordAndAnInvalidEmail() throws Exception {
        // The wrong password needs the server's answer, so the test waits for its toast. The
        // malformed address below is refused on the device, so its toast is checked at once.
        signInThroughScreen("sara.agent@example.com", "wrong-password");
        String invalid = RuntimeEnvironment.getApplication().getString(R.string.invalid_email_password);
        waitFor(() -> invalid.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(session().isLoggedIn());

        signInThroughScreen("sara.agent@", "agent123");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invalid_email_address),
                ShadowToast.getTextOfLatestToast());
        assertFalse(session().isLoggedIn());
    }

    @Test
    public void changedPasswordReplacesTheOldOneOnlyWhenRetypedAlike() throws Exception {
        // The check below expects `server` to report "pass1234" as this account's password.
        String email = newUser("password");
        signIn(email);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        click(profile, R.id.tvChangePassword);
        ChangePasswordActivity change = next(profile, ChangePasswordActivity.class);
        type(change, R.id.etPassword, "fresh9876");
        // The retyped password differs by one digit, so the screen must show the mismatch toast
        // and leave the server's password unchanged.
        type(change, R.id.etRetypePassword, "fresh9877");
        click(change, R.id.btnNext);
        assertEquals(change.getString(R.string.password_mismatch), ShadowToast.getTextOfLatestToast());
        assertEquals("pass1234", server.passwordOf(email));

        // Only the retype field changes; the new-password field still holds "fresh9876".
        type(change, R.id.etRetypePassword, "fresh9876");
        click(change, R.id.btnNext);
        String updated = change.getString(R.string.password_updated_successfully);
        waitFor(() -> updated.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("fresh9876", server.passwordOf(email));
    }

    @Test
    public void forgottenPasswordOfAnUnknownEmailIsNotRegistered() throws Exception {
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        click(signin, R.id.tvForgotPassword);
        ForgotPassword forgot = next(signin, ForgotPassword.class);
        type(forgot, R.id.etEmail, "nobody@example.com");
        click(forgot, R.id.btnSubmit);
        String notRegistered = forgot.getString(R.string.email_address_not_register);
        waitFor(() -> notRegistered.equals(ShadowToast.getTextOfLatestToast()));
        // Besides the toast, checks that no reset was recorded on the server for the unknown
        // address.
        assertFalse(server.passwordResets().contains("nobody@example.com"));
    }

    @Test
    public void profileSaveWithAGalleryPhotoIsWhatTheStandInReturns() throws Exception {
        String email = "profile@example.com";
        signUp(email, "prof1234");
        // Granted up front so that no permission request interrupts the photo flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a stale session name, so the refresh that the profile asks for on resume can be waited for
        User stale = session().getUser();
        stale.setFirstName("");
        // "Dar Homes" is the company name given at sign-up. With the session's first name blanked,
        // that text can only appear in the field through the refresh.
        session().createUserLoginSession(stale);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TextView firstName = (TextView) profile.findViewById(R.id.etFirstName);
        waitFor(() -> "Dar Homes".equals(firstName.getText().toString()));

        ImageView photoView = (ImageView) profile.findViewById(R.id.circleView);
        // The drawable shown before the pick; a different drawable object later means the picked
        // photo is on screen.
        Drawable placeholder = photoView.getDrawable();
        click(profile, R.id.circleView);
        // Item 1 of the chooser dialog is the gallery choice, after which the profile starts the
        // image picker for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(ImagePicker.IMAGE_PICKER_REQUEST_CODE, pick.requestCode);
        // The picker activity is built from the intent the profile sent, and it in turn asks for
        // content with ACTION_GET_CONTENT.
        ImageActivity picker = Robolectric.buildActivity(ImageActivity.class, pick.intent).setup().get();
        IntentForResult content = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, content.intent.getAction());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 PNG written to the cache directory gives the picker a real, decodable image. Its
        // bytes are kept to compare with what the server later serves.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        Files.write(photo.toPath(), png.toByteArray());
        // The test answers the content request with the file's URI, after which the picker must
        // finish. Its result then reaches the profile only because the next lines pass it on by
        // hand.
        shadowOf(picker).receiveResult(content.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(picker.isFinishing());
        // The picker's result code and intent go to the profile as the answer to its original
        // request.
        shadowOf(profile).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor(() -> photoView.getDrawable() != placeholder);

        type(profile, R.id.etFirstName, "Huda Saleh");
        type(profile, R.id.etPhone, "+96599887766");
        click(profile, R.id.btnNext);
        // Saving completes asynchronously; the session's first name changing to the typed one
        // marks that it is done.
        waitFor(() -> "Huda Saleh".equals(session().getUser().getFirstName()));

        User saved = server.findUser(email);
        assertEquals("Huda Saleh", saved.getFirstName());
        assertEquals("+96599887766", saved.getPhone());
        // After the save, the session and the server must agree on the image address.
        assertEquals(saved.getImage(), session().getUser().getImage());
        // Downloads the saved image and compares it byte for byte, proving the stored file is
        // exactly the PNG written above.
        try (InputStream in = new URL(saved.getImage()).openStream()) {
            assertTrue(Arrays.equals(png.toByteArray(), in.readAllBytes()));
        }
    }
}
