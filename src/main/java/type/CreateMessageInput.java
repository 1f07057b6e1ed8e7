/*
 * Carries the values for creating a message, including a nested NotificationInput, and writes them
 * as a GraphQL input object. A Builder collects the values, and build() rejects a missing
 * conversationId, from, id, messageParts or createdTime before the package-private constructor
 * stores what it is given. marshaller() returns a callback that always writes the five required
 * strings and sendNotification, and writes each optional field only if its Input is defined. The
 * nested notification is written by delegating to its own marshaller, so its fields follow that
 * class's rules for optional values.
 */
package type;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class CreateMessageInput {
  /**
   * Optional, like every Input field here: the accessor returns only the value, so absent and an
   * explicit null both read as null. Only the marshaller checks defined.
   */
  private final Input<String> conversationId_userId;

  private final @Nonnull String conversationId;

  private final @Nonnull String from;

  private final Input<String> to;

  private final Input<String> toExtId;

  private final @Nonnull String id;

  private final @Nonnull String messageParts;

  /**
   * Primitive, so it is always marshalled; it is false when the builder's setter was never called.
   */
  private final boolean sendNotification;

  /**
   * Holds a nested input object rather than a scalar, so the marshaller writes it with writeObject
   * instead of a string or boolean writer.
   */
  private final Input<NotificationInput> notification;

  private final Input<String> templateId;

  private final @Nonnull String createdTime;

  private final Input<String> campaignId;

  private final Input<String> extCampaignId;

  private final Input<String> extMessageId;

  CreateMessageInput(Input<String> conversationId_userId, @Nonnull String conversationId,
      @Nonnull String from, Input<String> to, Input<String> toExtId, @Nonnull String id,
      @Nonnull String messageParts, boolean sendNotification, Input<NotificationInput> notification,
      Input<String> templateId, @Nonnull String createdTime, Input<String> campaignId,
      Input<String> extCampaignId, Input<String> extMessageId) {
    this.conversationId_userId = conversationId_userId;
    this.conversationId = conversationId;
    this.from = from;
    this.to = to;
    this.toExtId = toExtId;
    this.id = id;
    this.messageParts = messageParts;
    this.sendNotification = sendNotification;
    this.notification = notification;
    this.templateId = templateId;
    this.createdTime = createdTime;
    this.campaignId = campaignId;
    this.extCampaignId = extCampaignId;
    this.extMessageId = extMessageId;
  }

  public @Nullable String conversationId_userId() {
    return this.conversationId_userId.value;
  }

  public @Nonnull String conversationId() {
    return this.conversationId;
  }

  public @Nonnull String from() {
    return this.from;
  }

  public @Nullable String to() {
    return this.to.value;
  }

  public @Nullable String toExtId() {
    return this.toExtId.value;
  }

  public @Nonnull String id() {
    return this.id;
  }

  public @Nonnull String messageParts() {
    return this.messageParts;
  }

  public boolean sendNotification() {
    return this.sendNotification;
  }

  public @Nullable NotificationInput notification() {
    return this.notification.value;
  }

  public @Nullable String templateId() {
    return this.templateId.value;
  }

  public @Nonnull String createdTime() {
    return this.createdTime;
  }

  public @Nullable String campaignId() {
    return this.campaignId.value;
  }

  public @Nullable String extCampaignId() {
    return this.extCampaignId.value;
  }

  public @Nullable String extMessageId() {
    return this.extMessageId.value;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Fields are written in declaration order, with required and optional entries interleaved. The
   * values are read when marshal runs, not when the callback is created.
   */
  public InputFieldMarshaller marshaller() {
    return new InputFieldMarshaller() {
      @Override
      public void marshal(InputFieldWriter writer) throws IOException {
        if (conversationId_userId.defined) {
          writer.writeString("conversationId_userId", conversationId_userId.value);
        }
        writer.writeString("conversationId", conversationId);
        writer.writeString("from", from);
        if (to.defined) {
          writer.writeString("to", to.value);
        }
        if (toExtId.defined) {
          writer.writeString("toExtId", toExtId.value);
        }
        writer.writeString("id", id);
        writer.writeString("messageParts", messageParts);
        writer.writeBoolean("sendNotification", sendNotification);
        // There are three cases. If notification was set to null, it is defined but empty, and the
        // key is written with a null marshaller. If it was set to an object, that object's own
        // marshaller writes the nested fields. If it was never set, nothing is written.
        if (notification.defined) {
          writer.writeObject("notification", notification.value != null ? notification.value.marshaller() : null);
        }
        if (templateId.defined) {
          writer.writeString("templateId", templateId.value);
        }
        writer.writeString("createdTime", createdTime);
        if (campaignId.defined) {
          writer.writeString("campaignId", campaignId.value);
        }
        if (extCampaignId.defined) {
          writer.writeString("extCampaignId", extCampaignId.value);
        }
        if (extMessageId.defined) {
          writer.writeString("extMessageId", extMessageId.value);
        }
      }
    };
  }

  public static final class Builder {
    /**
     * Every optional field starts as absent, so a message built with only the required setters
     * marshals just conversationId, from, id, messageParts, sendNotification and createdTime.
     */
    private Input<String> conversationId_userId = Input.absent();

    private @Nonnull String conversationId;

    private @Nonnull String from;

    private Input<String> to = Input.absent();

    private Input<String> toExtId = Input.absent();

    private @Nonnull String id;

    private @Nonnull String messageParts;

    private boolean sendNotification;

    private Input<NotificationInput> notification = Input.absent();

    private Input<String> templateId = Input.absent();

    private @Nonnull String createdTime;

    private Input<String> campaignId = Input.absent();

    private Input<String> extCampaignId = Input.absent();

    private Input<String> extMessageId = Input.absent();

    Builder() {
    }

    public Builder conversationId_userId(@Nullable String conversationId_userId) {
      // fromNullable leaves the field defined even for null, so conversationId_userId(null) sends
      // an explicit null, unlike never calling this setter.
      this.conversationId_userId = Input.fromNullable(conversationId_userId);
      return this;
    }

    public Builder conversationId(@Nonnull String conversationId) {
      this.conversationId = conversationId;
      return this;
    }

    public Builder from(@Nonnull String from) {
      this.from = from;
      return this;
    }

    public Builder to(@Nullable String to) {
      this.to = Input.fromNullable(to);
      return this;
    }

    public Builder toExtId(@Nullable String toExtId) {
      this.toExtId = Input.fromNullable(toExtId);
      return this;
    }

    public Builder id(@Nonnull String id) {
      this.id = id;
      return this;
    }

    public Builder messageParts(@Nonnull String messageParts) {
      this.messageParts = messageParts;
      return this;
    }

    public Builder sendNotification(boolean sendNotification) {
      this.sendNotification = sendNotification;
      return this;
    }

    /**
     * Passing null here still makes notification defined; the marshaller then writes the key with
     * a null object.
     */
    public Builder notification(@Nullable NotificationInput notification) {
      this.notification = Input.fromNullable(notification);
      return this;
    }

    public Builder templateId(@Nullable String templateId) {
      this.templateId = Input.fromNullable(templateId);
      return this;
    }

    public Builder createdTime(@Nonnull String createdTime) {
      this.createdTime = createdTime;
      return this;
    }

    public Builder campaignId(@Nullable String campaignId) {
      this.campaignId = Input.fromNullable(campaignId);
      return this;
    }

    public Builder extCampaignId(@Nullable String extCampaignId) {
      this.extCampaignId = Input.fromNullable(extCampaignId);
      return this;
    }

    public Builder extMessageId(@Nullable String extMessageId) {
      this.extMessageId = Input.fromNullable(extMessageId);
      return this;
    }

    /**
     * Checks the required reference fields in order and throws NullPointerException at the first
     * null one. For example, a builder missing both from and id fails with the message for from.
     * sendNotification and the optional fields are not checked.
     */
    public CreateMessageInput build() {
      Utils.checkNotNull(conversationId, "conversationId == null");
      Utils.checkNotNull(from, "from == null");
      Utils.checkNotNull(id, "id == null");
      Utils.checkNotNull(messageParts, "messageParts == null");
      Utils.checkNotNull(createdTime, "createdTime == null");
      return new CreateMessageInput(conversationId_userId, conversationId, from, to, toExtId, id, messageParts, sendNotification, notification, templateId, createdTime, campaignId, extCampaignId, extMessageId);
    }
  }
}
