package com.albelix.extend;

import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.albelix.factorgym.R;
import com.albelix.module.Module;
import com.albelix.utils.ActionBarUtils;

public class BaseActionBarActivity extends AppCompatActivity {

    protected Module module;
    private ActionBar actionBar = null;

    @Override
    protected  void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void updateActionBar() {
        getActiveActionBar().setDisplayHomeAsUpEnabled(true);
        getActiveActionBar().setTitle("");
    }

    protected ActionBar getActiveActionBar() {
        if (actionBar == null) {
            ActionBarUtils.setActionBar(this, false);
            actionBar = getSupportActionBar();
        }
        return actionBar;
    }

    public Spinner getActionBarSpinner() {
       return (Spinner) findViewById(R.id.spinner_nav);
    }

    public void setActionBarSpinnerVisibility(int visibility) {
        ((Spinner) findViewById(R.id.spinner_nav)).setVisibility(visibility);
        ((RelativeLayout) findViewById(R.id.spinner_wrapper)).setVisibility(visibility);
    }
}
