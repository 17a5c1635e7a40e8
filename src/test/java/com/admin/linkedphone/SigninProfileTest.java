package com.admin.linkedphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import com.admin.linkedphone.util.ServiceHandler;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import javax.imageio.ImageIO;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The sign-up's last steps: the admin's profile, the permissions step and the profile picture. */
@RunWith(RobolectricTestRunner.class)
public class SigninProfileTest {

    private SessionManager session;

    @Before
    public void setUp() {
        AppHost.resetBackend();
        session = new SessionManager(AppHost.context());
    }

    private static String save(Activity profile, String first, String last, String email, String company) {
        ((EditText) profile.findViewById(R.id.firstname)).setText(first);
        ((EditText) profile.findViewById(R.id.lastname)).setText(last);
        ((EditText) profile.findViewById(R.id.email)).setText(email);
        ((EditText) profile.findViewById(R.id.companyname)).setText(company);
        ShadowDialog.reset();
        profile.findViewById(R.id.savebutton).performClick();
        AppHost.runUntil(() -> SigninLoginTest.dialogText() != null);
        return SigninLoginTest.dialogText();
    }

    @Test
    public void adminWithThePlaceholderEmailCompletesTheProfileAndTheAccountIsStored() throws Exception {
        Intent next = AppHost.signIn("14155550301");
        assertEquals(AdminProfile.class.getName(), next.getComponent().getClassName());
        assertEquals("false", session.GetGreetingType("completedsignup"));
        Activity profile = AppHost.launch(next);
        assertEquals(null, save(profile, "Pat", "Park", "pat@parkdental.example", "Park Dental"));
        assertEquals(HelpActivity.class.getName(), ContactsSteps.started());
        assertEquals("true", session.GetGreetingType("completedsignup"));
        assertEquals("true", session.GetGreetingType("adminprofile"));
        assertEquals("Park Dental", session.getcompanyname());
        assertEquals("pat@parkdental.example", session.GetGreetingType("agentemail"));
        assertEquals("Pat", session.GetGreetingType("adminfirstname"));
        JSONObject account = new JSONObject(AppHost.backendState()).getJSONArray("accounts").getJSONObject(3);
        assertEquals("Park Dental", account.getString("companyname"));
        assertEquals("Pat", account.getJSONArray("agents").getJSONObject(0).getString("firstName"));
    }

    @Test
    public void profileNeedsNameEmailAndCompanyAndTheServerRefusesTakenOnes() {
        Activity profile = AppHost.launch(AppHost.signIn("14155550301"));
        assertEquals("Please enter a valid user name. No special characters please.", save(profile, "", "", "", ""));
        assertEquals("Please enter a valid email address", save(profile, "Pat", "", "", ""));
        assertEquals("Please enter a valid email address.", save(profile, "Pat", "", "pat", ""));
        assertEquals("Please enter a valid company name.", save(profile, "Pat", "", "pat@x.example", ""));
        assertEquals("Email id exists, try again with other id.", save(profile, "Pat", "", "alice@acmedental.example", "Park"));
        assertEquals("Company name exists, try again with other name.", save(profile, "Pat", "", "pat@x.example", "Acme Dental"));
        assertEquals(null, AppHost.nextStarted());
    }

    @Test
    public void permissionsStepAddsTheBusinessNumberToContactsThenOpensTheProfilePicture() {
        Activity help = AppHost.launch(AppHost.signIn("14155550101"));
        help.findViewById(R.id.continueview).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        String[] asked = {Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(asked.length, shadowOf(help).getLastRequestedPermission().requestedPermissions.length);
        shadowOf(help.getApplication()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        help.onRequestPermissionsResult(HelpActivity.RequestPermissionCode, asked, granted);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        List<ContentProviderOperation> contact = shadowOf(help.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
        assertEquals(3, contact.size());
        assertTrue(contact.get(1).toString(), contact.get(1).toString().contains("Acme Dental"));
        assertTrue(contact.get(2).toString().contains("14155550100"));
        help.findViewById(R.id.continueview).performClick();
        assertEquals(UploadProfilePhoto.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }

    @Test
    public void anInterruptedPermissionsRequestClosesTheWaitAndAContactIsAddedWhenOnlyPhoneStateIsDenied() {
        Activity help = AppHost.launch(AppHost.signIn("14155550101"));
        help.findViewById(R.id.continueview).performClick();
        help.onRequestPermissionsResult(HelpActivity.RequestPermissionCode, new String[0], new int[0]);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        String[] asked = shadowOf(help).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            results[i] = Manifest.permission.READ_PHONE_STATE.equals(asked[i]) ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        }
        help.onRequestPermissionsResult(HelpActivity.RequestPermissionCode, asked, results);
        assertEquals(3, shadowOf(help.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).size());
    }

    @Test
    public void pickedPictureIsUploadedAsTheUsersPictureAndTheSignedInUserGoesOnToMainScreen() throws Exception {
        AppHost.signIn("14155550101");
        Activity photo = AppHost.launch(new Intent(AppHost.context(), UploadProfilePhoto.class));
        photo.findViewById(R.id.choosephoto_rl).performClick();
        Intent pick = AppHost.nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri picture = Uri.parse("content://media/external/images/1");
        shadowOf(photo.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals(MainScreen.class.getName(), ContactsSteps.started());
        String served = new ServiceHandler().makeServiceCall("https://backend.example/profilepic/acmedental-7c41/agent/AcmeDental1.png");
        assertTrue(served.length() > 0);
        assertEquals("true", new JSONObject(AppHost.backendState()).getJSONArray("accounts").getJSONObject(0)
                .getJSONArray("agents").getJSONObject(0).getString("profilestatus"));
    }

    @Test
    public void aNewAccountSkippingThePictureGoesOnToYourUsers() {
        session.setgreetingtype("adminprofile", "true");
        Activity photo = AppHost.launch(new Intent(AppHost.context(), UploadProfilePhoto.class));
        photo.findViewById(R.id.skipview).performClick();
        assertEquals(YourUsers.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }

    @Test
    public void aUsersProfileEditedByTheAdminIsSavedAndATakenPhoneIsRefused() throws Exception {
        AppHost.signIn("14155550101");
        session.setgreetingtype("teamagentid", "2");
        Activity edit = AppHost.launch(new Intent(AppHost.context(), EditUserProfile2.class));
        ((EditText) edit.findViewById(R.id.lastnameview)).setText("Brown");
        ((EditText) edit.findViewById(R.id.phonenumberview)).setText("(415) 555-0103");
        edit.findViewById(R.id.savelayout).performClick();
        assertTrue(AppHost.runUntil(() -> "A user with this phone number already exists.".equals(SigninLoginTest.dialogText())));
        ((EditText) edit.findViewById(R.id.phonenumberview)).setText("(415) 555-0122");
        edit.findViewById(R.id.savelayout).performClick();
        assertEquals(YourUsers.class.getName(), ContactsSteps.started());
        JSONObject bob = new JSONObject(AppHost.backendState()).getJSONArray("accounts").getJSONObject(0)
                .getJSONArray("agents").getJSONObject(1);
        assertEquals("Brown", bob.getString("lastName"));
        assertEquals("14155550122", bob.getString("phone"));
        assertEquals(1, SigninLoginTest.rows("agents where lastname = 'Brown'"));
    }
}
