/*
 * Defines one GraphQL mutation for the Apollo client, made up of its operation text, its input
 * variables and the typed objects its response is read into. A caller creates it through the
 * constructor or through Builder.build(). Both reject a null conversationIdUserId or
 * msgCreatedTime, then wrap all seven arguments in an immutable Variables object, which the client
 * reads through valueMap() or its InputFieldMarshaller. To read a response, responseFieldMapper()
 * supplies Data.Mapper, which reads the single result object and passes it to
 * UpdateReceivedAndReadTimeInMessage.Mapper and then to Notification.Mapper. Each mapper reads
 * fields in the index order of its class's $responseFields array, and each result class can write
 * itself back out through its marshaller and caches its toString and hashCode lazily.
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

import type.CustomType;

public final class UpdateReceivedAndReadTimeInMessageMutation implements Mutation<UpdateReceivedAndReadTimeInMessageMutation.Data, UpdateReceivedAndReadTimeInMessageMutation.Data, UpdateReceivedAndReadTimeInMessageMutation.Variables> {
  /**
   * The selection set here must match the field tables of the result classes. Each field selected
   * under the mutation has an entry at the same position in
   * UpdateReceivedAndReadTimeInMessage.$responseFields, with __typename first, and the
   * notification fields match Notification.$responseFields. Adding or removing a field here
   * therefore means changing the table, the constructor, the marshaller and the Mapper together.
   * The two String! variables are the ones the constructor and Builder refuse as null.
   */
  public static final String OPERATION_DEFINITION = "mutation UpdateReceivedAndReadTimeInMessage($conversationIdUserId: String!, $msgCreatedTime: String!, $id: String, $from: String, $to: String, $receivedTime: String, $readTime: String) {\n"
      + "  updateReceivedAndReadTimeInMessage(conversationIdUserId: $conversationIdUserId, msgCreatedTime: $msgCreatedTime, id: $id, from: $from, to: $to, receivedTime: $receivedTime, readTime: $readTime) {\n"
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
   * The same string as OPERATION_DEFINITION; queryDocument() hands it to the client unchanged.
   */
  public static final String QUERY_DOCUMENT = OPERATION_DEFINITION;

  /**
   * One shared instance serves every mutation object, because the name is constant. It matches the
   * operation name written in OPERATION_DEFINITION.
   */
  private static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "UpdateReceivedAndReadTimeInMessage";
    }
  };

  /**
   * Assigned once in the constructor and never replaced, so variables() always returns the same
   * object for a given mutation.
   */
  private final UpdateReceivedAndReadTimeInMessageMutation.Variables variables;

  /**
   * The two required arguments are checked before Variables is created, so a null fails here with
   * the named message rather than later during serialization. The five optional arguments pass
   * through unchecked and may be null.
   */
  public UpdateReceivedAndReadTimeInMessageMutation(@Nonnull String conversationIdUserId,
      @Nonnull String msgCreatedTime, @Nullable String id, @Nullable String from, @Nullable String to,
      @Nullable String receivedTime, @Nullable String readTime) {
    Utils.checkNotNull(conversationIdUserId, "conversationIdUserId == null");
    Utils.checkNotNull(msgCreatedTime, "msgCreatedTime == null");
    variables = new UpdateReceivedAndReadTimeInMessageMutation.Variables(conversationIdUserId, msgCreatedTime, id, from, to, receivedTime, readTime);
  }

  @Override
  public String operationId() {
    // A fixed identifier string that is not computed from OPERATION_DEFINITION at runtime. Editing
    // the operation text does not change it.
    return "ba6db8a7feca13bcdca9df24a5ef8fb97bcb224df4cce63ab44af5e928d10726";
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public UpdateReceivedAndReadTimeInMessageMutation.Variables variables() {
    return variables;
  }

  @Override
  public ResponseFieldMapper<UpdateReceivedAndReadTimeInMessageMutation.Data> responseFieldMapper() {
    // A new Data.Mapper is returned on each call. Its only field is its nested mapper, so no
    // parsed values carry over from one response to the next.
    return new UpdateReceivedAndReadTimeInMessageMutation.Data.Mapper();
  }

  @Override
  public UpdateReceivedAndReadTimeInMessageMutation.Data wrapData(UpdateReceivedAndReadTimeInMessageMutation.Data data) {
    return data;
  }

  /**
   * An alternative to the seven-argument constructor. Its build() applies the same two null
   * checks.
   */
  public static Builder builder() {
    return new Builder();
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  /**
   * A mutable collector whose fields all start as null. The setters accept any value, including
   * null, and validation is deferred to build().
   */
  public static final class Builder {
    private @Nonnull String conversationIdUserId;

    private @Nonnull String msgCreatedTime;

    private @Nullable String id;

    private @Nullable String from;

    private @Nullable String to;

    private @Nullable String receivedTime;

    private @Nullable String readTime;

    /**
     * Package-private, so code outside this package must obtain a Builder through builder().
     */
    Builder() {
    }

    /**
     * Returns this so that calls can be chained. A null passed here is only rejected when build()
     * runs.
     */
    public Builder conversationIdUserId(@Nonnull String conversationIdUserId) {
      this.conversationIdUserId = conversationIdUserId;
      return this;
    }

    public Builder msgCreatedTime(@Nonnull String msgCreatedTime) {
      this.msgCreatedTime = msgCreatedTime;
      return this;
    }

    /**
     * An optional field left unset stays null. That null is still placed in the variables map and
     * written by the marshaller, just like a set value.
     */
    public Builder id(@Nullable String id) {
      this.id = id;
      return this;
    }

    public Builder from(@Nullable String from) {
      this.from = from;
      return this;
    }

    public Builder to(@Nullable String to) {
      this.to = to;
      return this;
    }

    public Builder receivedTime(@Nullable String receivedTime) {
      this.receivedTime = receivedTime;
      return this;
    }

    public Builder readTime(@Nullable String readTime) {
      this.readTime = readTime;
      return this;
    }

    /**
     * Checks the required fields in order, then calls the constructor, which repeats the same
     * checks. For example, builder().msgCreatedTime("x").build() fails at the first check, with
     * the message about conversationIdUserId.
     */
    public UpdateReceivedAndReadTimeInMessageMutation build() {
      Utils.checkNotNull(conversationIdUserId, "conversationIdUserId == null");
      Utils.checkNotNull(msgCreatedTime, "msgCreatedTime == null");
      return new UpdateReceivedAndReadTimeInMessageMutation(conversationIdUserId, msgCreatedTime, id, from, to, receivedTime, readTime);
    }
  }

  /**
   * Immutable holder of the values sent with the operation. Each value is kept twice: in a typed
   * field for the accessors and marshaller, and in valueMap for map-based access.
   */
  public static final class Variables extends Operation.Variables {
    private final @Nonnull String conversationIdUserId;

    private final @Nonnull String msgCreatedTime;

    private final @Nullable String id;

    private final @Nullable String from;

    private final @Nullable String to;

    private final @Nullable String receivedTime;

    private final @Nullable String readTime;

    /**
     * A LinkedHashMap keeps insertion order, so the keys iterate in the order the constructor puts
     * them, starting with conversationIdUserId and ending with readTime.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    Variables(@Nonnull String conversationIdUserId, @Nonnull String msgCreatedTime, @Nullable String id,
        @Nullable String from, @Nullable String to, @Nullable String receivedTime, @Nullable String readTime) {
      this.conversationIdUserId = conversationIdUserId;
      this.msgCreatedTime = msgCreatedTime;
      this.id = id;
      this.from = from;
      this.to = to;
      this.receivedTime = receivedTime;
      this.readTime = readTime;
      // Every key is put even when its value is null. The map therefore always has exactly seven
      // entries, and absent optional values appear as keys mapped to null rather than as missing
      // keys.
      this.valueMap.put("conversationIdUserId", conversationIdUserId);
      this.valueMap.put("msgCreatedTime", msgCreatedTime);
      this.valueMap.put("id", id);
      this.valueMap.put("from", from);
      this.valueMap.put("to", to);
      this.valueMap.put("receivedTime", receivedTime);
      this.valueMap.put("readTime", readTime);
    }

    public @Nonnull String conversationIdUserId() {
      return conversationIdUserId;
    }

    public @Nonnull String msgCreatedTime() {
      return msgCreatedTime;
    }

    public @Nullable String id() {
      return id;
    }

    public @Nullable String from() {
      return from;
    }

    public @Nullable String to() {
      return to;
    }

    public @Nullable String receivedTime() {
      return receivedTime;
    }

    public @Nullable String readTime() {
      return readTime;
    }

    @Override
    public Map<String, Object> valueMap() {
      // Returns a read-only view rather than the internal map. Callers cannot add or remove
      // variables, and the view reflects the map filled in the constructor.
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      // The marshaller reads the final fields, not valueMap, and writes all seven names in the
      // same order as the constructor. Null optional values are passed on, and the writer decides
      // how to encode them.
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          writer.writeString("conversationIdUserId", conversationIdUserId);
          writer.writeString("msgCreatedTime", msgCreatedTime);
          writer.writeString("id", id);
          writer.writeString("from", from);
          writer.writeString("to", to);
          writer.writeString("receivedTime", receivedTime);
          writer.writeString("readTime", readTime);
        }
      };
    }
  }

  /**
   * Root of the parsed response. It holds only the object returned by the mutation field, or null.
   */
  public static class Data implements Operation.Data {
    static final ResponseField[] $responseFields = {
      ResponseField.forObject("updateReceivedAndReadTimeInMessage", "updateReceivedAndReadTimeInMessage", new UnmodifiableMapBuilder<String, Object>(7)
        .put("receivedTime", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "receivedTime")
        .build())
        .put("readTime", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "readTime")
        .build())
        .put("from", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "from")
        .build())
        .put("id", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "id")
        .build())
        .put("to", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "to")
        .build())
        .put("msgCreatedTime", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "msgCreatedTime")
        .build())
        .put("conversationIdUserId", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "conversationIdUserId")
        .build())
      .build(), true, Collections.<ResponseField.Condition>emptyList())
    };

    /**
     * Null when the response carries null for the mutation field. Every method below checks for
     * that before using it.
     */
    final @Nullable UpdateReceivedAndReadTimeInMessage updateReceivedAndReadTimeInMessage;

    /**
     * Caches for toString and hashCode. They are volatile so that a value written by one thread is
     * seen by others. Two threads may both compute the value, but each gets the same result
     * because the field it is built from is final.
     */
    private volatile String $toString;

    private volatile int $hashCode;

    /**
     * A separate flag is needed because 0 is a legal hash code and cannot mark "not yet computed".
     */
    private volatile boolean $hashCodeMemoized;

    public Data(@Nullable UpdateReceivedAndReadTimeInMessage updateReceivedAndReadTimeInMessage) {
      this.updateReceivedAndReadTimeInMessage = updateReceivedAndReadTimeInMessage;
    }

    public @Nullable UpdateReceivedAndReadTimeInMessage updateReceivedAndReadTimeInMessage() {
      return this.updateReceivedAndReadTimeInMessage;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // When the result object is null, a null marshaller is written, so there is no nested
          // call to make.
          writer.writeObject($responseFields[0], updateReceivedAndReadTimeInMessage != null ? updateReceivedAndReadTimeInMessage.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      // Built on the first call and returned from the cache afterwards, which is valid because the
      // only field never changes.
      if ($toString == null) {
        $toString = "Data{"
          + "updateReceivedAndReadTimeInMessage=" + updateReceivedAndReadTimeInMessage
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
        // Two Data objects are equal when both hold null or when the nested objects are equal by
        // their own field-by-field equals.
        return ((this.updateReceivedAndReadTimeInMessage == null) ? (that.updateReceivedAndReadTimeInMessage == null) : this.updateReceivedAndReadTimeInMessage.equals(that.updateReceivedAndReadTimeInMessage));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        // Starts from 1 and multiplies by 1000003 before mixing in the field hash. With a null
        // field the result is 1 * 1000003 ^ 0 = 1000003.
        int h = 1;
        h *= 1000003;
        h ^= (updateReceivedAndReadTimeInMessage == null) ? 0 : updateReceivedAndReadTimeInMessage.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * Keeps one nested mapper and reuses it on every map() call.
     */
    public static final class Mapper implements ResponseFieldMapper<Data> {
      final UpdateReceivedAndReadTimeInMessage.Mapper updateReceivedAndReadTimeInMessageFieldMapper = new UpdateReceivedAndReadTimeInMessage.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // The anonymous ObjectReader passes the nested reader to the reused nested mapper. The
        // result, or null, is then wrapped in a new Data.
        final UpdateReceivedAndReadTimeInMessage updateReceivedAndReadTimeInMessage = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<UpdateReceivedAndReadTimeInMessage>() {
          @Override
          public UpdateReceivedAndReadTimeInMessage read(ResponseReader reader) {
            return updateReceivedAndReadTimeInMessageFieldMapper.map(reader);
          }
        });
        return new Data(updateReceivedAndReadTimeInMessage);
      }
    }
  }

  /**
   * One message record as returned by the mutation. All fields are final and set only in the
   * constructor.
   */
  public static class UpdateReceivedAndReadTimeInMessage {
    /**
     * The position of each entry is a contract: the marshaller and the Mapper use indexes 0 to 16
     * in this order. The boolean argument marks nullability. The false entries are exactly
     * __typename, conversationId, from, id, messageParts, sendNotification and createdTime: the
     * constructor null-checks all of these except sendNotification, which is a primitive. Entry 7
     * is built with forCustomType so that it can be cast to CustomTypeField.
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

    final @Nonnull String __typename;

    final @Nullable String conversationId_userId;

    final @Nonnull String conversationId;

    final @Nonnull String from;

    final @Nullable String to;

    final @Nullable String toExtId;

    final @Nonnull String id;

    /**
     * Stored as a String even though its response field has the AWSJSON custom type. The Mapper
     * casts readCustomType's result to String, so whatever value is produced for AWSJSON must be a
     * String or that cast throws ClassCastException.
     */
    final @Nonnull String messageParts;

    /**
     * A primitive, so it can never be null. It is compared with == in equals and hashed through
     * Boolean.valueOf.
     */
    final boolean sendNotification;

    final @Nullable Notification notification;

    final @Nullable String templateId;

    final @Nonnull String createdTime;

    final @Nullable String receivedTime;

    final @Nullable String readTime;

    final @Nullable String campaignId;

    final @Nullable String extCampaignId;

    final @Nullable String extMessageId;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    /**
     * The six reference fields marked non-null are checked in order, and the first null one aborts
     * construction with its own message. All other values, including a null notification, are
     * stored as given.
     */
    public UpdateReceivedAndReadTimeInMessage(@Nonnull String __typename,
        @Nullable String conversationId_userId, @Nonnull String conversationId, @Nonnull String from,
        @Nullable String to, @Nullable String toExtId, @Nonnull String id,
        @Nonnull String messageParts, boolean sendNotification, @Nullable Notification notification,
        @Nullable String templateId, @Nonnull String createdTime, @Nullable String receivedTime,
        @Nullable String readTime, @Nullable String campaignId, @Nullable String extCampaignId,
        @Nullable String extMessageId) {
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

    public @Nonnull String __typename() {
      return this.__typename;
    }

    public @Nullable String conversationId_userId() {
      return this.conversationId_userId;
    }

    public @Nonnull String conversationId() {
      return this.conversationId;
    }

    public @Nonnull String from() {
      return this.from;
    }

    public @Nullable String to() {
      return this.to;
    }

    public @Nullable String toExtId() {
      return this.toExtId;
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

    public @Nullable Notification notification() {
      return this.notification;
    }

    public @Nullable String templateId() {
      return this.templateId;
    }

    public @Nonnull String createdTime() {
      return this.createdTime;
    }

    public @Nullable String receivedTime() {
      return this.receivedTime;
    }

    public @Nullable String readTime() {
      return this.readTime;
    }

    public @Nullable String campaignId() {
      return this.campaignId;
    }

    public @Nullable String extCampaignId() {
      return this.extCampaignId;
    }

    public @Nullable String extMessageId() {
      return this.extMessageId;
    }

    /**
     * Writes each field with the same $responseFields index the Mapper reads it from. Changing one
     * index without the other would write or read a value under the wrong field.
     */
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], conversationId_userId);
          writer.writeString($responseFields[2], conversationId);
          writer.writeString($responseFields[3], from);
          writer.writeString($responseFields[4], to);
          writer.writeString($responseFields[5], toExtId);
          writer.writeString($responseFields[6], id);
          // The cast is valid only because entry 7 was created by forCustomType. writeCustom needs
          // the CustomTypeField to know the scalar type.
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[7], messageParts);
          writer.writeBoolean($responseFields[8], sendNotification);
          // The nested object writes itself through its own marshaller. A null notification is
          // written as a null object.
          writer.writeObject($responseFields[9], notification != null ? notification.marshaller() : null);
          writer.writeString($responseFields[10], templateId);
          writer.writeString($responseFields[11], createdTime);
          writer.writeString($responseFields[12], receivedTime);
          writer.writeString($responseFields[13], readTime);
          writer.writeString($responseFields[14], campaignId);
          writer.writeString($responseFields[15], extCampaignId);
          writer.writeString($responseFields[16], extMessageId);
        }
      };
    }

    @Override
    public String toString() {
      // Built once from all 17 fields and cached. Because every field is final, later calls would
      // produce the same text.
      if ($toString == null) {
        $toString = "UpdateReceivedAndReadTimeInMessage{"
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

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof UpdateReceivedAndReadTimeInMessage) {
        UpdateReceivedAndReadTimeInMessage that = (UpdateReceivedAndReadTimeInMessage) o;
        // Non-null fields call equals directly, which the constructor's checks make valid.
        // Nullable fields first test for null, so two nulls count as equal. The comparison stops
        // at the first field that differs.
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
      if (!$hashCodeMemoized) {
        // For each field in declaration order, h is multiplied by 1000003 and then XORed with that
        // field's hash, or with 0 when the field is null. Int overflow wraps silently as in all
        // Java int arithmetic. The order of fields affects the result, so it must not be
        // rearranged independently of equals.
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
        // By the Java definition, Boolean.hashCode gives 1231 for true and 1237 for false.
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
     * Builds a message from a reader by reading the fields in index order. It reuses one
     * Notification.Mapper for the nested object.
     */
    public static final class Mapper implements ResponseFieldMapper<UpdateReceivedAndReadTimeInMessage> {
      final Notification.Mapper notificationFieldMapper = new Notification.Mapper();

      @Override
      public UpdateReceivedAndReadTimeInMessage map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String conversationId_userId = reader.readString($responseFields[1]);
        final String conversationId = reader.readString($responseFields[2]);
        final String from = reader.readString($responseFields[3]);
        final String to = reader.readString($responseFields[4]);
        final String toExtId = reader.readString($responseFields[5]);
        final String id = reader.readString($responseFields[6]);
        // readCustomType returns Object, and the cast to String is what ties the AWSJSON value to
        // the String field.
        final String messageParts = (String) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[7]);
        final boolean sendNotification = reader.readBoolean($responseFields[8]);
        // The nested object is read through the reused Notification mapper. A null notification is
        // passed through to the constructor as null.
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
        // The constructor repeats the non-null checks. If the reader returns null for a required
        // field such as id, this call fails instead of producing a partly filled message.
        return new UpdateReceivedAndReadTimeInMessage(__typename, conversationId_userId, conversationId, from, to, toExtId, id, messageParts, sendNotification, notification, templateId, createdTime, receivedTime, readTime, campaignId, extCampaignId, extMessageId);
      }
    }
  }

  /**
   * The optional nested notification object. Only __typename is required; title and message may
   * each be null.
   */
  public static class Notification {
    /**
     * Indexes 0 to 2 are shared by the marshaller and the Mapper below. Only __typename is marked
     * non-null, matching the single check in the constructor.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("title", "title", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("message", "message", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    final @Nonnull String __typename;

    final @Nullable String title;

    final @Nullable String message;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public Notification(@Nonnull String __typename, @Nullable String title,
        @Nullable String message) {
      // The one required field. A null __typename makes construction fail with the named message.
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.title = title;
      this.message = message;
    }

    public @Nonnull String __typename() {
      return this.__typename;
    }

    public @Nullable String title() {
      return this.title;
    }

    public @Nullable String message() {
      return this.message;
    }

    /**
     * Writes the three fields at indexes 0, 1 and 2 in the same order the Mapper reads them.
     */
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], title);
          writer.writeString($responseFields[2], message);
        }
      };
    }

    @Override
    public String toString() {
      // Computed on the first call and cached, since all three fields are final.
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
      if (o == this) {
        return true;
      }
      if (o instanceof Notification) {
        Notification that = (Notification) o;
        // __typename is compared directly because it is never null. title and message use
        // null-aware comparison, so two null titles count as equal.
        return this.__typename.equals(that.__typename)
         && ((this.title == null) ? (that.title == null) : this.title.equals(that.title))
         && ((this.message == null) ? (that.message == null) : this.message.equals(that.message));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        // Uses the same multiply-then-XOR scheme as the message class, over three fields. With
        // title and message both null, h = ((1000003 ^ typenameHash) * 1000003) * 1000003, since
        // XOR with 0 changes nothing.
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

    /**
     * Holds no state and no nested mapper, because the object has only scalar fields.
     */
    public static final class Mapper implements ResponseFieldMapper<Notification> {
      @Override
      public Notification map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String title = reader.readString($responseFields[1]);
        final String message = reader.readString($responseFields[2]);
        // The constructor rejects a null __typename, so a response that omits it fails here.
        return new Notification(__typename, title, message);
      }
    }
  }
}
