/*
 * Custom view showing an icon, title, subtitle and retry button from gs_flash_message_view, faded
 * in by present and out by hide. It starts fully transparent after inflation, so nothing shows
 * until present runs. The hideButtonIcon flag records whether the retry icon should stay hidden
 * when a click listener is attached later.
 */
package com.albelix.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Handler;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albelix.factorgym.R;

public class FlashMessage extends RelativeLayout {
  private ImageView icon;
  private TextView title;
  private TextView subTitle;
  private LinearLayout reTry;

  private ImageView reTryIcon;
  private TextView reTryText;
  private OnClickRefreshListener onClickRefreshListener;
  /**
   * Only setOnButtonClickListener reads this. hideButtonIcon hides the icon at once, while
   * showButtonIcon only clears the flag and leaves the icon hidden until a listener is set.
   */
  private boolean hideButtonIcon = false;

  public FlashMessage(Context context) {
    super(context);
    init();
  }

  public FlashMessage(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public FlashMessage(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  public void setTitleText(String titleText) {
    title.setText(titleText);
    title.setVisibility(VISIBLE);
  }

  public void removeSubTitle(){
    subTitle.setText(null);
    subTitle.setVisibility(GONE);
  }

  public void setSubTitleText(String subTitleText) {
    subTitle.setText(subTitleText);
    subTitle.setVisibility(VISIBLE);
  }

  public void setSubTitleText(Spanned subTitleText) {
    subTitle.setText(subTitleText);
    subTitle.setVisibility(VISIBLE);
  }

  public void setButtonIcon(int icon){
      reTryIcon.setImageResource(icon);
  }

  public void setIcon(int imageResource) {
    icon.setImageResource(imageResource);
    icon.setVisibility(VISIBLE);
  }

  public void hideButtonIcon(){
    hideButtonIcon = true;
    reTryIcon.setVisibility(GONE);
  }

  public void hideIcon(){
    icon.setVisibility(GONE);
  }

  public void showButtonIcon(){
      hideButtonIcon = false;
  }

  public void setReTryButtonText(String reTryText) {
    this.reTryText.setText(reTryText);
    showRetryButton();
  }

  /**
   * Same effect as setReTryButtonText: both set the label and make the button visible.
   */
  public void setButtonText(String reTryText) {
    this.reTryText.setText(reTryText);
    reTry.setVisibility(View.VISIBLE);
  }

  /**
   * INVISIBLE rather than GONE keeps the button's space in the layout, so the rest of the message
   * does not shift.
   */
  public void hideButton(){
    reTryText.setText("");
    reTry.setVisibility(View.INVISIBLE);
  }

  public void showRetryButton(){
    reTry.setVisibility(View.VISIBLE);
  }


  private void init() {
    this.setAlpha(0f);
    inflate(getContext(), R.layout.gs_flash_message_view, this);
    title = (TextView) findViewById(androidx.media.R.id.title);
    subTitle = (TextView) findViewById(R.id.sub_title);
    icon = (ImageView) findViewById(androidx.media.R.id.icon);
    reTry = (LinearLayout) findViewById(R.id.re_try);
    reTryIcon = (ImageView) findViewById(R.id.re_try_icon);
    reTryText = (TextView) findViewById(R.id.re_try_text);
    // The refresh icon is the default; setButtonIcon can replace it.
    reTryIcon.setImageResource(R.drawable.ic_refresh_white_18dp);
  }

  public void setOnButtonClickListener(OnClickRefreshListener action) {
    onClickRefreshListener = action;
    // Reveals the retry icon only if hideButtonIcon has not been called since the last
    // showButtonIcon.
    if(hideButtonIcon == false){
      reTryIcon.setVisibility(VISIBLE);
    }

    this.reTry.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Handler mHandler = new Handler();
        // The listener runs 500 ms after the tap, on the looper of the thread that handled the
        // click. Setting a new listener replaces the one called here.
        mHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            onClickRefreshListener.onClicked(FlashMessage.this);
          }
        }, 500);

      }
    });
  }

  /**
   * Cancelling first stops a half-finished fade-out from competing with the fade-in, and the null
   * listener keeps hide's end callback, which sets INVISIBLE, from firing at the end of this fade.
   */
  public void present() {
    this.clearAnimation();
    this.animate().cancel();
    this.setAlpha(0);
    setVisibility(View.VISIBLE);
    this.animate()
        .alpha(1f)
        .setDuration(500)
        .setListener(null);
  }

  public void hide(boolean animated) {
    // A view that is already invisible or gone is left alone, so repeated hides do nothing.
    if (getVisibility() != View.VISIBLE) {
      return;
    }
    if (animated) {
      this.animate()
          .alpha(0f)
          .setDuration(500)
          .setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              // INVISIBLE is set only once the 500 ms fade ends, so the view keeps its layout
              // space during and after hiding.
              setVisibility(View.INVISIBLE);
            }
          });
    } else {
      try {
        this.setAlpha(0f);
        setVisibility(View.INVISIBLE);
      } catch (NullPointerException npe) {
       //TODO: check why there is an NPE
      }

    }
  }

  /**
   * Receives the tapped view, so one listener can serve several messages.
   */
  public interface OnClickRefreshListener {
    public void onClicked(FlashMessage flashMessage);
  }


}
