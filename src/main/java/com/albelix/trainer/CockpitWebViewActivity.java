/*
 * Shows a web page for a trainer, reached by POSTing the locally stored trainer's credentials as
 * form fields. Before the first post, gotoPage checks those credentials against the trainer login
 * API. On success it sets the validated flag and reloads, which then posts. On error 1007 it
 * deletes the stored trainer and opens the login screen. A successful return from that screen
 * reloads, which goes through gotoPage again. Closing the screen reports RESULT_OK to the caller.
 */
package com.albelix.trainer;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.module.Module;
import com.albelix.myfitapplib.ActivityWebView;
import com.albelix.trainer.api.TrainerLoginApi;
import com.albelix.trainer.model.Trainer;
import com.albelix.utils.KinesisEventLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.parceler.Parcels;

public class CockpitWebViewActivity extends ActivityWebView
{
    /**
     * Starts false and is set true only on the UI thread after a successful login call. While it
     * is false, every gotoPage call validates instead of loading the page.
     */
    boolean didValidatedTheUser = false;
    @Override
    protected void gotoPage(String url)
    {
        if(!didValidatedTheUser)
        {
            validateUser();
            return;
        }
        Trainer trainer = Trainer.getFromLocalStore();
        if(trainer != null) {
            try {
                // Both values are URL-encoded as UTF-8, so a password like "a&b" becomes "a%26b"
                // and cannot split the form fields. The body stays ASCII for getBytes.
                String postParams = "j_username=" + URLEncoder.encode(trainer.getUsername(), "UTF-8") + "&j_password=" + URLEncoder.encode(trainer.getPassword(), "UTF-8");
                myWebView.postUrl(url, postParams.getBytes());
            } catch (UnsupportedEncodingException encex) {

            }
        }
        else
        {
            // With no stored trainer there is nothing to post, so the login screen is opened
            // instead.
            openLogin();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Removes the action bar's up/home button. The close item from the inflated menu is the
        // toolbar's way out.
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
        }
        getMenuInflater().inflate(R.menu.cockpit_webview_nav, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if(id == R.id.close)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Re-runs gotoPage with the current url. If the user is not yet validated, this validates
     * first rather than loading.
     */
    public void reload()
    {
        gotoPage(url);
    }
    @Override
    public void finish()
    {
        // Whatever triggers this finish, the caller's onActivityResult gets RESULT_OK with an
        // empty Intent.
        this.setResult(RESULT_OK, new Intent());
        super.finish();
    }
   private void validateUser()
   {
       // Re-reads the store, so validation uses whatever trainer is saved at this moment.
       final Trainer trainer = Trainer.getFromLocalStore();
       if(trainer == null)
       {
           openLogin();
           return;
       }
       final String usernameText = trainer.getUsername();
       String passwordText = trainer.getPassword();
       showProgressWheel();
       // Both callbacks move onto the UI thread before touching the progress wheel, dialogs or the
       // flag.
       TrainerLoginApi trainerLoginApi = new TrainerLoginApi(new SLApiClient.ResultListener()
       {
           @Override
           public void onSuccessResponse(final SLApiClient sender, Object result)
           {
               CockpitWebViewActivity.this.runOnUiThread(new Runnable()
               {
                   @Override
                   public void run()
                   {
                       hideProgressWheel(true);
                       // The flag must be set before reload, or gotoPage would start another
                       // validation instead of posting credentials.
                       didValidatedTheUser = true;
                       reload();
                       KinesisEventLog eventLogger = getEventLogger();
                       eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_STAFF_LOGIN_SUCCESS.getValue());
                       eventLogger.addHeaderParam("sourceId", null);
                       eventLogger.addHeaderParam("staffUsername", usernameText);

                       eventLogger.setSLApiDetails(sender, true);
                       eventLogger.save();
                       eventLogger.submit();
                   }
               });
           }

           @Override
           public void onErrorResponse(final SLApiClient sender, final MFResponseError error)
           {
               CockpitWebViewActivity.this.runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       hideProgressWheel(true);
                       // Code 1007 clears the stored trainer and opens the login screen. This
                       // branch returns before any dialog or failure event.
                       if(error.getCode() == 1007)
                       {
                           Trainer.remove();
                           openLogin();
                           return;
                       }
                       // If the dialog cannot be shown, only those two exceptions are swallowed,
                       // so the failure event below is still logged.
                       try {
                           showDialog(error.getTitle(), error.getDescription());
                       }
                       catch (IllegalArgumentException | IllegalStateException exc)
                       {

                       }
                       KinesisEventLog eventLogger = getEventLogger();
                       eventLogger.setApiError(error);

                       eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_STAFF_LOGIN_FAILED.getValue());
                       eventLogger.addHeaderParam("staffUsername", usernameText);
                       eventLogger.addHeaderParam("sourceId", null);

                       eventLogger.setSLApiDetails(sender, false);
                       eventLogger.save();
                       eventLogger.submit();
                   }
               });
           }
       });

       // The credentials go both to the client's setters and into the request body. The accountId
       // header is added only when an account is configured.
       trainerLoginApi.setUsername(usernameText);
       trainerLoginApi.setPassword(passwordText);

       trainerLoginApi.addBodyParam("username", usernameText);
       trainerLoginApi.addBodyParam("password", passwordText);
       String accountId = Config.getCurrentAccountId();
       if(accountId != null)
       {
           trainerLoginApi.addHeader("accountId", accountId);
       }

       trainerLoginApi.fire();
   }

    private void openLogin()
    {
        // A fresh, empty Module is parceled under the same key TrainerLoginActivity.call uses. The
        // request code matches the one checked on return.
        Intent i = new Intent(this, TrainerLoginActivity.class);

        Module fasmodule = new Module();
        i.putExtra("Module_PARCEL_KEY", Parcels.wrap(Module.class, fasmodule));
        startActivityForResult(i, TrainerLoginActivity.LOGIN_REQUEST_FLAG);
    }
    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Reload the page when the login screen returns result code 5
        if (resultCode == TrainerLoginActivity.LOGIN_RESULT_SUCCESS )
        {
            // The validated flag may still be false here, so the page reload re-checks the stored
            // credentials before posting.
            reload();
        }
    }

}
