/*
 * Builds a live stream's chat panel inside a given LinearLayout. The panel holds a comment list
 * stacked from the bottom, plus an input row with a text box and one button per reaction. On
 * construction it fetches the stream's earlier comments over the network and subscribes to new
 * comments and to reaction counts. AppSync callbacks arrive off the UI thread, so every change to
 * the comments list and to the views is posted through runOnUiThread. A comment sent from here is
 * shown at once under a random ackId; the server's echo with the same ackId then replaces it. The
 * owner cancels both subscriptions with unSubscribeComment and unSubscribeReaction.
 */
package com.albelix.videoPlayer;

import android.graphics.Color;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.amplify.generated.graphql.AddItemCommentMutation;
import com.amazonaws.amplify.generated.graphql.DidAddItemCommentSubscription;
import com.amazonaws.amplify.generated.graphql.DidReactionUpdatedSubscription;
import com.amazonaws.amplify.generated.graphql.ListAllItemCommentsQuery;
import com.amazonaws.amplify.generated.graphql.UpdateReactionCountMutation;
import com.amazonaws.mobileconnectors.appsync.AWSAppSyncClient;
import com.amazonaws.mobileconnectors.appsync.AppSyncSubscriptionCall;
import com.amazonaws.mobileconnectors.appsync.fetcher.AppSyncResponseFetchers;
import com.apollographql.apollo.GraphQLCall;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;
import com.albelix.config.Config;
import com.albelix.modal.AppUser;
import com.albelix.utils.AppSyncClientFactory;

import java.util.ArrayList;
import java.util.UUID;

import javax.annotation.Nonnull;

import type.ItemCommentInput;
import type.StreamReactionUpdateCountInput;

/**
 * The chat panel of a live stream, built inside the player's comment view: the stream's comments
 * and the new ones as they arrive, a box to write one, and a button for each reaction with its count.
 */
public class CommentStream {

    public boolean isFullScreen;
    public EditText editText;

    private final String streamId;
    private final VideoPlayerActivity activity;
    /**
     * The caller's list: counts are updated in place by the reaction subscription, and the button
     * labels are drawn from it.
     */
    private final ArrayList<StreamReaction> reactions;
    private final ArrayList<Button> reactionButtons = new ArrayList<>();
    /**
     * The list object handed to CommentsAdapter. This class edits it and then notifies or rebinds
     * the adapter.
     */
    private final ArrayList<Comment> comments = new ArrayList<>();
    private final CommentsAdapter adapter;
    private final RecyclerView listView;
    private final AWSAppSyncClient client;
    private AppSyncSubscriptionCall<DidAddItemCommentSubscription.Data> commentWatcher;
    private AppSyncSubscriptionCall<DidReactionUpdatedSubscription.Data> reactionWatcher;

    public CommentStream(LinearLayout commentView, String streamId, VideoPlayerActivity activity, ArrayList<StreamReaction> reactions, boolean isFullScreen) {
        this.streamId = streamId;
        this.activity = activity;
        this.reactions = reactions;
        this.isFullScreen = isFullScreen;
        this.client = AppSyncClientFactory.getInstance(activity);

        // Clears the container first, so building a new panel into the same view replaces the old
        // one instead of stacking below it.
        commentView.removeAllViews();
        commentView.setOrientation(LinearLayout.VERTICAL);
        listView = new RecyclerView(activity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        // Rows stack from the bottom, so the newest comment sits just above the input row and a
        // short list hugs it.
        layoutManager.setStackFromEnd(true);
        listView.setLayoutManager(layoutManager);
        adapter = new CommentsAdapter(activity, comments, isFullScreen);
        listView.setAdapter(adapter);
        // Weight 1 lets the list take whatever height the input row leaves.
        commentView.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout inputRow = new LinearLayout(activity);
        editText = new EditText(activity);
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        // The listener ignores actionId and the key event, so any editor action, Enter included,
        // sends; returning true consumes it.
        editText.setOnEditorActionListener((view, actionId, event) -> {
            sendComment();
            return true;
        });
        inputRow.addView(editText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        // One button per reaction, in the same order, which showReactionCounts relies on when it
        // pairs them by index.
        for (StreamReaction reaction : reactions) {
            Button button = new Button(activity);
            button.setOnClickListener(view -> sendReaction(reaction));
            reactionButtons.add(button);
            inputRow.addView(button);
        }
        commentView.addView(inputRow);
        // Runs only after every view exists, because it colours the text box and buttons, writes
        // the first counts and binds the list.
        setTheme(isFullScreen);

        // Loading and subscribing start together, so a live comment can arrive before the history;
        // loadComments resolves that overlap by ackId.
        loadComments();
        subscribeComment();
        // With no reactions offered, no reaction subscription is opened and reactionWatcher stays
        // null.
        if (!reactions.isEmpty()) {
            subscribeReaction();
        }
    }

    private void loadComments() {
        // NETWORK_ONLY skips the client's cache, so the history is always fetched fresh.
        client.query(ListAllItemCommentsQuery.builder().itemId(streamId).build())
                .responseFetcher(AppSyncResponseFetchers.NETWORK_ONLY)
                .enqueue(new GraphQLCall.Callback<ListAllItemCommentsQuery.Data>() {
                    @Override
                    public void onResponse(@Nonnull Response<ListAllItemCommentsQuery.Data> response) {
                        if (response.data() == null || response.data().listAllItemComments() == null) {
                            return;
                        }
                        // Comment objects are built on the callback's thread. Only the list change
                        // is posted to the UI thread, since comments is also changed there.
                        ArrayList<Comment> loaded = new ArrayList<>();
                        for (ListAllItemCommentsQuery.ListAllItemComment item : response.data().listAllItemComments()) {
                            loaded.add(new Comment(item));
                        }
                        activity.runOnUiThread(() -> {
                            // Walks loaded from the end, so remove(i) never shifts an entry not
                            // yet checked. A loaded comment whose ackId matches one already shown
                            // is dropped. Example: shown [X, ack a] and loaded [A, no ack; B, ack
                            // a] end as [A, X].
                            for (int i = loaded.size() - 1; i >= 0; i--) {
                                for (Comment shown : comments) {
                                    if (loaded.get(i).ackId != null && loaded.get(i).ackId.equals(shown.ackId)) {
                                        loaded.remove(i);
                                        break;
                                    }
                                }
                            }
                            // History goes in front of anything already shown; then the whole list
                            // is rebound and scrolled to the end.
                            comments.addAll(0, loaded);
                            resetTable();
                        });
                    }

                    @Override
                    public void onFailure(@Nonnull ApolloException e) {
                        Log.e("CommentStream", "comments not loaded", e);
                    }
                });
    }

    private void subscribeComment() {
        // The call is kept so that unSubscribeComment can cancel it.
        commentWatcher = client.subscribe(DidAddItemCommentSubscription.builder().itemId(streamId).build());
        commentWatcher.execute(new AppSyncSubscriptionCall.Callback<DidAddItemCommentSubscription.Data>() {
            @Override
            public void onResponse(@Nonnull Response<DidAddItemCommentSubscription.Data> response) {
                if (response.data() == null || response.data().didAddItemComment() == null) {
                    return;
                }
                Comment comment = new Comment(response.data().didAddItemComment());
                activity.runOnUiThread(() -> addComment(comment));
            }

            @Override
            public void onFailure(@Nonnull ApolloException e) {
                Log.e("CommentStream", "comment subscription failed", e);
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    private void subscribeReaction() {
        reactionWatcher = client.subscribe(DidReactionUpdatedSubscription.builder().itemId(streamId).build());
        reactionWatcher.execute(new AppSyncSubscriptionCall.Callback<DidReactionUpdatedSubscription.Data>() {
            @Override
            public void onResponse(@Nonnull Response<DidReactionUpdatedSubscription.Data> response) {
                if (response.data() == null || response.data().didReactionUpdated() == null) {
                    return;
                }
                DidReactionUpdatedSubscription.DidReactionUpdated update = response.data().didReactionUpdated();
                activity.runOnUiThread(() -> {
                    for (StreamReaction reaction : reactions) {
                        // Only the reaction with the same key takes the new count, and a null
                        // count leaves it as it was. Afterwards every label is redrawn.
                        if (reaction.key != null && reaction.key.equals(update.key()) && update.count() != null) {
                            reaction.count = update.count();
                        }
                    }
                    showReactionCounts();
                });
            }

            @Override
            public void onFailure(@Nonnull ApolloException e) {
                Log.e("CommentStream", "reaction subscription failed", e);
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    /** Shows a comment; the server's copy of one that this device sent takes its place. */
    private void addComment(Comment comment) {
        // A match on ackId replaces the local copy at its current position. A null ackId never
        // matches, so such a comment is always appended.
        for (int i = 0; i < comments.size(); i++) {
            if (comment.ackId != null && comment.ackId.equals(comments.get(i).ackId)) {
                comments.set(i, comment);
                adapter.notifyItemChanged(i);
                return;
            }
        }
        adapter.add(comment);
        listView.scrollToPosition(comments.size() - 1);
    }

    private void sendComment() {
        String text = editText.getText().toString().trim();
        AppUser user = AppUser.getMFUserForCurrentAccount();
        // Blank text, or no user for the current account, does nothing and leaves the text in the
        // box.
        if (text.isEmpty() || user == null) {
            return;
        }
        // The comment is shown before the server answers. Its random ackId lets the copy echoed
        // through the subscription replace it in addComment.
        editText.setText("");
        Comment comment = new Comment(text);
        comment.ackId = UUID.randomUUID().toString();
        comment.userId = user.getMemberId();
        addComment(comment);

        ItemCommentInput input = ItemCommentInput.builder()
                .itemId(streamId)
                .itemType("STREAM")
                .accountId(Config.getCurrentAccountId())
                .content(text)
                .userId(comment.userId)
                .ackId(comment.ackId)
                .build();
        client.mutate(AddItemCommentMutation.builder().input(input).build())
                .enqueue(new GraphQLCall.Callback<AddItemCommentMutation.Data>() {
                    @Override
                    public void onResponse(@Nonnull Response<AddItemCommentMutation.Data> response) {
                    }

                    @Override
                    public void onFailure(@Nonnull ApolloException e) {
                        // On failure the local comment stays in the list, marked neither sending
                        // nor sent, and every row is redrawn.
                        activity.runOnUiThread(() -> {
                            comment.sending = false;
                            comment.sent = false;
                            adapter.notifyDataSetChanged();
                        });
                    }
                });
    }

    private void sendReaction(StreamReaction reaction) {
        AppUser user = AppUser.getMFUserForCurrentAccount();
        // Without a user nothing is sent. The local count is left alone: counts change only when
        // the reaction subscription reports them. Each tap gets its own ackId.
        if (user == null) {
            return;
        }
        StreamReactionUpdateCountInput input = StreamReactionUpdateCountInput.builder()
                .itemId(streamId)
                .key(reaction.key)
                .userId(user.getMemberId())
                .ackId(UUID.randomUUID().toString())
                .build();
        client.mutate(UpdateReactionCountMutation.builder().input(input).build())
                .enqueue(new GraphQLCall.Callback<UpdateReactionCountMutation.Data>() {
                    @Override
                    public void onResponse(@Nonnull Response<UpdateReactionCountMutation.Data> response) {
                    }

                    @Override
                    public void onFailure(@Nonnull ApolloException e) {
                        Log.e("CommentStream", "reaction not sent", e);
                    }
                });
    }

    private void showReactionCounts() {
        for (int i = 0; i < reactions.size(); i++) {
            // A label is the key, a space and the count; for example, key like with count 3 reads
            // like 3.
            reactionButtons.get(i).setText(reactions.get(i).key + " " + reactions.get(i).count);
        }
    }

    public void unSubscribeComment() {
        if (commentWatcher != null) {
            // Nulling the field makes a second call do nothing; unSubscribeReaction works the same
            // way.
            commentWatcher.cancel();
            commentWatcher = null;
        }
    }

    public void unSubscribeReaction() {
        if (reactionWatcher != null) {
            reactionWatcher.cancel();
            reactionWatcher = null;
        }
    }

    /** Binds the list again, so that its rows take the current full-screen look. */
    public void resetTable() {
        // Setting the adapter again drops the existing row views, so every row is rebuilt with the
        // current isFullscreen flag.
        adapter.isFullscreen = isFullScreen;
        listView.setAdapter(adapter);
        if (!comments.isEmpty()) {
            listView.scrollToPosition(comments.size() - 1);
        }
    }

    /** Light text over the video in full screen, dark text below it otherwise. */
    public void setTheme(boolean isFullScreen) {
        // Also called from the constructor. It stores the flag that resetTable then copies to the
        // adapter.
        this.isFullScreen = isFullScreen;
        int textColor = isFullScreen ? Color.WHITE : Color.BLACK;
        editText.setTextColor(textColor);
        for (Button button : reactionButtons) {
            button.setTextColor(textColor);
        }
        showReactionCounts();
        resetTable();
    }
}
