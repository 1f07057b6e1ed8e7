/*
 * Holds the field values for creating a conversation and writes them as a GraphQL input object
 * through Apollo's InputFieldWriter. Callers fill a Builder, and its build() checks that the six
 * required reference fields are set before passing everything to the package-private constructor.
 * The object has no setters, but it shares the adminUsers list with the caller. marshaller()
 * returns a writer callback that always emits the required fields and emits each optional one only
 * when its Input wrapper is defined. An optional field that was never set is therefore left out of
 * the request rather than sent as null.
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

public final class CreateConversationInput {
  private final @Nonnull String id;

  private final @Nonnull String accountId;

  private final @Nonnull String name;

  /**
   * Optional fields are wrapped in Input so the marshaller can tell a field that was never set
   * (absent) from one that was set. The accessors below expose only the value, so they return null
   * in both cases.
   */
  private final Input<Boolean> isPublicConversation;

  private final Input<Boolean> participantsCanPost;

  private final Input<String> description;

  private final Input<String> displayPictureUrl;

  private final Input<String> mediaId;

  private final @Nonnull List<String> adminUsers;

  /**
   * Primitive, so it cannot be missing: it is always written, and it is false unless the builder's
   * deleted setter was called with true.
   */
  private final boolean deleted;

  private final @Nonnull String createdDate;

  private final @Nonnull String updatedDate;

  CreateConversationInput(@Nonnull String id, @Nonnull String accountId, @Nonnull String name,
      Input<Boolean> isPublicConversation, Input<Boolean> participantsCanPost,
      Input<String> description, Input<String> displayPictureUrl, Input<String> mediaId,
      @Nonnull List<String> adminUsers, boolean deleted, @Nonnull String createdDate,
      @Nonnull String updatedDate) {
    this.id = id;
    this.accountId = accountId;
    this.name = name;
    this.isPublicConversation = isPublicConversation;
    this.participantsCanPost = participantsCanPost;
    this.description = description;
    this.displayPictureUrl = displayPictureUrl;
    this.mediaId = mediaId;
    // Keeps the caller's list reference, not a copy, so changes made to that list before
    // marshalling show up in the written adminUsers.
    this.adminUsers = adminUsers;
    this.deleted = deleted;
    this.createdDate = createdDate;
    this.updatedDate = updatedDate;
  }

  public @Nonnull String id() {
    return this.id;
  }

  public @Nonnull String accountId() {
    return this.accountId;
  }

  public @Nonnull String name() {
    return this.name;
  }

  public @Nullable Boolean isPublicConversation() {
    return this.isPublicConversation.value;
  }

  public @Nullable Boolean participantsCanPost() {
    return this.participantsCanPost.value;
  }

  public @Nullable String description() {
    return this.description.value;
  }

  public @Nullable String displayPictureUrl() {
    return this.displayPictureUrl.value;
  }

  public @Nullable String mediaId() {
    return this.mediaId.value;
  }

  public @Nonnull List<String> adminUsers() {
    return this.adminUsers;
  }

  public boolean deleted() {
    return this.deleted;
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
   * Each call returns a new callback that reads this object's fields only when marshal runs;
   * nothing is written until Apollo invokes it.
   */
  public InputFieldMarshaller marshaller() {
    return new InputFieldMarshaller() {
      @Override
      public void marshal(InputFieldWriter writer) throws IOException {
        writer.writeString("id", id);
        writer.writeString("accountId", accountId);
        writer.writeString("name", name);
        // Example: if the builder never called isPublicConversation, the field is still
        // Input.absent(), defined is false and the key is omitted. Calling
        // isPublicConversation(null) makes the field defined, so the key is written with a null
        // value.
        if (isPublicConversation.defined) {
          writer.writeBoolean("isPublicConversation", isPublicConversation.value);
        }
        if (participantsCanPost.defined) {
          writer.writeBoolean("participantsCanPost", participantsCanPost.value);
        }
        if (description.defined) {
          writer.writeString("description", description.value);
        }
        if (displayPictureUrl.defined) {
          writer.writeString("displayPictureUrl", displayPictureUrl.value);
        }
        if (mediaId.defined) {
          writer.writeString("mediaId", mediaId.value);
        }
        // Items are written one by one in the list's iteration order; for an empty list the loop
        // adds no items.
        writer.writeList("adminUsers", new InputFieldWriter.ListWriter() {
          @Override
          public void write(InputFieldWriter.ListItemWriter listItemWriter) throws IOException {
            for (final String $item : adminUsers) {
              listItemWriter.writeString($item);
            }
          }
        });
        writer.writeBoolean("deleted", deleted);
        writer.writeString("createdDate", createdDate);
        writer.writeString("updatedDate", updatedDate);
      }
    };
  }

  public static final class Builder {
    private @Nonnull String id;

    private @Nonnull String accountId;

    private @Nonnull String name;

    /**
     * Starting as absent means that an optional setter which is never called keeps its field out
     * of the marshalled output.
     */
    private Input<Boolean> isPublicConversation = Input.absent();

    private Input<Boolean> participantsCanPost = Input.absent();

    private Input<String> description = Input.absent();

    private Input<String> displayPictureUrl = Input.absent();

    private Input<String> mediaId = Input.absent();

    private @Nonnull List<String> adminUsers;

    private boolean deleted;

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

    public Builder name(@Nonnull String name) {
      this.name = name;
      return this;
    }

    public Builder isPublicConversation(@Nullable Boolean isPublicConversation) {
      // fromNullable marks the field defined even for null, which is how a caller sends an
      // explicit null instead of omitting the field.
      this.isPublicConversation = Input.fromNullable(isPublicConversation);
      return this;
    }

    public Builder participantsCanPost(@Nullable Boolean participantsCanPost) {
      this.participantsCanPost = Input.fromNullable(participantsCanPost);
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

    public Builder mediaId(@Nullable String mediaId) {
      this.mediaId = Input.fromNullable(mediaId);
      return this;
    }

    public Builder adminUsers(@Nonnull List<String> adminUsers) {
      this.adminUsers = adminUsers;
      return this;
    }

    public Builder deleted(boolean deleted) {
      this.deleted = deleted;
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
     * Throws NullPointerException with the listed message if any required reference field was
     * never set or was set to null. The optional Input fields and deleted need no check because
     * they start as absent or false.
     */
    public CreateConversationInput build() {
      Utils.checkNotNull(id, "id == null");
      Utils.checkNotNull(accountId, "accountId == null");
      Utils.checkNotNull(name, "name == null");
      Utils.checkNotNull(adminUsers, "adminUsers == null");
      Utils.checkNotNull(createdDate, "createdDate == null");
      Utils.checkNotNull(updatedDate, "updatedDate == null");
      return new CreateConversationInput(id, accountId, name, isPublicConversation, participantsCanPost, description, displayPictureUrl, mediaId, adminUsers, deleted, createdDate, updatedDate);
    }
  }
}
