/*
 * Base activity for slot pickers that shows a login menu entry only while no GS credential is
 * stored, and hands control back to the caller or to the login screen. Choosing login ends the
 * activity with GS_SLOT_PICKER_RESULT_LOGIN. A result for request 111 either calls
 * userDidAuthorised or shows a flash message whose button opens the login activity for the site of
 * the current schedule item.
 */
package com.albelix.gsActivity.extend;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.albelix.factorgym.R;
import com.albelix.gsActivity.GSLoginActivity;
import com.albelix.gsClass.GSBaseActivity;
import com.albelix.gsClass.modal.GSScheduleItem;
import com.albelix.utils.FlashMessage;

public class SlotPickerBase extends GSBaseActivity {
    /**
     * Result code set when the user picks the login menu item, so the calling screen can tell this
     * exit from an ordinary back.
     */
    public static final int GS_SLOT_PICKER_RESULT_LOGIN = 7;
    /**
     * Schedule item being picked for. openLoginActivity reads its site, so subclasses must set it
     * before a login can start.
     */
    protected GSScheduleItem activity;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        addOptionMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.login:
                this.setResult(GS_SLOT_PICKER_RESULT_LOGIN);
                this.finish();
                return true;
            case android.R.id.home:
                finish();
                return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on every prepare pass, so clearing it first keeps the login item
        // from being added twice. Once a credential exists, the menu stays empty.
        menu.clear();
        addOptionMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    private void addOptionMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        if (!hasGSCredential())
            inflater.inflate(R.menu.slot_picker, menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 111:
                switch (resultCode) {
                    // Result 4 calls userDidAuthorised, and every other result code for request
                    // 111 shows the not-logged-in message.
                    case 4:
                        userDidAuthorised();
                        break;
                    default:
                        FlashMessage furl = new FlashMessage(this, null);
                        furl.setTitleText(getString(R.string.gs_activity_booking_list_not_logged_in_error_description));
                        furl.setButtonText(getString(R.string.gs_activity_login_title));
                        furl.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                            @Override
                            public void onClicked(FlashMessage fMessage) {
                                // Any failure while opening login is swallowed, so the tap does
                                // nothing instead of crashing.
                                try {
                                    openLoginActivity();
                                } catch (Exception e) {
                                }
                            }
                        });
                        ((ViewGroup) findViewById(R.id.wrapper)).addView(furl);
                        furl.present();
                }
                break;
            default:
                break;
        }
    }

    protected void openLoginActivity() {
        GSLoginActivity.call(this, getModule(), activity.getSite());
    }
}
