/*
 * Describes a conversation record as a GraphQL input object: ids, flags, name, admins, status,
 * optional inbox and participant data, and timestamps. The values are filled through a Builder and
 * serialized by marshaller(). build() rejects a null in any of the seven required reference
 * fields, while the two boolean flags are primitives, so they are always present and default to
 * false. Optional values are kept in Input wrappers and written only when their setter was called.
 * Nested ConversationUserInput values, single or in the users list, are serialized by delegating
 * to their own marshallers, which nests one writer inside another.
 */
package type;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class PrivateConversationInput {
  private final @Nonnull String id;

  private final @Nonnull String accountId;

  private final Input<Boolean> deleted;

  private final Input<String> mediaId;

  /**
   * A primitive boolean with no Input wrapper cannot be null or absent, so it is written on every
   * marshal.
   */
  private final boolean isPublicConversation;

  private final boolean participantsCanPost;

  private final @Nonnull String name;

  private final Input<String> description;

  private final Input<String> displayPictureUrl;

  /**
   * Holds the list reference passed to the builder without copying it, so later changes to that
   * list show up in adminUsers() and in what marshal writes.
   */
  private final @Nonnull List<String> adminUsers;

  private final @Nonnull String status;

  private final Input<String> inboxId;

  /**
   * Three states matter here. Absent omits the key, defined with a null list writes users: null,
   * and a defined list writes each element as a nested object.
   */
  private final Input<List<ConversationUserInput>> users;

  private final Input<Boolean> read;

  private final Input<ConversationUserInput> assignee;

  private final Input<String> lastMessageAt;

  private final Input<String> lastMessageText;

  private final Input<ConversationUserInput> lastClosedBy;

  private final @Nonnull String createdDate;

  private final @Nonnull String updatedDate;

  PrivateConversationInput(@Nonnull String id, @Nonnull String accountId, Input<Boolean> deleted,
      Input<String> mediaId, boolean isPublicConversation, boolean participantsCanPost,
      @Nonnull String name, Input<String> description, Input<String> displayPictureUrl,
      @Nonnull List<String> adminUsers, @Nonnull String status, Input<String> inboxId,
      Input<List<ConversationUserInput>> users, Input<Boolean> read,
      Input<ConversationUserInput> assignee, Input<String> lastMessageAt,
      Input<String> lastMessageText, Input<ConversationUserInput> lastClosedBy,
      @Nonnull String createdDate, @Nonnull String updatedDate) {
    this.id = id;
    this.accountId = accountId;
    this.deleted = deleted;
    this.mediaId = mediaId;
    this.isPublicConversation = isPublicConversation;
    this.participantsCanPost = participantsCanPost;
    this.name = name;
    this.description = description;
    this.displayPictureUrl = displayPictureUrl;
    this.adminUsers = adminUsers;
    this.status = status;
    this.inboxId = inboxId;
    this.users = users;
    this.read = read;
    this.assignee = assignee;
    this.lastMessageAt = lastMessageAt;
    this.lastMessageText = lastMessageText;
    this.lastClosedBy = lastClosedBy;
    this.createdDate = createdDate;
    this.updatedDate = updatedDate;
  }

  public @Nonnull String id() {
    return this.id;
  }

  public @Nonnull String accountId() {
    return this.accountId;
  }

  public @Nullable Boolean deleted() {
    return this.deleted.value;
  }

  public @Nullable String mediaId() {
    return this.mediaId.value;
  }

  public boolean isPublicConversation() {
    return this.isPublicConversation;
  }

  public boolean participantsCanPost() {
    return this.participantsCanPost;
  }

  public @Nonnull String name() {
    return this.name;
  }

  public @Nullable String description() {
    return this.description.value;
  }

  public @Nullable String displayPictureUrl() {
    return this.displayPictureUrl.value;
  }

  public @Nonnull List<String> adminUsers() {
    return this.adminUsers;
  }

  public @Nonnull String status() {
    return this.status;
  }

  public @Nullable String inboxId() {
    return this.inboxId.value;
  }

  public @Nullable List<ConversationUserInput> users() {
    return this.users.value;
  }

  public @Nullable Boolean read() {
    return this.read.value;
  }

  public @Nullable ConversationUserInput assignee() {
    return this.assignee.value;
  }

  public @Nullable String lastMessageAt() {
    return this.lastMessageAt.value;
  }

  public @Nullable String lastMessageText() {
    return this.lastMessageText.value;
  }

  public @Nullable ConversationUserInput lastClosedBy() {
    return this.lastClosedBy.value;
  }

  public @Nonnull String createdDate() {
    return this.createdDate;
  }

  public @Nonnull String updatedDate() {
    return this.updatedDate;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Keys are written in declaration order, with required and optional fields interleaved. The
   * marshaller reads the final fields at call time, so it can be reused.
   */
  public InputFieldMarshaller marshaller() {
    return new InputFieldMarshaller() {
      @Override
      public void marshal(InputFieldWriter writer) throws IOException {
        writer.writeString("id", id);
        writer.writeString("accountId", accountId);
        // deleted.value may be null when deleted(null) was called; that null is then passed on to
        // writeBoolean.
        if (deleted.defined) {
          writer.writeBoolean("deleted", deleted.value);
        }
        if (mediaId.defined) {
          writer.writeString("mediaId", mediaId.value);
        }
        // Both flags are written every time, and a builder that never set them sends false.
        writer.writeBoolean("isPublicConversation", isPublicConversation);
        writer.writeBoolean("participantsCanPost", participantsCanPost);
        writer.writeString("name", name);
        if (description.defined) {
          writer.writeString("description", description.value);
        }
        if (displayPictureUrl.defined) {
          writer.writeString("displayPictureUrl", displayPictureUrl.value);
        }
        // The list body is a callback: writeList invokes write() with an item writer, which then
        // emits each admin id in list order. An empty list produces no items.
        writer.writeList("adminUsers", new InputFieldWriter.ListWriter() {
          @Override
          public void write(InputFieldWriter.ListItemWriter listItemWriter) throws IOException {
            for (String $item : adminUsers) {
              listItemWriter.writeString($item);
            }
          }
        });
        writer.writeString("status", status);
        if (inboxId.defined) {
          writer.writeString("inboxId", inboxId.value);
        }
        if (users.defined) {
          // A null list cannot be iterated, so a users field that is defined but null is passed to
          // writeList as a null ListWriter instead of a callback.
          writer.writeList("users", users.value != null ? new InputFieldWriter.ListWriter() {
            @Override
            public void write(InputFieldWriter.ListItemWriter listItemWriter) throws IOException {
              for (ConversationUserInput $item : users.value) {
                // Each element is serialized by its own marshaller as a nested object. Elements
                // must be non-null, since marshaller() is called on each one.
                listItemWriter.writeObject($item.marshaller());
              }
            }
          } : null);
        }
        if (read.defined) {
          writer.writeBoolean("read", read.value);
        }
        if (assignee.defined) {
          // This uses the same null guard as users: an assignee defined as null is written as a
          // null object rather than dereferenced.
          writer.writeObject("assignee", assignee.value != null ? assignee.value.marshaller() : null);
        }
        if (lastMessageAt.defined) {
          writer.writeString("lastMessageAt", lastMessageAt.value);
        }
        if (lastMessageText.defined) {
          writer.writeString("lastMessageText", lastMessageText.value);
        }
        if (lastClosedBy.defined) {
          // lastClosedBy follows the assignee pattern: the nested marshaller is used only when a
          // value is present.
          writer.writeObject("lastClosedBy", lastClosedBy.value != null ? lastClosedBy.value.marshaller() : null);
        }
        // The timestamps are written as plain strings, and no format is checked here.
        writer.writeString("createdDate", createdDate);
        writer.writeString("updatedDate", updatedDate);
      }
    };
  }

  public static final class Builder {
    private @Nonnull String id;

    private @Nonnull String accountId;

    /**
     * Every Input field starts absent, so an optional setter that is never called leaves its key
     * out of the marshalled object.
     */
    private Input<Boolean> deleted = Input.absent();

    private Input<String> mediaId = Input.absent();

    /**
     * Defaults to false until isPublicConversation(boolean) is called; build() cannot detect that
     * the call was skipped.
     */
    private boolean isPublicConversation;

    private boolean participantsCanPost;

    private @Nonnull String name;

    private Input<String> description = Input.absent();

    private Input<String> displayPictureUrl = Input.absent();

    /**
     * Required and unset at first. build() fails with "adminUsers == null" if it is still null,
     * but an empty list passes.
     */
    private @Nonnull List<String> adminUsers;

    private @Nonnull String status;

    private Input<String> inboxId = Input.absent();

    private Input<List<ConversationUserInput>> users = Input.absent();

    private Input<Boolean> read = Input.absent();

    private Input<ConversationUserInput> assignee = Input.absent();

    private Input<String> lastMessageAt = Input.absent();

    private Input<String> lastMessageText = Input.absent();

    private Input<ConversationUserInput> lastClosedBy = Input.absent();

    private @Nonnull String createdDate;

    private @Nonnull String updatedDate;

    Builder() {
    }

    public Builder id(@Nonnull String id) {
      this.id = id;
      return this;
    }

    public Builder accountId(@Nonnull String accountId) {
      this.accountId = accountId;
      return this;
    }

    /**
     * Wraps the argument with Input.fromNullable, so deleted(null) is still defined and differs
     * from never calling this setter.
     */
    public Builder deleted(@Nullable Boolean deleted) {
      this.deleted = Input.fromNullable(deleted);
      return this;
    }

    public Builder mediaId(@Nullable String mediaId) {
      this.mediaId = Input.fromNullable(mediaId);
      return this;
    }

    public Builder isPublicConversation(boolean isPublicConversation) {
      this.isPublicConversation = isPublicConversation;
      return this;
    }

    public Builder participantsCanPost(boolean participantsCanPost) {
      this.participantsCanPost = participantsCanPost;
      return this;
    }

    public Builder name(@Nonnull String name) {
      this.name = name;
      return this;
    }

    public Builder description(@Nullable String description) {
      this.description = Input.fromNullable(description);
      return this;
    }

    public Builder displayPictureUrl(@Nullable String displayPictureUrl) {
      this.displayPictureUrl = Input.fromNullable(displayPictureUrl);
      return this;
    }

    /**
     * Stores the given list itself, so the builder and the built object share it.
     */
    public Builder adminUsers(@Nonnull List<String> adminUsers) {
      this.adminUsers = adminUsers;
      return this;
    }

    public Builder status(@Nonnull String status) {
      this.status = status;
      return this;
    }

    public Builder inboxId(@Nullable String inboxId) {
      this.inboxId = Input.fromNullable(inboxId);
      return this;
    }

    /**
     * Passing null marks users as defined with no value, which marshal writes as an explicit null
     * list.
     */
    public Builder users(@Nullable List<ConversationUserInput> users) {
      this.users = Input.fromNullable(users);
      return this;
    }

    public Builder read(@Nullable Boolean read) {
      this.read = Input.fromNullable(read);
      return this;
    }

    public Builder assignee(@Nullable ConversationUserInput assignee) {
      this.assignee = Input.fromNullable(assignee);
      return this;
    }

    public Builder lastMessageAt(@Nullable String lastMessageAt) {
      this.lastMessageAt = Input.fromNullable(lastMessageAt);
      return this;
    }

    public Builder lastMessageText(@Nullable String lastMessageText) {
      this.lastMessageText = Input.fromNullable(lastMessageText);
      return this;
    }

    public Builder lastClosedBy(@Nullable ConversationUserInput lastClosedBy) {
      this.lastClosedBy = Input.fromNullable(lastClosedBy);
      return this;
    }

    public Builder createdDate(@Nonnull String createdDate) {
      this.createdDate = createdDate;
      return this;
    }

    public Builder updatedDate(@Nonnull String updatedDate) {
      this.updatedDate = updatedDate;
      return this;
    }

    /**
     * Required fields are checked in declaration order, so the first missing one names the
     * exception. For example, with id and name both unset the message is "id == null". Optional
     * and primitive fields are passed through unchecked.
     */
    public PrivateConversationInput build() {
      Utils.checkNotNull(id, "id == null");
      Utils.checkNotNull(accountId, "accountId == null");
      Utils.checkNotNull(name, "name == null");
      Utils.checkNotNull(adminUsers, "adminUsers == null");
      Utils.checkNotNull(status, "status == null");
      Utils.checkNotNull(createdDate, "createdDate == null");
      Utils.checkNotNull(updatedDate, "updatedDate == null");
      return new PrivateConversationInput(id, accountId, deleted, mediaId, isPublicConversation, participantsCanPost, name, description, displayPictureUrl, adminUsers, status, inboxId, users, read, assignee, lastMessageAt, lastMessageText, lastClosedBy, createdDate, updatedDate);
    }
  }
}
