/*
 * Carries an update to a conversation: two required identifiers (account id and conversation id)
 * plus an optional name, visibility, posting permission, description, picture, media id, admin
 * list and deleted flag. A Builder gathers the values, build rejects a missing account id or id,
 * and marshaller writes the result through Apollo's InputFieldWriter. Optional fields are held in
 * Input wrappers, so only those a caller set are written and the rest are left out of the request.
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

public final class UpdateConversationInput {
  @Nonnull
  private final String accountId;

  @Nonnull
  private final String id;

  /**
   * Optional fields from here on. Each getter below returns the wrapped value, which is null both
   * when the field is unset and when it was set to null.
   */
  private final Input<String> name;

  private final Input<Boolean> isPublicConversation;

  private final Input<Boolean> participantsCanPost;

  private final Input<String> description;

  private final Input<String> displayPictureUrl;

  private final Input<String> mediaId;

  private final Input<List<String>> adminUsers;

  private final Input<Boolean> deleted;

  /**
   * Package-private; built through Builder.build, which has already checked accountId and id.
   */
  UpdateConversationInput(@Nonnull String accountId, @Nonnull String id, Input<String> name,
      Input<Boolean> isPublicConversation, Input<Boolean> participantsCanPost,
      Input<String> description, Input<String> displayPictureUrl, Input<String> mediaId,
      Input<List<String>> adminUsers, Input<Boolean> deleted) {
    this.accountId = accountId;
    this.id = id;
    this.name = name;
    this.isPublicConversation = isPublicConversation;
    this.participantsCanPost = participantsCanPost;
    this.description = description;
    this.displayPictureUrl = displayPictureUrl;
    this.mediaId = mediaId;
    this.adminUsers = adminUsers;
    this.deleted = deleted;

  }

  @Nonnull public String accountId() {
    return this.accountId;
  }

  @Nonnull public String id() {
    return this.id;
  }

  @Nullable public String name() {
    return this.name.value;
  }

  @Nullable public Boolean isPublicConversation() {
    return this.isPublicConversation.value;
  }

  @Nullable public Boolean participantsCanPost() {
    return this.participantsCanPost.value;
  }

  @Nullable public String description() {
    return this.description.value;
  }

  @Nullable public String displayPictureUrl() {
    return this.displayPictureUrl.value;
  }

  @Nullable public String mediaId() {
    return this.mediaId.value;
  }

  @Nullable public List<String> adminUsers() {
    return this.adminUsers.value;
  }

  @Nullable public Boolean deleted() {
    return this.deleted.value;
  }

  public static Builder builder() {
    return new Builder();
  }

  public InputFieldMarshaller marshaller() {
    return new InputFieldMarshaller() {
      @Override public void marshal(InputFieldWriter writer) throws IOException {
        // The two identifiers are written unconditionally, relying on build having rejected null.
        writer.writeString("accountId", accountId);
        writer.writeString("id", id);
        // Only defined fields are written. A field set to null through its Builder setter is
        // written as null, while a field never set is omitted.
        if (name.defined) {
          writer.writeString("name", name.value);
        }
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
        if (adminUsers.defined) {
          // A null list is written as null, while an empty list writes an empty list. A non-null
          // list is walked at marshal time and each admin user string is written in order, so a
          // list of three names becomes a three-item list.
          writer.writeList("adminUsers", adminUsers.value != null ? new InputFieldWriter.ListWriter() {
            @Override public void write(InputFieldWriter.ListItemWriter listItemWriter) throws IOException {
              for (String $item : adminUsers.value) {
                listItemWriter.writeString($item);
              }
            }
          } : null);
        }
        if (deleted.defined) {
          writer.writeBoolean("deleted", deleted.value);
        }

      }
    };
  }

  public static final class Builder {
    /**
     * Both required fields start null and must be set before build.
     */
    @Nonnull
    private String accountId;

    @Nonnull
    private String id;

    private Input<String> name = Input.absent();

    private Input<Boolean> isPublicConversation = Input.absent();

    private Input<Boolean> participantsCanPost = Input.absent();

    private Input<String> description = Input.absent();

    private Input<String> displayPictureUrl = Input.absent();

    private Input<String> mediaId = Input.absent();

    private Input<List<String>> adminUsers = Input.absent();

    private Input<Boolean> deleted = Input.absent();

    Builder() {
    }

    public Builder accountId(@Nonnull String accountId) {
      this.accountId = accountId;
      return this;
    }

    public Builder id(@Nonnull String id) {
      this.id = id;
      return this;
    }

    public Builder name(@Nullable String name) {
      // fromNullable marks the field defined even for null, so name(null) sends an explicit null;
      // every nullable setter here does the same.
      this.name = Input.fromNullable(name);
      return this;
    }

    public Builder isPublicConversation(@Nullable Boolean isPublicConversation) {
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

    public Builder adminUsers(@Nullable List<String> adminUsers) {
      this.adminUsers = Input.fromNullable(adminUsers);
      return this;
    }

    public Builder deleted(@Nullable Boolean deleted) {
      this.deleted = Input.fromNullable(deleted);
      return this;
    }

    /**
     * Fails on the first null, checking accountId and then id, and names that field in the
     * message; if both are missing, the accountId message is reported. Optional fields need
     * nothing, so accountId and id alone make a valid input that writes just those two fields.
     */
    public UpdateConversationInput build() {
      Utils.checkNotNull(accountId, "accountId == null");
      Utils.checkNotNull(id, "id == null");
      return new UpdateConversationInput(accountId, id, name, isPublicConversation, participantsCanPost, description, displayPictureUrl, mediaId, adminUsers, deleted);
    }
  }
}
