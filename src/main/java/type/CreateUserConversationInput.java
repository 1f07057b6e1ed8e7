/*
 * Describes one user's membership in a conversation, with admin and notification flags and an
 * optional snooze time, and writes it as a GraphQL input object. The Builder requires
 * conversationId and userId at build(), while isAdmin and notification default to false when never
 * set. The marshaller writes the two ids and both flags every time and adds
 * snoozeNotificationUntil only when its setter was called.
 */
package type;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class CreateUserConversationInput {
  private final @Nonnull String conversationId;

  private final @Nonnull String userId;

  private final boolean isAdmin;

  private final boolean notification;

  /**
   * Wrapped in Input so that unset and an explicit null can be told apart when marshalling; the
   * accessor below returns null for both.
   */
  private final Input<String> snoozeNotificationUntil;

  CreateUserConversationInput(@Nonnull String conversationId, @Nonnull String userId, boolean isAdmin,
      boolean notification, Input<String> snoozeNotificationUntil) {
    this.conversationId = conversationId;
    this.userId = userId;
    this.isAdmin = isAdmin;
    this.notification = notification;
    this.snoozeNotificationUntil = snoozeNotificationUntil;
  }

  public @Nonnull String conversationId() {
    return this.conversationId;
  }

  public @Nonnull String userId() {
    return this.userId;
  }

  public boolean isAdmin() {
    return this.isAdmin;
  }

  public boolean notification() {
    return this.notification;
  }

  public @Nullable String snoozeNotificationUntil() {
    return this.snoozeNotificationUntil.value;
  }

  public static Builder builder() {
    return new Builder();
  }

  public InputFieldMarshaller marshaller() {
    return new InputFieldMarshaller() {
      @Override
      public void marshal(InputFieldWriter writer) throws IOException {
        writer.writeString("conversationId", conversationId);
        writer.writeString("userId", userId);
        writer.writeBoolean("isAdmin", isAdmin);
        writer.writeBoolean("notification", notification);
        // Example: snoozeNotificationUntil(null) makes the field defined, so the key is written
        // with null; leaving it unset keeps it absent and the key is omitted.
        if (snoozeNotificationUntil.defined) {
          writer.writeString("snoozeNotificationUntil", snoozeNotificationUntil.value);
        }
      }
    };
  }

  public static final class Builder {
    private @Nonnull String conversationId;

    private @Nonnull String userId;

    private boolean isAdmin;

    private boolean notification;

    private Input<String> snoozeNotificationUntil = Input.absent();

    Builder() {
    }

    public Builder conversationId(@Nonnull String conversationId) {
      this.conversationId = conversationId;
      return this;
    }

    public Builder userId(@Nonnull String userId) {
      this.userId = userId;
      return this;
    }

    public Builder isAdmin(boolean isAdmin) {
      this.isAdmin = isAdmin;
      return this;
    }

    public Builder notification(boolean notification) {
      this.notification = notification;
      return this;
    }

    public Builder snoozeNotificationUntil(@Nullable String snoozeNotificationUntil) {
      this.snoozeNotificationUntil = Input.fromNullable(snoozeNotificationUntil);
      return this;
    }

    /**
     * Throws NullPointerException if conversationId or userId was never set. The two booleans
     * cannot be missing, and the optional field starts as absent.
     */
    public CreateUserConversationInput build() {
      Utils.checkNotNull(conversationId, "conversationId == null");
      Utils.checkNotNull(userId, "userId == null");
      return new CreateUserConversationInput(conversationId, userId, isAdmin, notification, snoozeNotificationUntil);
    }
  }
}
