/*
 * Defines an Apollo GraphQL subscription that, for an optional userId variable, receives a
 * conversation summary each time it changes: the conversation and user ids, the last message time
 * and text, the unread and total counts, and a notification flag. A caller creates the operation
 * through the constructor or the Builder, and both wrap userId in Variables. Apollo sends
 * queryDocument() along with the variables that Variables.marshaller() writes. Data.Mapper parses
 * each incoming payload and hands the nested object to
 * OnUpdateLastMessageInUserConversation.Mapper. The $responseFields arrays fix the field order
 * that both the mappers and the marshallers use.
 */
package com.amazonaws.amplify.generated.graphql;

import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseFieldMapper;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseReader;
import com.apollographql.apollo.api.ResponseWriter;
import com.apollographql.apollo.api.Subscription;
import com.apollographql.apollo.api.internal.UnmodifiableMapBuilder;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class OnUpdateLastMessageInUserConversationSubscription implements Subscription<OnUpdateLastMessageInUserConversationSubscription.Data, OnUpdateLastMessageInUserConversationSubscription.Data, OnUpdateLastMessageInUserConversationSubscription.Variables> {
  /**
   * OPERATION_DEFINITION and QUERY_DOCUMENT hold the same text, but queryDocument() returns only
   * QUERY_DOCUMENT. The fields selected here must match the names in the $responseFields arrays
   * below, because the mappers read exactly those names from each payload.
   */
  public static final String OPERATION_DEFINITION = "subscription OnUpdateLastMessageInUserConversation($userId: String) {\n"
      + "  onUpdateLastMessageInUserConversation(userId: $userId) {\n"
      + "    __typename\n"
      + "    conversationId\n"
      + "    userId\n"
      + "    lastMessageAt\n"
      + "    lastMessageText\n"
      + "    unread\n"
      + "    total\n"
      + "    notification\n"
      + "  }\n"
      + "}";

  public static final String QUERY_DOCUMENT = "subscription OnUpdateLastMessageInUserConversation($userId: String) {\n"
      + "  onUpdateLastMessageInUserConversation(userId: $userId) {\n"
      + "    __typename\n"
      + "    conversationId\n"
      + "    userId\n"
      + "    lastMessageAt\n"
      + "    lastMessageText\n"
      + "    unread\n"
      + "    total\n"
      + "    notification\n"
      + "  }\n"
      + "}";

  /**
   * One shared instance serves every subscription object; its name equals the operation name
   * written in the document strings.
   */
  private static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "OnUpdateLastMessageInUserConversation";
    }
  };

  private final OnUpdateLastMessageInUserConversationSubscription.Variables variables;

  /**
   * A null userId is accepted and stored as is, so the userId variable is still sent, with a null
   * value.
   */
  public OnUpdateLastMessageInUserConversationSubscription(@Nullable String userId) {
    variables = new OnUpdateLastMessageInUserConversationSubscription.Variables(userId);
  }

  @Override
  public String operationId() {
    // Returns this fixed string unchanged on every call; nothing here derives it from
    // QUERY_DOCUMENT, so editing the document text does not change it.
    return "74c3ff844ffee0ca0d8b1fbb3ed376fa3cda5ea5cb6250cb94a4f1dd5b8074aa";
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public OnUpdateLastMessageInUserConversationSubscription.Variables variables() {
    return variables;
  }

  @Override
  public ResponseFieldMapper<OnUpdateLastMessageInUserConversationSubscription.Data> responseFieldMapper() {
    // Creates a new mapper on every call; Data.Mapper keeps only a reusable child mapper and holds
    // no state from one response to the next.
    return new OnUpdateLastMessageInUserConversationSubscription.Data.Mapper();
  }

  @Override
  public OnUpdateLastMessageInUserConversationSubscription.Data wrapData(
      OnUpdateLastMessageInUserConversationSubscription.Data data) {
    // The parsed and wrapped data types are the same class, so the parsed Data is returned
    // untouched.
    return data;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  public static final class Variables extends Operation.Variables {
    @Nullable
    private final String userId;

    /**
     * Filled once in the constructor and never changed afterwards. The key "userId" is present
     * even when its value is null, so the map always has exactly one entry. Being transient, it is
     * left out of Java serialization.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    Variables(@Nullable String userId) {
      this.userId = userId;
      this.valueMap.put("userId", userId);
    }

    @Nullable
    public String userId() {
      return userId;
    }

    @Override
    public Map<String, Object> valueMap() {
      // Callers get a read-only view, so they cannot add or change variables behind the
      // operation's back.
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          // Writes the same value that valueMap holds, which may be null.
          writer.writeString("userId", userId);
        }
      };
    }
  }

  public static class Data implements Operation.Data {
    static final ResponseField[] $responseFields = {
      ResponseField.forObject("onUpdateLastMessageInUserConversation", "onUpdateLastMessageInUserConversation", new UnmodifiableMapBuilder<String, Object>(1)
        .put("userId", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "userId")
        .build())
      .build(), true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nullable
    final OnUpdateLastMessageInUserConversationSubscription.OnUpdateLastMessageInUserConversation onUpdateLastMessageInUserConversation;

    /**
     * These fields cache toString and hashCode. They are volatile so a cached value is visible to
     * other threads. Two threads may both compute a value at the same time, but the results are
     * equal because every field they read is final.
     */
    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public Data(
        @Nullable OnUpdateLastMessageInUserConversationSubscription.OnUpdateLastMessageInUserConversation onUpdateLastMessageInUserConversation) {
      this.onUpdateLastMessageInUserConversation = onUpdateLastMessageInUserConversation;
    }

    @Nullable
    public OnUpdateLastMessageInUserConversationSubscription.OnUpdateLastMessageInUserConversation onUpdateLastMessageInUserConversation(
        ) {
      return this.onUpdateLastMessageInUserConversation;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // A missing nested object is written as null, so its own marshaller is never called on a
          // null reference.
          writer.writeObject($responseFields[0], onUpdateLastMessageInUserConversation != null ? onUpdateLastMessageInUserConversation.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Data{"
          + "onUpdateLastMessageInUserConversation=" + onUpdateLastMessageInUserConversation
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
        // Two Data objects are equal when both nested objects are null or the nested objects are
        // equal.
        return (this.onUpdateLastMessageInUserConversation == null) ? (that.onUpdateLastMessageInUserConversation == null) : this.onUpdateLastMessageInUserConversation.equals(that.onUpdateLastMessageInUserConversation);
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        // Uses the same multiply-then-xor pattern as the nested class. With a null nested object
        // the result is 1 * 1000003 ^ 0 = 1000003.
        int h = 1;
        h *= 1000003;
        h ^= (onUpdateLastMessageInUserConversation == null) ? 0 : onUpdateLastMessageInUserConversation.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Data> {
      final OnUpdateLastMessageInUserConversationSubscription.OnUpdateLastMessageInUserConversation.Mapper onUpdateLastMessageInUserConversationFieldMapper = new OnUpdateLastMessageInUserConversationSubscription.OnUpdateLastMessageInUserConversation.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // Reads field 0 as an object and passes the nested reader to the child mapper created once
        // per Data.Mapper, so no new child mapper is built for each payload.
        final OnUpdateLastMessageInUserConversationSubscription.OnUpdateLastMessageInUserConversation onUpdateLastMessageInUserConversation = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<OnUpdateLastMessageInUserConversationSubscription.OnUpdateLastMessageInUserConversation>() {
          @Override
          public OnUpdateLastMessageInUserConversationSubscription.OnUpdateLastMessageInUserConversation read(ResponseReader reader) {
            return onUpdateLastMessageInUserConversationFieldMapper.map(reader);
          }
        });
        return new Data(onUpdateLastMessageInUserConversation);
      }
    }
  }

  public static class OnUpdateLastMessageInUserConversation {
    /**
     * Index positions 0 to 7 are shared by marshaller() and Mapper.map(), so reordering this array
     * without changing both would mix up the fields. The first three entries are not optional
     * (false), and the other five are optional (true).
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("conversationId", "conversationId", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("userId", "userId", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("lastMessageAt", "lastMessageAt", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("lastMessageText", "lastMessageText", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forInt("unread", "unread", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forInt("total", "total", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forBoolean("notification", "notification", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nonnull
    final String __typename;

    @Nonnull
    final String conversationId;

    @Nonnull
    final String userId;

    @Nullable
    final String lastMessageAt;

    @Nullable
    final String lastMessageText;

    @Nullable
    final Integer unread;

    @Nullable
    final Integer total;

    @Nullable
    final Boolean notification;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public OnUpdateLastMessageInUserConversation(@Nonnull String __typename,
        @Nonnull String conversationId, @Nonnull String userId, @Nullable String lastMessageAt,
        @Nullable String lastMessageText, @Nullable Integer unread, @Nullable Integer total,
        @Nullable Boolean notification) {
      // The three required values are checked here, so a payload that lacks __typename,
      // conversationId or userId fails when the object is built instead of leaving a null in an
      // @Nonnull field.
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.conversationId = Utils.checkNotNull(conversationId, "conversationId == null");
      this.userId = Utils.checkNotNull(userId, "userId == null");
      // The remaining five values may be null and are stored without checks.
      this.lastMessageAt = lastMessageAt;
      this.lastMessageText = lastMessageText;
      this.unread = unread;
      this.total = total;
      this.notification = notification;
    }

    @Nonnull
    public String __typename() {
      return this.__typename;
    }

    @Nonnull
    public String conversationId() {
      return this.conversationId;
    }

    @Nonnull
    public String userId() {
      return this.userId;
    }

    @Nullable
    public String lastMessageAt() {
      return this.lastMessageAt;
    }

    @Nullable
    public String lastMessageText() {
      return this.lastMessageText;
    }

    @Nullable
    public Integer unread() {
      return this.unread;
    }

    @Nullable
    public Integer total() {
      return this.total;
    }

    @Nullable
    public Boolean notification() {
      return this.notification;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // Writes fields in index order 0 to 7 with the writer method that fits each type. Null
          // optional values are passed on to the writer as they are.
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], conversationId);
          writer.writeString($responseFields[2], userId);
          writer.writeString($responseFields[3], lastMessageAt);
          writer.writeString($responseFields[4], lastMessageText);
          writer.writeInt($responseFields[5], unread);
          writer.writeInt($responseFields[6], total);
          writer.writeBoolean($responseFields[7], notification);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "OnUpdateLastMessageInUserConversation{"
          + "__typename=" + __typename + ", "
          + "conversationId=" + conversationId + ", "
          + "userId=" + userId + ", "
          + "lastMessageAt=" + lastMessageAt + ", "
          + "lastMessageText=" + lastMessageText + ", "
          + "unread=" + unread + ", "
          + "total=" + total + ", "
          + "notification=" + notification
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof OnUpdateLastMessageInUserConversation) {
        OnUpdateLastMessageInUserConversation that = (OnUpdateLastMessageInUserConversation) o;
        // The required fields are compared directly because the constructor guarantees they are
        // not null. The optional fields use a null-safe comparison, where two nulls count as
        // equal.
        return this.__typename.equals(that.__typename)
         && this.conversationId.equals(that.conversationId)
         && this.userId.equals(that.userId)
         && ((this.lastMessageAt == null) ? (that.lastMessageAt == null) : this.lastMessageAt.equals(that.lastMessageAt))
         && ((this.lastMessageText == null) ? (that.lastMessageText == null) : this.lastMessageText.equals(that.lastMessageText))
         && ((this.unread == null) ? (that.unread == null) : this.unread.equals(that.unread))
         && ((this.total == null) ? (that.total == null) : this.total.equals(that.total))
         && ((this.notification == null) ? (that.notification == null) : this.notification.equals(that.notification));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        // For each field in declaration order, h is multiplied by 1000003 and then xored with that
        // field's hash, and a null field adds 0. For example, the first step gives 1 * 1000003 ^
        // __typename.hashCode().
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= conversationId.hashCode();
        h *= 1000003;
        h ^= userId.hashCode();
        h *= 1000003;
        h ^= (lastMessageAt == null) ? 0 : lastMessageAt.hashCode();
        h *= 1000003;
        h ^= (lastMessageText == null) ? 0 : lastMessageText.hashCode();
        h *= 1000003;
        h ^= (unread == null) ? 0 : unread.hashCode();
        h *= 1000003;
        h ^= (total == null) ? 0 : total.hashCode();
        h *= 1000003;
        h ^= (notification == null) ? 0 : notification.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<OnUpdateLastMessageInUserConversation> {
      @Override
      public OnUpdateLastMessageInUserConversation map(ResponseReader reader) {
        // Reads fields in the same index order as the array. readInt and readBoolean return boxed
        // values, which can be null for the optional fields.
        final String __typename = reader.readString($responseFields[0]);
        final String conversationId = reader.readString($responseFields[1]);
        final String userId = reader.readString($responseFields[2]);
        final String lastMessageAt = reader.readString($responseFields[3]);
        final String lastMessageText = reader.readString($responseFields[4]);
        final Integer unread = reader.readInt($responseFields[5]);
        final Integer total = reader.readInt($responseFields[6]);
        final Boolean notification = reader.readBoolean($responseFields[7]);
        // The constructor checks the three required values again, so a missing required field
        // surfaces here while the payload is being parsed.
        return new OnUpdateLastMessageInUserConversation(__typename, conversationId, userId, lastMessageAt, lastMessageText, unread, total, notification);
      }
    }
  }

  /**
   * A mutable helper that starts with a null userId. Each call to build() creates a new
   * subscription with the current value, and later setter calls do not change subscriptions
   * already built.
   */
  public static final class Builder {
    @Nullable
    private String userId;

    /**
     * Package-private, so code outside this package gets a Builder through the static builder()
     * method.
     */
    Builder() {
    }

    /**
     * Returns the same Builder so calls can be chained; passing null is allowed and clears any
     * earlier value.
     */
    public Builder userId(@Nullable String userId) {
      this.userId = userId;
      return this;
    }

    public OnUpdateLastMessageInUserConversationSubscription build() {
      return new OnUpdateLastMessageInUserConversationSubscription(userId);
    }
  }
}
