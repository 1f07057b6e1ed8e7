/*
 * Defines a GraphQL mutation that sends one CreateMessageInput as the variable named input and
 * turns the createMessage reply into immutable value objects. A caller builds the operation with
 * the constructor or the Builder. The client then reads variables() to write the input, sends
 * queryDocument(), and calls responseFieldMapper(). That mapper reads Data, Data reads
 * CreateMessage through its Mapper, and CreateMessage reads the nested Notification through
 * another Mapper. Each response class keeps a static $responseFields array whose indexes its
 * marshaller and its Mapper both use, so the two must stay in step. The value classes cache
 * toString and hashCode in volatile fields, which works because their data fields are final.
 */
package com.amazonaws.amplify.generated.graphql;

import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.Mutation;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseFieldMapper;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseReader;
import com.apollographql.apollo.api.ResponseWriter;
import com.apollographql.apollo.api.internal.UnmodifiableMapBuilder;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import type.CreateMessageInput;
import type.CustomType;

public final class CreateMessageMutation implements Mutation<CreateMessageMutation.Data, CreateMessageMutation.Data, CreateMessageMutation.Variables> {
  /**
   * The selection set lists the same fields that CreateMessage.$responseFields describes, with
   * notification as a nested object. When a field is added or removed, keep the document, the
   * descriptor array, the constructor, the marshaller and the Mapper in step.
   */
  public static final String OPERATION_DEFINITION = "mutation CreateMessage($input: CreateMessageInput!) {\n"
      + "  createMessage(input: $input) {\n"
      + "    __typename\n"
      + "    conversationId_userId\n"
      + "    conversationId\n"
      + "    from\n"
      + "    to\n"
      + "    toExtId\n"
      + "    id\n"
      + "    messageParts\n"
      + "    sendNotification\n"
      + "    notification {\n"
      + "      __typename\n"
      + "      title\n"
      + "      message\n"
      + "    }\n"
      + "    templateId\n"
      + "    createdTime\n"
      + "    receivedTime\n"
      + "    readTime\n"
      + "    campaignId\n"
      + "    extCampaignId\n"
      + "    extMessageId\n"
      + "  }\n"
      + "}";

  /**
   * queryDocument() returns this text. Its content is identical to OPERATION_DEFINITION.
   */
  public static final String QUERY_DOCUMENT = "mutation CreateMessage($input: CreateMessageInput!) {\n"
      + "  createMessage(input: $input) {\n"
      + "    __typename\n"
      + "    conversationId_userId\n"
      + "    conversationId\n"
      + "    from\n"
      + "    to\n"
      + "    toExtId\n"
      + "    id\n"
      + "    messageParts\n"
      + "    sendNotification\n"
      + "    notification {\n"
      + "      __typename\n"
      + "      title\n"
      + "      message\n"
      + "    }\n"
      + "    templateId\n"
      + "    createdTime\n"
      + "    receivedTime\n"
      + "    readTime\n"
      + "    campaignId\n"
      + "    extCampaignId\n"
      + "    extMessageId\n"
      + "  }\n"
      + "}";

  /**
   * One shared anonymous instance, so name() returns the same object on every call, always naming
   * the operation CreateMessage.
   */
  private static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "CreateMessage";
    }
  };

  /**
   * Built once in the constructor and returned as is by variables(), so every read sees the same
   * input.
   */
  private final CreateMessageMutation.Variables variables;

  /**
   * A null input fails the check at once, before any Variables object is made. So every
   * CreateMessageMutation carries a non-null input.
   */
  public CreateMessageMutation(@Nonnull CreateMessageInput input) {
    Utils.checkNotNull(input, "input == null");
    variables = new CreateMessageMutation.Variables(input);
  }

  @Override
  public CreateMessageMutation.Variables variables() {
    return variables;
  }

  @Override
  public ResponseFieldMapper<CreateMessageMutation.Data> responseFieldMapper() {
    // A new Data.Mapper on each call. That mapper creates its nested CreateMessage and
    // Notification mappers as fields, so one call's mapper tree is reused for the whole reply.
    return new CreateMessageMutation.Data.Mapper();
  }

  public static CreateMessageMutation.Builder builder() {
    return new Builder();
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  @Override
  public String operationId() {
    // A fixed identifier string returned unchanged. Nothing here derives it from QUERY_DOCUMENT,
    // so editing the document does not change it.
    return "d1e3bb632bb8514c2e7612790a3214bda9bd774ddf3b0cc4ad780e676cf43409";
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public CreateMessageMutation.Data wrapData(CreateMessageMutation.Data data) {
    // Returns its argument unchanged, because the type parameters for raw data and wrapped data
    // are both Data.
    return data;
  }

  /**
   * input stays null until input(...) is called. So build() on a fresh Builder fails the null
   * check instead of building an operation.
   */
  public static final class Builder {
    private @Nonnull CreateMessageInput input;

    Builder() {
    }

    /**
     * Stores the value without checking it; the null check is deferred to build(). Calling this
     * twice keeps only the last input.
     */
    public Builder input(@Nonnull CreateMessageInput input) {
      this.input = input;
      return this;
    }

    public CreateMessageMutation build() {
      Utils.checkNotNull(input, "input == null");
      return new CreateMessageMutation(input);
    }
  }

  /**
   * The nested notification object. __typename must be present, while title and message may be
   * null.
   */
  public static class Notification {
    /**
     * Index 0 is __typename, 1 is title and 2 is message. The fourth argument says whether the
     * field may be null, so only __typename is declared non-optional.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("title", "title", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("message", "message", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nonnull
    final String __typename;

    @Nullable
    final String title;

    @Nullable
    final String message;

    /**
     * Filled on the first toString() call. If two threads race, each builds an equal string, so
     * the second write does no harm to the result.
     */
    private volatile String $toString;

    private volatile int $hashCode;

    /**
     * A separate flag is needed because a real hash can be 0. Testing $hashCode against 0 alone
     * would recompute such values on every call.
     */
    private volatile boolean $hashCodeMemoized;

    public Notification(@Nonnull String __typename, @Nullable String title, @Nullable String message) {
      // A missing __typename, including one the Mapper passes as null, fails here rather than
      // later in equals or hashCode.
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.title = title;
      this.message = message;
    }

    @Nonnull
    public String __typename() {
      return this.__typename;
    }

    @Nullable
    public String title() {
      return this.title;
    }

    @Nullable
    public String message() {
      return this.message;
    }

    /**
     * Writes the three fields through a ResponseWriter, using the same descriptors the Mapper
     * reads. A Notification can therefore be written back in the shape it was read.
     */
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], Notification.this.__typename);
          writer.writeString($responseFields[1], Notification.this.title);
          writer.writeString($responseFields[2], Notification.this.message);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Notification{"
          + "__typename=" + __typename + ", "
          + "title=" + title + ", "
          + "message=" + message
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      // A shortcut for the same reference. __typename can be compared directly further down
      // because the constructor never lets it be null.
      if (o == this) {
        return true;
      }
      if (o instanceof Notification) {
        Notification that = (Notification) o;
        // title and message use null-aware comparison: two nulls are equal, and null never equals
        // a non-null string.
        return this.__typename.equals(that.__typename)
         && ((this.title == null) ? (that.title == null) : this.title.equals(that.title))
         && ((this.message == null) ? (that.message == null) : this.message.equals(that.message));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Each step multiplies by 1000003 and then XORs in one field, with a null field adding 0.
      // For example, with title and message both null, the result is ((1000003 ^ t) * 1000003) *
      // 1000003, where t is __typename.hashCode(). Int overflow wraps silently.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= (title == null) ? 0 : title.hashCode();
        h *= 1000003;
        h ^= (message == null) ? 0 : message.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Notification> {
      @Override
      public Notification map(ResponseReader reader) {
        // Reads in index order. A missing __typename reaches the constructor as null and fails its
        // check there.
        final String __typename = reader.readString($responseFields[0]);
        final String title = reader.readString($responseFields[1]);
        final String message = reader.readString($responseFields[2]);
        return new Notification(__typename, title, message);
      }
    }
  }

  /**
   * The created message as returned by the mutation. Six fields are required (__typename,
   * conversationId, from, id, messageParts, createdTime), sendNotification is a primitive, and the
   * rest may be null.
   */
  public static class CreateMessage {
    /**
     * Seventeen descriptors, indexes 0 to 16. Index 7 (messageParts) is the AWSJSON custom type, 8
     * is a boolean, 9 is the nested notification object, and every other index is a plain string.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("conversationId_userId", "conversationId_userId", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("conversationId", "conversationId", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("from", "from", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("to", "to", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("toExtId", "toExtId", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("id", "id", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("messageParts", "messageParts", null, false, CustomType.AWSJSON, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forBoolean("sendNotification", "sendNotification", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("notification", "notification", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("templateId", "templateId", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("createdTime", "createdTime", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("receivedTime", "receivedTime", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("readTime", "readTime", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("campaignId", "campaignId", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("extCampaignId", "extCampaignId", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("extMessageId", "extMessageId", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nonnull
    final String __typename;

    @Nullable
    final String conversationId_userId;

    @Nonnull
    final String conversationId;

    @Nonnull
    final String from;

    @Nullable
    final String to;

    @Nullable
    final String toExtId;

    @Nonnull
    final String id;

    /**
     * Held as a String, because the Mapper casts the AWSJSON custom-type value to String when
     * reading.
     */
    @Nonnull
    final String messageParts;

    /**
     * A primitive, so it has no null state. equals compares it with ==, and hashCode boxes it.
     */
    final boolean sendNotification;

    @Nullable
    final Notification notification;

    @Nullable
    final String templateId;

    @Nonnull
    final String createdTime;

    @Nullable
    final String receivedTime;

    @Nullable
    final String readTime;

    @Nullable
    final String campaignId;

    @Nullable
    final String extCampaignId;

    @Nullable
    final String extMessageId;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    /**
     * The argument order here is the order the Mapper passes values in. Several adjacent
     * parameters are Strings, so a reordering would still compile but put values in the wrong
     * fields.
     */
    public CreateMessage(@Nonnull String __typename, @Nullable String conversationId_userId,
        @Nonnull String conversationId, @Nonnull String from, @Nullable String to,
        @Nullable String toExtId, @Nonnull String id, @Nonnull String messageParts,
        boolean sendNotification, @Nullable Notification notification,
        @Nullable String templateId, @Nonnull String createdTime, @Nullable String receivedTime,
        @Nullable String readTime, @Nullable String campaignId, @Nullable String extCampaignId,
        @Nullable String extMessageId) {
      // Only the six non-null fields are checked; nullable ones are stored as given.
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.conversationId_userId = conversationId_userId;
      this.conversationId = Utils.checkNotNull(conversationId, "conversationId == null");
      this.from = Utils.checkNotNull(from, "from == null");
      this.to = to;
      this.toExtId = toExtId;
      this.id = Utils.checkNotNull(id, "id == null");
      this.messageParts = Utils.checkNotNull(messageParts, "messageParts == null");
      this.sendNotification = sendNotification;
      this.notification = notification;
      this.templateId = templateId;
      this.createdTime = Utils.checkNotNull(createdTime, "createdTime == null");
      this.receivedTime = receivedTime;
      this.readTime = readTime;
      this.campaignId = campaignId;
      this.extCampaignId = extCampaignId;
      this.extMessageId = extMessageId;
    }

    @Nonnull
    public String __typename() {
      return this.__typename;
    }

    @Nullable
    public String conversationId_userId() {
      return this.conversationId_userId;
    }

    @Nonnull
    public String conversationId() {
      return this.conversationId;
    }

    @Nonnull
    public String from() {
      return this.from;
    }

    @Nullable
    public String to() {
      return this.to;
    }

    @Nullable
    public String toExtId() {
      return this.toExtId;
    }

    @Nonnull
    public String id() {
      return this.id;
    }

    @Nonnull
    public String messageParts() {
      return this.messageParts;
    }

    public boolean sendNotification() {
      return this.sendNotification;
    }

    @Nullable
    public Notification notification() {
      return this.notification;
    }

    @Nullable
    public String templateId() {
      return this.templateId;
    }

    @Nonnull
    public String createdTime() {
      return this.createdTime;
    }

    @Nullable
    public String receivedTime() {
      return this.receivedTime;
    }

    @Nullable
    public String readTime() {
      return this.readTime;
    }

    @Nullable
    public String campaignId() {
      return this.campaignId;
    }

    @Nullable
    public String extCampaignId() {
      return this.extCampaignId;
    }

    @Nullable
    public String extMessageId() {
      return this.extMessageId;
    }

    /**
     * Writes all seventeen fields in index order. notification goes out as its own nested
     * marshaller, or as null when it is absent.
     */
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], CreateMessage.this.__typename);
          writer.writeString($responseFields[1], CreateMessage.this.conversationId_userId);
          writer.writeString($responseFields[2], CreateMessage.this.conversationId);
          writer.writeString($responseFields[3], CreateMessage.this.from);
          writer.writeString($responseFields[4], CreateMessage.this.to);
          writer.writeString($responseFields[5], CreateMessage.this.toExtId);
          writer.writeString($responseFields[6], CreateMessage.this.id);
          // The cast is valid because forCustomType builds a CustomTypeField. writeCustom then
          // applies the AWSJSON type to the String value.
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[7], CreateMessage.this.messageParts);
          writer.writeBoolean($responseFields[8], CreateMessage.this.sendNotification);
          writer.writeObject($responseFields[9], CreateMessage.this.notification != null ? CreateMessage.this.notification.marshaller() : null);
          writer.writeString($responseFields[10], CreateMessage.this.templateId);
          writer.writeString($responseFields[11], CreateMessage.this.createdTime);
          writer.writeString($responseFields[12], CreateMessage.this.receivedTime);
          writer.writeString($responseFields[13], CreateMessage.this.readTime);
          writer.writeString($responseFields[14], CreateMessage.this.campaignId);
          writer.writeString($responseFields[15], CreateMessage.this.extCampaignId);
          writer.writeString($responseFields[16], CreateMessage.this.extMessageId);
        }
      };
    }

    /**
     * Built once and cached. The notification part uses Notification's own cached toString, or
     * prints null.
     */
    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "CreateMessage{"
          + "__typename=" + __typename + ", "
          + "conversationId_userId=" + conversationId_userId + ", "
          + "conversationId=" + conversationId + ", "
          + "from=" + from + ", "
          + "to=" + to + ", "
          + "toExtId=" + toExtId + ", "
          + "id=" + id + ", "
          + "messageParts=" + messageParts + ", "
          + "sendNotification=" + sendNotification + ", "
          + "notification=" + notification + ", "
          + "templateId=" + templateId + ", "
          + "createdTime=" + createdTime + ", "
          + "receivedTime=" + receivedTime + ", "
          + "readTime=" + readTime + ", "
          + "campaignId=" + campaignId + ", "
          + "extCampaignId=" + extCampaignId + ", "
          + "extMessageId=" + extMessageId
          + "}";
      }
      return $toString;
    }

    /**
     * Compares all seventeen fields. Nullable ones use the same null-aware pattern as
     * Notification, and the required ones are compared directly because the constructor guarantees
     * they are non-null.
     */
    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof CreateMessage) {
        CreateMessage that = (CreateMessage) o;
        return this.__typename.equals(that.__typename)
         && ((this.conversationId_userId == null) ? (that.conversationId_userId == null) : this.conversationId_userId.equals(that.conversationId_userId))
         && this.conversationId.equals(that.conversationId)
         && this.from.equals(that.from)
         && ((this.to == null) ? (that.to == null) : this.to.equals(that.to))
         && ((this.toExtId == null) ? (that.toExtId == null) : this.toExtId.equals(that.toExtId))
         && this.id.equals(that.id)
         && this.messageParts.equals(that.messageParts)
         && this.sendNotification == that.sendNotification
         && ((this.notification == null) ? (that.notification == null) : this.notification.equals(that.notification))
         && ((this.templateId == null) ? (that.templateId == null) : this.templateId.equals(that.templateId))
         && this.createdTime.equals(that.createdTime)
         && ((this.receivedTime == null) ? (that.receivedTime == null) : this.receivedTime.equals(that.receivedTime))
         && ((this.readTime == null) ? (that.readTime == null) : this.readTime.equals(that.readTime))
         && ((this.campaignId == null) ? (that.campaignId == null) : this.campaignId.equals(that.campaignId))
         && ((this.extCampaignId == null) ? (that.extCampaignId == null) : this.extCampaignId.equals(that.extCampaignId))
         && ((this.extMessageId == null) ? (that.extMessageId == null) : this.extMessageId.equals(that.extMessageId));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Uses the same multiply-then-XOR scheme over all seventeen fields in declaration order. The
      // boolean adds Boolean.hashCode, which is 1231 for true and 1237 for false, so flipping
      // sendNotification alone changes the hash.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= (conversationId_userId == null) ? 0 : conversationId_userId.hashCode();
        h *= 1000003;
        h ^= conversationId.hashCode();
        h *= 1000003;
        h ^= from.hashCode();
        h *= 1000003;
        h ^= (to == null) ? 0 : to.hashCode();
        h *= 1000003;
        h ^= (toExtId == null) ? 0 : toExtId.hashCode();
        h *= 1000003;
        h ^= id.hashCode();
        h *= 1000003;
        h ^= messageParts.hashCode();
        h *= 1000003;
        h ^= Boolean.valueOf(sendNotification).hashCode();
        h *= 1000003;
        h ^= (notification == null) ? 0 : notification.hashCode();
        h *= 1000003;
        h ^= (templateId == null) ? 0 : templateId.hashCode();
        h *= 1000003;
        h ^= createdTime.hashCode();
        h *= 1000003;
        h ^= (receivedTime == null) ? 0 : receivedTime.hashCode();
        h *= 1000003;
        h ^= (readTime == null) ? 0 : readTime.hashCode();
        h *= 1000003;
        h ^= (campaignId == null) ? 0 : campaignId.hashCode();
        h *= 1000003;
        h ^= (extCampaignId == null) ? 0 : extCampaignId.hashCode();
        h *= 1000003;
        h ^= (extMessageId == null) ? 0 : extMessageId.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * Holds one Notification.Mapper, shared across every map call made through this instance.
     */
    public static final class Mapper implements ResponseFieldMapper<CreateMessage> {
      final Notification.Mapper notificationFieldMapper = new Notification.Mapper();

      @Override
      public CreateMessage map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String conversationId_userId = reader.readString($responseFields[1]);
        final String conversationId = reader.readString($responseFields[2]);
        final String from = reader.readString($responseFields[3]);
        final String to = reader.readString($responseFields[4]);
        final String toExtId = reader.readString($responseFields[5]);
        final String id = reader.readString($responseFields[6]);
        // readCustomType returns Object. The cast throws ClassCastException if the AWSJSON type
        // yields something other than a String.
        final String messageParts = (String) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[7]);
        final boolean sendNotification = reader.readBoolean($responseFields[8]);
        // The ObjectReader receives a reader scoped to the nested object and hands it to the
        // shared Notification.Mapper.
        final Notification notification = reader.readObject($responseFields[9], new ResponseReader.ObjectReader<Notification>() {
          @Override
          public Notification read(ResponseReader reader) {
            return notificationFieldMapper.map(reader);
          }
        });
        final String templateId = reader.readString($responseFields[10]);
        final String createdTime = reader.readString($responseFields[11]);
        final String receivedTime = reader.readString($responseFields[12]);
        final String readTime = reader.readString($responseFields[13]);
        final String campaignId = reader.readString($responseFields[14]);
        final String extCampaignId = reader.readString($responseFields[15]);
        final String extMessageId = reader.readString($responseFields[16]);
        // Arguments follow the constructor's parameter order exactly; see the constructor before
        // adding or moving a field.
        return new CreateMessage(__typename, conversationId_userId, conversationId, from, to, toExtId, id, messageParts, sendNotification, notification, templateId, createdTime, receivedTime, readTime, campaignId, extCampaignId, extMessageId);
      }
    }
  }

  /**
   * The root of the reply, holding only the createMessage field. It is the type that
   * responseFieldMapper() and wrapData produce.
   */
  public static class Data implements Operation.Data {
    /**
     * The argument map says createMessage's input argument comes from the operation variable named
     * input. That is the same key Variables puts in valueMap, so the two names must match. The
     * true flag lets createMessage be null.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forObject("createMessage", "createMessage", new UnmodifiableMapBuilder<String, Object>(1)
        .put("input", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "input")
          .build())
        .build(), true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nullable
    final CreateMessage createMessage;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    /**
     * Accepts null, since the descriptor marks createMessage as optional. Callers must check
     * createMessage() before using it.
     */
    public Data(@Nullable CreateMessage createMessage) {
      this.createMessage = createMessage;
    }

    @Nullable
    public CreateMessage createMessage() {
      return this.createMessage;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // Delegates to CreateMessage's marshaller when present and writes null otherwise,
          // mirroring how the Mapper reads it.
          writer.writeObject($responseFields[0], Data.this.createMessage != null ? Data.this.createMessage.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Data{"
          + "createMessage=" + createMessage
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Data) {
        Data that = (Data) o;
        // Two Data objects with null createMessage are equal. Otherwise the comparison is left to
        // CreateMessage.equals.
        return (this.createMessage == null) ? (that.createMessage == null) : this.createMessage.equals(that.createMessage);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // A single field, so with createMessage null the result is 1 * 1000003 ^ 0 = 1000003.
      // Otherwise it is 1000003 XOR the nested hash, which is itself cached.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= (createMessage == null) ? 0 : createMessage.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * The entry point returned by responseFieldMapper(). It reads the one root field and wraps it
     * in Data.
     */
    public static final class Mapper implements ResponseFieldMapper<Data> {
      final CreateMessage.Mapper createMessageFieldMapper = new CreateMessage.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // The nested reader is handed to the CreateMessage.Mapper kept in this instance. The
        // result is passed to Data unchanged, so a null here yields a Data with null
        // createMessage.
        final CreateMessage createMessage = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<CreateMessage>() {
          @Override
          public CreateMessage read(ResponseReader reader) {
            return createMessageFieldMapper.map(reader);
          }
        });
        return new Data(createMessage);
      }
    }
  }

  /**
   * The variable set sent with the mutation. It has exactly one entry, input, which is both stored
   * as a field and put into valueMap.
   */
  public static final class Variables extends Operation.Variables {
    private final @Nonnull CreateMessageInput input;

    /**
     * Filled only by the constructor, under the key input, matching $input in the document and
     * variableName in Data's argument map. transient keeps it out of Java serialization.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    Variables(@Nonnull CreateMessageInput input) {
      this.input = input;
      this.valueMap.put("input", input);
    }

    public @Nonnull CreateMessageInput input() {
      return input;
    }

    @Override
    public Map<String, Object> valueMap() {
      // A read-only view over the same map, so callers cannot add or remove variables through it.
      return Collections.unmodifiableMap(valueMap);
    }

    /**
     * Writes the variable under the name input by delegating to CreateMessageInput's own
     * marshaller. The name must match $input in the query document for the server to bind it.
     */
    @Override
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          writer.writeObject("input", input.marshaller());
        }
      };
    }
  }
}
