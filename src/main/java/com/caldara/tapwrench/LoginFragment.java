/*
 * Shows a login screen that checks an email and password against the site's v3 API and opens
 * sign-up in a browser. onActivityCreated creates the Volley request queue, sets the action bar
 * title and calls init, which blurs the background and sends button clicks to onClick. checkLogin
 * depends on that queue, so it must run after onActivityCreated. A login posts the credentials as
 * JSON while a progress dialog is shown. On success the profile is stored in UserSession and the
 * host DrawerNavigationActivity loads its initial fragment; on failure the session is logged out
 * and a toast is shown.
 */
package com.caldara.tapwrench;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ImageUtil;
import com.caldara.tapwrench.util.UserProfile;
import com.caldara.tapwrench.util.UserSession;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class LoginFragment extends Fragment implements View.OnClickListener {

    private ProgressDialog           progressDialog;
    private RequestQueue             mRequestQueue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created here rather than in a field initializer because it needs the attached activity.
        mRequestQueue = Volley.newRequestQueue(getActivity());

        ActionBarActivity parentActivity = (ActionBarActivity) getActivity();
        ActionBar actionBar = parentActivity.getSupportActionBar();
        actionBar.setTitle("Login Required");

        this.init();
    }

    protected void init()
    {
        // Runs before the fields are reset, so the background is in place when the form appears.
        this.updateBackground();

        EditText passwordField = ((EditText)getActivity().findViewById(R.id.txtPassword));
        passwordField.setTypeface(Typeface.DEFAULT);
        passwordField.setText("");

        EditText usernameField = ((EditText)getActivity().findViewById(R.id.txtEmailAddress));
        usernameField.setText("");

        Button btnLogin = (Button)getActivity().findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);

        Button btnSignUp = (Button)getActivity().findViewById(R.id.btnSignUp);
        btnSignUp.setOnClickListener(this);

        Button btnForgotPassword = (Button)getActivity().findViewById(R.id.btnForgotPassword);
        btnForgotPassword.setOnClickListener(this);
    }

    protected void updateBackground() {
        ImageView backgroundImageView   = (ImageView)getActivity().findViewById(R.id.backgroundImage);

        String imageName = "splash";
        String packageName = getActivity().getPackageName();
        // getIdentifier returns 0 when no drawable named "splash" exists, and the check below then
        // skips the background change.
        int drawableID = getResources().getIdentifier(imageName, "drawable", packageName);

        if (drawableID > 0) {

            backgroundImageView.setImageResource(drawableID);
            Bitmap original = BitmapFactory.decodeResource(getActivity().getResources(), drawableID);
            // The plain image is set first, then replaced by the blurred copy made from the same
            // resource.
            Bitmap blurred = ImageUtil.blur(getActivity(), original, 25f);
            backgroundImageView.setImageBitmap(blurred);
        }
    }

    public void loginButtonTapped(View button) {

        EditText usernameField  = (EditText)getActivity().findViewById(R.id.txtEmailAddress);
        EditText passwordField  = (EditText)getActivity().findViewById(R.id.txtPassword);

        // Fires the field's done editor action, as if the keyboard's done key had been pressed,
        // before the text is read.
        passwordField.onEditorAction(EditorInfo.IME_ACTION_DONE);

        UserProfile profile = new UserProfile();
        profile.setEmailAddress(usernameField.getText().toString());

        this.checkLogin(profile, passwordField.getText().toString());
    }

    public void signupButtonTapped(View button) {

        // Opens "<siteURL>/profile/join/" in whatever app handles ACTION_VIEW, usually a browser.
        String stringURL = String.format(Locale.US, "%s/profile/join/", AppConfig.getSiteURL());

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(stringURL));
        startActivity(i);
    }

    public void dismissProgressDialog()
    {
        if ((this.progressDialog!=null) && (this.progressDialog.isShowing()))
        {
            this.progressDialog.dismiss();
        }
    }

    public void showProgressDialog()
    {
        this.showProgressDialog("Loading ...");
    }

    public void showProgressDialog(String title)
    {
        // Dismissing any earlier dialog keeps at most one dialog open when this is called twice.
        if (this.progressDialog!=null)
        {
            this.progressDialog.dismiss();
        }

        // The fragment may be detached when this runs; without an activity no dialog is created.
        if (this.getActivity()!=null)
        {
            // Indeterminate and not cancelable, so the user can't dismiss it; only
            // dismissProgressDialog closes it.
            this.progressDialog = ProgressDialog.show(this.getActivity(), null, title, true, false);
        }
    }

    protected void showAlert(String msg) {

        Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void checkLogin(final UserProfile userProfile, String password)
    {
        UserSession.getUserSession(getActivity());

        this.showProgressDialog();

        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject obj) {

                // The profile saved is the one built from the typed email; the response body is
                // only logged.
                UserSession session = UserSession.getUserSession(getActivity());
                session.currentUser = userProfile;
                UserSession.update(getActivity());

                Log.d("SUCCESS", obj.toString());
                dismissProgressDialog();
                DrawerNavigationActivity parentActivity = (DrawerNavigationActivity) getActivity();
                // Casts the host activity, so this fragment must be hosted by a
                // DrawerNavigationActivity.
                parentActivity.loadInitialFragment();
            }
        };

        Response.ErrorListener error = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(final VolleyError error) {
                        showAlert("Check your username and/or password and try again.");
                        // Any Volley error, including a network failure, is treated as bad
                        // credentials and clears the session.
                        UserSession.logout(getActivity());

                        dismissProgressDialog();
                }
        };

        long siteID = AppConfig.getSiteID();
        String apiURL = AppConfig.getAPIv3();
        // For example, siteID 42 gives "<apiURL>/people/authenticate?siteId=42".
        String serviceURL = String.format(Locale.US, "%s/people/authenticate?siteId=%d", apiURL, siteID);

        Log.v("LOADING", serviceURL);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", userProfile.getEmailAddress());
        params.put("password", password);

        // The password is kept out of the log
        Log.d("PARAMS", "{username=" + userProfile.getEmailAddress() + "}");

        // Passing a JSONObject body makes JsonObjectRequest send a POST.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(serviceURL, new JSONObject(params), success, error);

        mRequestQueue.add(jsObjRequest);
    }

    @Override
    public void onClick(View button) {
        Object tagName = button.getTag();

        // Dispatches on the view's tag as set in the layout; a tag other than "LOGIN" or "SIGNUP"
        // does nothing.
        if (tagName.equals("LOGIN")) {
            loginButtonTapped(button);
        } else if (tagName.equals("SIGNUP")) {
            signupButtonTapped(button);
        }
    }
}
