/*
 * Full-screen, zoomable viewer for a message image whose URL and ids arrive as intent extras. The
 * image is loaded with Glide into a PhotoView. The share button has Glide fetch the image as a
 * file, then offers it to other apps through a chooser and logs a share event tagged with the
 * conversation and message ids when they were supplied.
 */
package com.albelix.personalComm;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.chrisbanes.photoview.PhotoView;
import com.albelix.factorgym.R;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.KinesisEventLog;

import java.io.File;

public class ImagePreviewActivity extends BaseActivity {
    /**
     * onCreate reads all three extras without a null check, so the intent must carry extras. The
     * URL is used for display and sharing; the two ids only tag logged events and may be absent.
     */
    public static final String PARCEL_IMAGE_URL = "mf_message_IMAGE_URL";
    public static final String PARCEL_IMAGE_CONVERSATION_ID = "mf_message_IMAGE_CONVERSATION_ID";
    public static final String PARCEL_IMAGE_MESSAGE_ID = "mf_message_IMAGE_MESSAGE_ID";

    PhotoView imgView;
    ImageButton closeBtn, shareBtn;
    String  conversationId, messageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mf_image_preview_activity);
        imgView = findViewById(R.id.msg_img_view);
        closeBtn = findViewById(R.id.msg_img_view_close_button);
        shareBtn = findViewById(R.id.msg_img_view_share_button);
        Intent intent = getIntent();
        final String url = intent.getExtras().getString(PARCEL_IMAGE_URL);
        conversationId = intent.getExtras().getString(PARCEL_IMAGE_CONVERSATION_ID);
        messageId = intent.getExtras().getString(PARCEL_IMAGE_MESSAGE_ID);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Receiving apps read a shared image from a content address: share the downloaded file through the app's FileProvider
                Glide.with(ImagePreviewActivity.this).asFile().load(url).into(new CustomTarget<File>() {
                    @Override
                    public void onResourceReady(@NonNull File image, @Nullable Transition<? super File> transition) {
                        // The authority is the package name plus ".fileprovider" and must match a
                        // FileProvider declared for the app, or getUriForFile throws
                        // IllegalArgumentException.
                        shareImage(FileProvider.getUriForFile(ImagePreviewActivity.this, getPackageName() + ".fileprovider", image));
                        // Logged once the chooser is opened, before and whether or not the user
                        // picks a target.
                        sendShareImageEvent();
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
            }
        });
        Uri uri = Uri.parse(url);
                // Glide.with throws for an activity that is already destroyed, so the display load
                // is skipped when the activity is finishing.
                if(!isFinishing() && !isDestroyed()){
                    Glide.with(this)
                            .load(uri)
                            .into(imgView);
                }

    }

    private void shareImage(Uri uri){
        Intent share = new Intent(Intent.ACTION_SEND);
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        share.setType("image/*");
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(share, "Share Image"));
    }

    public void sendShareImageEvent(){
        KinesisEventLog myEvent = getEventLogger();
        myEvent.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.PC_MESSAGE_IMAGE_SHARE.getValue());
        // The chooser does not report which app was picked, so sharedChannel is sent as null.
        myEvent.addHeaderParam("sharedChannel", null);
        myEvent.save();
        myEvent.submit();
    }

    @Override
    public KinesisEventLog getEventLogger() {
        KinesisEventLog myEvent = super.getEventLogger();
        if(this.conversationId != null) {
            myEvent.addBodyParam("conversationId",this.conversationId);
        }
        if(this.messageId != null) {
            myEvent.addBodyParam("messageId", this.messageId);
        }
        return  myEvent;
    }
}
