/*
 * Base fragment that gives subclasses a lazily created progress wheel they can attach to and
 * detach from any container, a Module read once from the fragment arguments, and helpers that
 * style the action bar title, the swipe-refresh colours and the options-menu icons. The wheel and
 * the module are cached in fields, so each getter builds its object on first use. Hiding the wheel
 * drops the cached instance, so the next show creates a fresh one.
 */
package com.albelix.gsActivity.extend;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.factorgym.R;
import com.albelix.gsActivity.views.MFProgressWheel;
import com.albelix.module.Module;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.MFStyle;

import org.parceler.Parcels;

public class BaseFragment extends Fragment {
    private MFProgressWheel progress;
    /**
     * Detaches the wheel from any earlier parent first, because a View may have only one parent
     * and addView throws otherwise.
     */
    protected void showProgressWheel(ViewGroup insideView) {
        ViewGroup parent = (ViewGroup) getProgress().getParent();
        if (parent != null) {
            parent.removeView(getProgress());
        }

        FrameLayout rootLayout = (FrameLayout) getActivity().findViewById(android.R.id.content);

        insideView.addView(getProgress());
    }

    protected void hideProgressWheel(boolean animated) {
        ViewGroup parent = (ViewGroup) getProgress().getParent();
        if (parent != null) {
            parent.removeView(getProgress());
            // The field is cleared only when the wheel was attached, and the next getProgress call
            // then builds a new wheel.
            progress = null;
        }
    }

    public MFProgressWheel getProgress() {
        if (progress == null) {
            progress = new MFProgressWheel(getActivity());
        }
        return progress;
    }

    private Module module;

    public Module getModule() {
        if (module == null) {
            // Requires arguments that hold a Parceler-wrapped Module under this key. Once the
            // unwrapped value is non-null it is cached, so later changes to the arguments are not
            // read.
            module = Parcels.unwrap(getArguments().getParcelable("Module_PARCEL_KEY"));
        }
        return module;
    }

    public void setTitle(String title) {
        BaseActivity activity = (BaseActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        // Hide icon
        Drawable drawable = new ColorDrawable(ContextCompat.getColor(getContext(),android.R.color.transparent));
        actionBar.setIcon(drawable);
        actionBar.setTitle(title);
    }

    //Refresh Color
    public void updateRefreshColor(SwipeRefreshLayout refeshLayout) {
        refeshLayout.setColorSchemeResources(R.color.android_violet_dark, R.color.android_red, R.color.android_green_dark);
    }

    public void updateMenuColor(Menu menu) {
        for(int i = 0; i < menu.size(); i++){
            // Any exception for one item is swallowed, so the loop still tints the remaining
            // items.
            try {
                Drawable drawable = menu.getItem(i).getIcon();
                drawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(drawable, MFStyle.getInstance().getThemeContrastColor());
                menu.getItem(i).setIcon(drawable);
            } catch (Exception e) {}
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Tints before the superclass runs, so only items already in the menu at this point are
        // tinted.
        updateMenuColor(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    protected void showErrorToast(int errorDescription, int errorTitle) {
    }

}
