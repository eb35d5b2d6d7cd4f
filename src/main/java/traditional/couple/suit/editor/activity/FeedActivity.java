/*
 * Collects a title and a description and sends them, together with the app version, app name, SDK
 * level, device model and package name, to a feedback endpoint through Retrofit. onSendClicked
 * checks the two fields and gathers the device details, then sendFeedback shows a progress dialog
 * and enqueues the call. The isSending flag and the progress dialog are shared between
 * sendFeedback and its callback, and a successful answer clears both fields.
 */
package traditional.couple.suit.editor.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.touch.ClickCounter;

import traditional.couple.suit.editor.R;
import traditional.couple.suit.editor.admodels.APIInterFace;
import traditional.couple.suit.editor.admodels.ApiClient;
import traditional.couple.suit.editor.admodels.Feedback_model;

public class FeedActivity extends AppCompatActivity {

    /**
     * Replaced on each send; both callback branches close whichever dialog is current.
     */
    public ProgressDialog progressDialog;
    /**
     * isSending blocks a second request while one is in flight. It is cleared on any response or
     * failure, so the user can send again.
     */
    public boolean isSending = false;

    private void onBackClicked(View view) {
        ClickCounter.count++;
        onBackPressed();
    }

    /**
     * The title is checked before the description, so an empty title is reported first. Text made
     * only of spaces passes, because only the empty string is refused.
     */
    private void onSendClicked(View view) {
        ClickCounter.count++;

        if (((EditText) findViewById(R.id.TextTitle)).getText().toString().equalsIgnoreCase("")) {
            Toast.makeText(FeedActivity.this, "Please enter a title.", Toast.LENGTH_SHORT).show();
        } else if (((EditText) findViewById(R.id.TextDescription)).getText().toString().equalsIgnoreCase("")) {
            Toast.makeText(FeedActivity.this, "Please enter a description.", Toast.LENGTH_SHORT).show();
        } else {
            // If the package lookup fails, packageInfo stays null and requireNonNull below throws
            // NullPointerException, so no request is sent.
            PackageInfo packageInfo = null;
            try {
                packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            sendFeedback(Objects.requireNonNull(packageInfo).versionName,
                    getResources().getString(R.string.app_name),
                    String.valueOf(Build.VERSION.SDK_INT),
                    Build.MODEL,
                    getPackageName(),
                    ((EditText) findViewById(R.id.TextTitle)).getText().toString(),
                    ((EditText) findViewById(R.id.TextDescription)).getText().toString());
        }
    }

    /**
     * Does nothing while a request is in flight. The arguments reach sendfeedback in a different
     * order from this method's parameters: app name, package, title, description, model, SDK, then
     * version.
     */
    public final void sendFeedback(String m_version, String m_app_name, String m_sdk, String m_model, String m_package_name, String title, String desc) {

        if (!isSending) {

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Send Feedback..");
            progressDialog.show();
            // Set after the dialog is shown and before the call is queued, so a second tap during
            // the request fails the guard above and is ignored.
            isSending = true;
            APIInterFace apiInterface = ApiClient.getClient().create(APIInterFace.class);

            Call<Feedback_model> apiCall = apiInterface.sendfeedback(m_app_name, m_package_name, title, desc, m_model, m_sdk, m_version);
            apiCall.enqueue(new Callback<Feedback_model>() {
                @Override
                public void onResponse(Call<Feedback_model> call, Response<Feedback_model> response) {
                    isSending = false;
                    // The dialog is closed for every response. A refused answer shows the
                    // server's message and any other response asks for store feedback; both keep
                    // the form.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // A 200 with a body is the only case that reads the server's status and
                    // message; any other code, or an empty body, gets the generic message.
                    if (response.code() == 200 && response.body() != null) {
                        if (response.body().getStatus()) {
                            // The empty-string prefix turns a null message into the text "null"
                            // instead of throwing.
                            Toast.makeText(FeedActivity.this, "" + response.body().getMessage(), Toast.LENGTH_SHORT).show();
                            ((EditText) findViewById(R.id.TextDescription)).setText("");
                            ((EditText) findViewById(R.id.TextTitle)).setText("");
                        } else {
                            Toast.makeText(FeedActivity.this, "" + response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(FeedActivity.this, "Please send feedback in playstore", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<Feedback_model> call, Throwable t) {
                    isSending = false;
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // A network or parsing failure is handled like a non-200 response.
                    Toast.makeText(FeedActivity.this, "Please send feedback in playstore", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public final void setClickListeners() {
        findViewById(R.id.imageViewBack).setOnClickListener(view -> onBackClicked(view));
        findViewById(R.id.SendEmail).setOnClickListener(view -> onSendClicked(view));
    }

    /**
     * Hides the soft keyboard only if some view holds focus; exceptions are printed.
     */
    public final void hideKeyboard() {
        try {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        setClickListeners();
        // Keeps the keyboard hidden when the window first shows; hideKeyboard also covers a view
        // that already has focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        hideKeyboard();

    }
}
