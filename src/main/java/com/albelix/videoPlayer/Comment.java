/*
 * Models one comment for the video player's comment stream, built from either a live subscription
 * event, a listed query result or text the local user just typed. The two server constructors copy
 * content, id fields and author, parse the ISO-8601 creation time when present, and replace the
 * author name with a localized self label when the comment's user matches the current user. The
 * text-only constructor builds a pending local comment. getMessageTimeToDisplay turns the stored
 * time into relative text for display.
 */
package com.albelix.videoPlayer;

import com.amazonaws.amplify.generated.graphql.DidAddItemCommentSubscription;
import com.amazonaws.amplify.generated.graphql.ListAllItemCommentsQuery;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;
import com.albelix.utils.DateUtils;
import com.albelix.utils.TimeAgo;

import java.util.Date;

public class Comment {
    public String text;
    public Date time;
    public String id;
    public String ackId;
    public boolean sent = true;
    public boolean sending = false;
    public String userId;
    public String userName;

    /**
     * userId must be non-null, since equalsIgnoreCase is called on it; a match against the current
     * user's mf user id swaps the name for the self label.
     */
    public Comment(DidAddItemCommentSubscription.DidAddItemComment comment){
        this.text = comment.content();
        if (comment.createdTime() != null) {
            this.time = DateUtils.getDateFromISO8601_SSS_String(comment.createdTime());
        }
        this.id=comment.id();
        this.userId=comment.userId();

        this.ackId=comment.ackId();
        this.userName = comment.name();

            AppUser user = Config.getInstance().getCurrentUser();
            if (userId.equalsIgnoreCase(user.getMfUserId())) {
                this.userName = App.instance().getString(R.string.COMMENT_STREAM_SELF_USERNAME);
            }

            this.userId = comment.userId();

    }

    /**
     * Leaves id unset; the self check here compares against the current user's member id rather
     * than the mf user id.
     */
    public Comment(ListAllItemCommentsQuery.ListAllItemComment comment){
        this.text = comment.content();
        if (comment.createdTime() != null) {
            this.time = DateUtils.getDateFromISO8601_SSS_String(comment.createdTime());
        }
        this.userId=comment.userId();
        this.ackId=comment.ackId();
        this.userName = comment.name();

            AppUser user = Config.getInstance().getCurrentUser();
            if (userId.equalsIgnoreCase(user.getMemberId())) {
                this.userName = App.instance().getString(R.string.COMMENT_STREAM_SELF_USERNAME);
            }

            this.userId = comment.userId();

    }

    /**
     * A locally typed comment gets no id, ackId or userId, a timestamp of now, the self label as
     * author, and sending set to true.
     */
    public Comment(String text) {
        this.text = text;
        this.time = new Date();
        this.userName = App.instance().getString(R.string.COMMENT_STREAM_SELF_USERNAME);
        this.sending = true;
    }

    public String getText() {
        return text;
    }

    /**
     * Returns null when no creation time was parsed, so the date view shows nothing for such
     * comments.
     */
    public String getMessageTimeToDisplay() {
        if (this.time != null) {
            return TimeAgo.getTimeAgo(this.time);
        }
        return null;
    }
}
