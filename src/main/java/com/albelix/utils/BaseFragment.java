/*
 * Base fragment that gives subclasses a reusable progress wheel, a lazily unwrapped Module from
 * the fragment arguments, and helpers for the host BaseActivity's action bar, title and snackbars.
 */
package com.albelix.utils;

import android.app.Fragment;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.albelix.factorgym.R;
import com.albelix.gsActivity.views.MFProgressWheel;
import com.albelix.module.Module;

import org.parceler.Parcels;

public class BaseFragment extends Fragment {

  protected ViewGroup rootView;
  private MFProgressWheel progress;
  private Module module;

  protected void showProgressWheel(ViewGroup container) {

    // A view can have only one parent, so the wheel is detached from any previous parent first;
    // addView would throw otherwise.
    ViewGroup oldParent = (ViewGroup) getProgress().getParent();

    if (oldParent != null) {
      oldParent.removeView(getProgress());
    }

    FrameLayout root = (FrameLayout) getActivity().findViewById(android.R.id.content);
    container.addView(getProgress());
  }

  protected void hideProgressWheel(boolean animate) {


    ViewGroup parent = (ViewGroup) getProgress().getParent();

    if (parent != null) {
      parent.removeView(getProgress());
      // Dropping the reference makes the next getProgress call build a fresh wheel.
      progress = null;
    }
  }

  public MFProgressWheel getProgress() {
    if(progress == null) {
      progress = new MFProgressWheel(getActivity());
    }
    return progress;
  }

  /**
   * A missing activity surfaces as a NullPointerException, which is swallowed, so calls made while
   * detached do nothing.
   */
  protected void updateActionBar() {
    try {
      ((BaseActivity) getActivity()).updateActionBar();
    } catch (NullPointerException npe) {
      /**
       * Ignore intentionally
       *
       */
    }
  }

  public Module getModule() {
    if (module == null) {
      // Unwrapped once from the "Module_PARCEL_KEY" argument and then cached; getArguments() must
      // be non-null on the first call.
      module = (Module) Parcels.unwrap(getArguments().getParcelable("Module_PARCEL_KEY"));
    }

    return module;
  }

  public void updateRefreshColor(SwipeRefreshLayout refreshLayout) {

    refreshLayout.setColorSchemeResources(R.color.android_violet_dark, R.color.android_red,
        R.color.android_green_dark);

  }

  protected void showSnackBar(String text){

    // rootView is set by subclasses; until it is set, the message is silently dropped.
    if(rootView != null) {
      final Snackbar snackbar = Snackbar
            .make(rootView, text, Snackbar.LENGTH_LONG);

      snackbar.show();
    }
  }


  protected void setTitle(String sectionTitle) {


    // Any failure, including a host that is not a BaseActivity, is swallowed and the title stays
    // unchanged.
    try {
      ((BaseActivity) getActivity()).getActiveActionBar().setTitle(sectionTitle);
    } catch (Exception e) {

    }
  }
}
