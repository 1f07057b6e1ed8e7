/*
 * Defines a GraphQL query that fetches the conversation entries for one userId, together with the
 * immutable value types its response is read into. A caller creates the query, directly or through
 * Builder, and userId is stored in Variables. An Apollo client sends queryDocument() with the
 * output of Variables.marshaller(), then hands the response to responseFieldMapper(). Data.Mapper
 * reads the top-level object and delegates down through the GetUserConversations, Item and
 * Conversation mappers, each reading fields in the order of its class's $responseFields array.
 * Each value type's marshaller() writes the same fields back in that same order, and each value
 * type caches its toString and hashCode in volatile fields.
 */
package com.amazonaws.amplify.generated.graphql;

import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.Query;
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
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Implements Apollo's Query with Data as both the raw and the wrapped result type, so wrapData has
 * nothing to convert.
 */
public final class GetUserConversationsQuery implements Query<GetUserConversationsQuery.Data, GetUserConversationsQuery.Data, GetUserConversationsQuery.Variables> {
  /**
   * The selection set here must match the ResponseField arrays below field for field, because each
   * mapper reads only what its array lists. Adding a field therefore means editing both this text
   * and the matching class. The query takes one required String variable, userId.
   */
  public static final String OPERATION_DEFINITION = "query GetUserConversations($userId: String!) {\n"
      + "  getUserConversations(userId: $userId) {\n"
      + "    __typename\n"
      + "    items {\n"
      + "      __typename\n"
      + "      id\n"
      + "      conversationId\n"
      + "      conversation {\n"
      + "        __typename\n"
      + "        id\n"
      + "        name\n"
      + "        description\n"
      + "        displayPictureUrl\n"
      + "        deleted\n"
      + "      }\n"
      + "      userId\n"
      + "      isAdmin\n"
      + "      notification\n"
      + "      snoozeNotificationUntil\n"
      + "      lastMessageAt\n"
      + "      lastMessageText\n"
      + "      unread\n"
      + "      total\n"
      + "    }\n"
      + "    nextToken\n"
      + "  }\n"
      + "}";

  /**
   * queryDocument() returns this. The definition uses no fragments, so nothing is appended to it.
   */
  public static final String QUERY_DOCUMENT = OPERATION_DEFINITION;

  /**
   * One shared instance is returned by every name() call. Its string matches the operation name
   * inside OPERATION_DEFINITION.
   */
  private static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "GetUserConversations";
    }
  };

  /**
   * Built once in the constructor and never replaced, so variables() returns the same object on
   * every call.
   */
  private final GetUserConversationsQuery.Variables variables;

  public GetUserConversationsQuery(@Nonnull String userId) {
    // Checked here rather than in Variables, whose constructor stores whatever it is given. A null
    // userId fails at once with this message instead of going out as an unset required variable.
    Utils.checkNotNull(userId, "userId == null");
    variables = new GetUserConversationsQuery.Variables(userId);
  }

  @Override
  public String operationId() {
    return "bf24c43f408ec98fd74b0ecb8fe5368c0120f7f52e35469b0aec7490cc90e5c7";
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  /**
   * Returns its argument unchanged, since the raw and wrapped data types are both Data.
   */
  @Override
  public GetUserConversationsQuery.Data wrapData(GetUserConversationsQuery.Data data) {
    return data;
  }

  @Override
  public GetUserConversationsQuery.Variables variables() {
    return variables;
  }

  /**
   * Each call returns a fresh Data.Mapper, and each one builds its own chain of nested mappers.
   */
  @Override
  public ResponseFieldMapper<GetUserConversationsQuery.Data> responseFieldMapper() {
    return new Data.Mapper();
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  /**
   * Alternative to the constructor. build() applies the same non-null check.
   */
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    /**
     * Marked non-null but holds null until userId(...) is called. build() rejects it if it is
     * still unset.
     */
    @Nonnull
    private String userId;

    Builder() {
    }

    /**
     * Does no check, so a null passed here is caught only when build() runs. Returns this for
     * chaining, e.g. builder().userId("u1").build().
     */
    public Builder userId(@Nonnull String userId) {
      this.userId = userId;
      return this;
    }

    public GetUserConversationsQuery build() {
      // Fails with the same message the constructor gives, and the constructor then checks the
      // value again.
      Utils.checkNotNull(userId, "userId == null");
      return new GetUserConversationsQuery(userId);
    }
  }

  /**
   * Root of the response. It holds the single getUserConversations field, which may be null
   * because its ResponseField is marked optional.
   */
  public static class Data implements Operation.Data {
    /**
     * One entry, addressed as index 0 by both marshaller() and Mapper.map(). The argument map
     * binds the field's userId argument to the operation variable of the same name rather than to
     * a literal value. The true flag marks the field optional.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forObject("getUserConversations", "getUserConversations", new UnmodifiableMapBuilder<String, Object>(1)
        .put("userId", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "userId")
        .build())
      .build(), true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nullable
    final GetUserConversations getUserConversations;

    /**
     * Cached toString result, null until the first call.
     */
    private volatile String $toString;

    private volatile int $hashCode;

    /**
     * Set only after $hashCode is written. Because both fields are volatile, a thread that sees
     * true also sees the stored hash. A race between threads can only cause the hash to be
     * computed more than once.
     */
    private volatile boolean $hashCodeMemoized;

    /**
     * Stores the value as given, null included, with no check.
     */
    public Data(@Nullable GetUserConversations getUserConversations) {
      this.getUserConversations = getUserConversations;
    }

    public @Nullable GetUserConversations getUserConversations() {
      return this.getUserConversations;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // Passes null when there is no nested object. Otherwise it passes the nested object's
          // own marshaller, which writes that object's fields under this key.
          writer.writeObject($responseFields[0], getUserConversations != null ? getUserConversations.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      // Built on the first call and reused afterwards. A race can only build the string more than
      // once.
      if ($toString == null) {
        StringBuilder builder = new StringBuilder("Data{");
        builder.append("getUserConversations=").append(getUserConversations);
        builder.append("}");
        $toString = builder.toString();
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      // Compares the one field with a null-safe check, so two Data objects that both hold null are
      // equal.
      if (o instanceof Data) {
        Data that = (Data) o;
        return ((this.getUserConversations == null) ? (that.getUserConversations == null) : this.getUserConversations.equals(that.getUserConversations));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // The hash starts at 1, is multiplied by 1000003, then XORed with the field's hash, using 0
      // for null. A null getUserConversations gives 1 * 1000003 ^ 0 = 1000003.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= (getUserConversations == null) ? 0 : getUserConversations.hashCode();
        // The hash is stored before the flag is set, so a reader that sees the flag never gets the
        // default 0.
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<GetUserConversationsQuery.Data> {
      /**
       * Created once per Data.Mapper and reused for every nested read this mapper makes.
       */
      final GetUserConversations.Mapper getUserConversationsFieldMapper = new GetUserConversations.Mapper();

      @Override
      public GetUserConversationsQuery.Data map(ResponseReader reader) {
        // The ObjectReader receives a reader positioned on the getUserConversations object, and
        // the nested mapper builds the value from there.
        final GetUserConversations getUserConversations = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<GetUserConversations>() {
          @Override
          public GetUserConversations read(ResponseReader reader) {
            return getUserConversationsFieldMapper.map(reader);
          }
        });
        // The constructor accepts null here, so a response without this object still yields a
        // Data.
        return new GetUserConversationsQuery.Data(getUserConversations);
      }
    }
  }

  /**
   * Holds the items list and a nextToken string, both nullable, plus the required __typename.
   */
  public static class GetUserConversations {
    /**
     * marshaller() and Mapper.map() both address these entries by the fixed indices 0 to 2.
     * Reordering this array without updating both would pair values with the wrong field.
     * __typename is the only entry marked required.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("items", "items", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("nextToken", "nextToken", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nonnull
    final String __typename;

    @Nullable
    final List<Item> items;

    @Nullable
    final String nextToken;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public GetUserConversations(@Nonnull String __typename, @Nullable List<Item> items, @Nullable String nextToken) {
      // __typename is required in the schema, so a null fails here. items and nextToken are stored
      // as given.
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.items = items;
      this.nextToken = nextToken;
    }

    public @Nonnull String __typename() {
      return this.__typename;
    }

    public @Nullable List<Item> items() {
      return this.items;
    }

    public @Nullable String nextToken() {
      return this.nextToken;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          // Writes each list element through that element's own Item marshaller. The cast requires
          // every element to be an Item, which holds for lists built by Mapper.
          writer.writeList($responseFields[1], items, new ResponseWriter.ListWriter() {
            @Override
            public void write(Object value, ResponseWriter.ListItemWriter listItemWriter) {
              listItemWriter.writeObject(((Item) value).marshaller());
            }
          });
          // Written last, matching index 2 and the order in which the mapper reads.
          writer.writeString($responseFields[2], nextToken);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        StringBuilder builder = new StringBuilder("GetUserConversations{");
        builder.append("__typename=").append(__typename).append(", ");
        builder.append("items=").append(items).append(", ");
        builder.append("nextToken=").append(nextToken);
        builder.append("}");
        $toString = builder.toString();
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof GetUserConversations) {
        GetUserConversations that = (GetUserConversations) o;
        // __typename is compared directly because the constructor guarantees it is non-null, while
        // the nullable fields use the null-safe form. The lists compare element by element through
        // List.equals, which in turn calls Item.equals.
        return this.__typename.equals(that.__typename)
         && ((this.items == null) ? (that.items == null) : this.items.equals(that.items))
         && ((this.nextToken == null) ? (that.nextToken == null) : this.nextToken.equals(that.nextToken));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Uses the same multiply-then-XOR scheme as Data, applied over three fields in declaration
      // order.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        // A null list and an empty list hash differently: null contributes 0, while an empty List
        // hashes to 1 under the List contract.
        h ^= (items == null) ? 0 : items.hashCode();
        h *= 1000003;
        h ^= (nextToken == null) ? 0 : nextToken.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<GetUserConversations> {
      /**
       * One instance is shared by every element of the list, so a single mapper handles all items.
       */
      final Item.Mapper itemFieldMapper = new Item.Mapper();

      @Override
      public GetUserConversations map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // For each list element, readObject opens that element as an object and Item.Mapper builds
        // the Item from it. The resulting list keeps the order of the response.
        final List<Item> items = reader.readList($responseFields[1], new ResponseReader.ListReader<Item>() {
          @Override
          public Item read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<Item>() {
              @Override
              public Item read(ResponseReader reader) {
                return itemFieldMapper.map(reader);
              }
            });
          }
        });
        // Read after items, matching index 2.
        final String nextToken = reader.readString($responseFields[2]);
        return new GetUserConversations(__typename, items, nextToken);
      }
    }
  }

  /**
   * One element of the items list. It holds four required strings (__typename, id, conversationId,
   * userId), an optional nested Conversation, and nullable Boolean, String and Integer values.
   */
  public static class Item {
    /**
     * Twelve entries, addressed by marshaller() and Mapper.map() with the fixed indices 0 to 11.
     * Each field's index here must match in both places. Only the entries with false in the fourth
     * argument are required, and the constructor checks exactly those four.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("id", "id", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("conversationId", "conversationId", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("conversation", "conversation", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("userId", "userId", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forBoolean("isAdmin", "isAdmin", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forBoolean("notification", "notification", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("snoozeNotificationUntil", "snoozeNotificationUntil", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("lastMessageAt", "lastMessageAt", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("lastMessageText", "lastMessageText", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forInt("unread", "unread", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forInt("total", "total", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nonnull
    final String __typename;

    @Nonnull
    final String id;

    @Nonnull
    final String conversationId;

    @Nullable
    final Conversation conversation;

    @Nonnull
    final String userId;

    /**
     * Boxed so that a missing value stays null and is not read as false.
     */
    @Nullable
    final Boolean isAdmin;

    @Nullable
    final Boolean notification;

    /**
     * This and lastMessageAt are kept as the raw strings from the response, and no date parsing
     * happens in this class.
     */
    @Nullable
    final String snoozeNotificationUntil;

    @Nullable
    final String lastMessageAt;

    @Nullable
    final String lastMessageText;

    /**
     * Integer rather than int, so a missing count stays null instead of becoming 0.
     */
    @Nullable
    final Integer unread;

    @Nullable
    final Integer total;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public Item(@Nonnull String __typename, @Nonnull String id, @Nonnull String conversationId, @Nullable Conversation conversation, @Nonnull String userId, @Nullable Boolean isAdmin, @Nullable Boolean notification, @Nullable String snoozeNotificationUntil, @Nullable String lastMessageAt, @Nullable String lastMessageText, @Nullable Integer unread, @Nullable Integer total) {
      // The four required fields are checked in constructor order. If several are null, the first
      // failure reported is __typename, then id, conversationId and userId.
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.id = Utils.checkNotNull(id, "id == null");
      this.conversationId = Utils.checkNotNull(conversationId, "conversationId == null");
      this.conversation = conversation;
      this.userId = Utils.checkNotNull(userId, "userId == null");
      this.isAdmin = isAdmin;
      this.notification = notification;
      this.snoozeNotificationUntil = snoozeNotificationUntil;
      this.lastMessageAt = lastMessageAt;
      this.lastMessageText = lastMessageText;
      this.unread = unread;
      this.total = total;
    }

    public @Nonnull String __typename() {
      return this.__typename;
    }

    public @Nonnull String id() {
      return this.id;
    }

    public @Nonnull String conversationId() {
      return this.conversationId;
    }

    public @Nullable Conversation conversation() {
      return this.conversation;
    }

    public @Nonnull String userId() {
      return this.userId;
    }

    public @Nullable Boolean isAdmin() {
      return this.isAdmin;
    }

    public @Nullable Boolean notification() {
      return this.notification;
    }

    public @Nullable String snoozeNotificationUntil() {
      return this.snoozeNotificationUntil;
    }

    public @Nullable String lastMessageAt() {
      return this.lastMessageAt;
    }

    public @Nullable String lastMessageText() {
      return this.lastMessageText;
    }

    public @Nullable Integer unread() {
      return this.unread;
    }

    public @Nullable Integer total() {
      return this.total;
    }

    /**
     * Writes all twelve fields in index order, 0 to 11.
     */
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], id);
          writer.writeString($responseFields[2], conversationId);
          // The nested Conversation writes through its own marshaller, and null is passed when
          // there is no conversation.
          writer.writeObject($responseFields[3], conversation != null ? conversation.marshaller() : null);
          writer.writeString($responseFields[4], userId);
          writer.writeBoolean($responseFields[5], isAdmin);
          writer.writeBoolean($responseFields[6], notification);
          writer.writeString($responseFields[7], snoozeNotificationUntil);
          writer.writeString($responseFields[8], lastMessageAt);
          writer.writeString($responseFields[9], lastMessageText);
          // The counts are passed boxed, so a null count reaches the writer unchanged.
          writer.writeInt($responseFields[10], unread);
          writer.writeInt($responseFields[11], total);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        StringBuilder builder = new StringBuilder("Item{");
        builder.append("__typename=").append(__typename).append(", ");
        builder.append("id=").append(id).append(", ");
        builder.append("conversationId=").append(conversationId).append(", ");
        builder.append("conversation=").append(conversation).append(", ");
        builder.append("userId=").append(userId).append(", ");
        builder.append("isAdmin=").append(isAdmin).append(", ");
        builder.append("notification=").append(notification).append(", ");
        builder.append("snoozeNotificationUntil=").append(snoozeNotificationUntil).append(", ");
        builder.append("lastMessageAt=").append(lastMessageAt).append(", ");
        builder.append("lastMessageText=").append(lastMessageText).append(", ");
        builder.append("unread=").append(unread).append(", ");
        builder.append("total=").append(total);
        builder.append("}");
        $toString = builder.toString();
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Item) {
        Item that = (Item) o;
        // The four required fields use equals directly. The rest use the null-safe form, and the
        // nested Conversation is compared through Conversation.equals.
        return this.__typename.equals(that.__typename)
         && this.id.equals(that.id)
         && this.conversationId.equals(that.conversationId)
         && ((this.conversation == null) ? (that.conversation == null) : this.conversation.equals(that.conversation))
         && this.userId.equals(that.userId)
         && ((this.isAdmin == null) ? (that.isAdmin == null) : this.isAdmin.equals(that.isAdmin))
         && ((this.notification == null) ? (that.notification == null) : this.notification.equals(that.notification))
         && ((this.snoozeNotificationUntil == null) ? (that.snoozeNotificationUntil == null) : this.snoozeNotificationUntil.equals(that.snoozeNotificationUntil))
         && ((this.lastMessageAt == null) ? (that.lastMessageAt == null) : this.lastMessageAt.equals(that.lastMessageAt))
         && ((this.lastMessageText == null) ? (that.lastMessageText == null) : this.lastMessageText.equals(that.lastMessageText))
         && ((this.unread == null) ? (that.unread == null) : this.unread.equals(that.unread))
         && ((this.total == null) ? (that.total == null) : this.total.equals(that.total));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Applies the 1000003 multiply-then-XOR scheme across all twelve fields in declaration
      // order. Changing the field order changes every resulting hash.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= id.hashCode();
        h *= 1000003;
        h ^= conversationId.hashCode();
        h *= 1000003;
        h ^= (conversation == null) ? 0 : conversation.hashCode();
        h *= 1000003;
        h ^= userId.hashCode();
        h *= 1000003;
        h ^= (isAdmin == null) ? 0 : isAdmin.hashCode();
        h *= 1000003;
        h ^= (notification == null) ? 0 : notification.hashCode();
        h *= 1000003;
        h ^= (snoozeNotificationUntil == null) ? 0 : snoozeNotificationUntil.hashCode();
        h *= 1000003;
        h ^= (lastMessageAt == null) ? 0 : lastMessageAt.hashCode();
        h *= 1000003;
        h ^= (lastMessageText == null) ? 0 : lastMessageText.hashCode();
        h *= 1000003;
        h ^= (unread == null) ? 0 : unread.hashCode();
        h *= 1000003;
        h ^= (total == null) ? 0 : total.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Item> {
      /**
       * Reused for the conversation field of every Item this mapper reads.
       */
      final Conversation.Mapper conversationFieldMapper = new Conversation.Mapper();

      /**
       * Reads fields strictly in $responseFields order, 0 to 11, and passes them to the
       * constructor in the same order. A null in any of the four required fields makes the
       * constructor throw.
       */
      @Override
      public Item map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String id = reader.readString($responseFields[1]);
        final String conversationId = reader.readString($responseFields[2]);
        // Conversation.Mapper runs on the nested reader to build the embedded conversation object.
        final Conversation conversation = reader.readObject($responseFields[3], new ResponseReader.ObjectReader<Conversation>() {
          @Override
          public Conversation read(ResponseReader reader) {
            return conversationFieldMapper.map(reader);
          }
        });
        final String userId = reader.readString($responseFields[4]);
        final Boolean isAdmin = reader.readBoolean($responseFields[5]);
        final Boolean notification = reader.readBoolean($responseFields[6]);
        final String snoozeNotificationUntil = reader.readString($responseFields[7]);
        final String lastMessageAt = reader.readString($responseFields[8]);
        final String lastMessageText = reader.readString($responseFields[9]);
        final Integer unread = reader.readInt($responseFields[10]);
        final Integer total = reader.readInt($responseFields[11]);
        // Argument order must follow the constructor's parameter list. Several neighbouring
        // parameters share a type, so a swap would still compile.
        return new Item(__typename, id, conversationId, conversation, userId, isAdmin, notification, snoozeNotificationUntil, lastMessageAt, lastMessageText, unread, total);
      }
    }
  }

  /**
   * Nested conversation details of an Item. It has a required __typename and id, and four nullable
   * values.
   */
  public static class Conversation {
    /**
     * marshaller() and Mapper.map() both address these entries by the indices 0 to 5.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("id", "id", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("name", "name", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("description", "description", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("displayPictureUrl", "displayPictureUrl", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forBoolean("deleted", "deleted", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nonnull
    final String __typename;

    @Nonnull
    final String id;

    @Nullable
    final String name;

    @Nullable
    final String description;

    @Nullable
    final String displayPictureUrl;

    /**
     * Boxed so that an absent value stays null rather than becoming false.
     */
    @Nullable
    final Boolean deleted;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    /**
     * Only __typename and id are checked. The other four values are stored as given, null
     * included.
     */
    public Conversation(@Nonnull String __typename, @Nonnull String id, @Nullable String name, @Nullable String description, @Nullable String displayPictureUrl, @Nullable Boolean deleted) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.id = Utils.checkNotNull(id, "id == null");
      this.name = name;
      this.description = description;
      this.displayPictureUrl = displayPictureUrl;
      this.deleted = deleted;
    }

    public @Nonnull String __typename() {
      return this.__typename;
    }

    public @Nonnull String id() {
      return this.id;
    }

    public @Nullable String name() {
      return this.name;
    }

    public @Nullable String description() {
      return this.description;
    }

    public @Nullable String displayPictureUrl() {
      return this.displayPictureUrl;
    }

    public @Nullable Boolean deleted() {
      return this.deleted;
    }

    /**
     * Writes the six fields in index order, 0 to 5, which is also the order the mapper reads them.
     */
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], id);
          writer.writeString($responseFields[2], name);
          writer.writeString($responseFields[3], description);
          writer.writeString($responseFields[4], displayPictureUrl);
          writer.writeBoolean($responseFields[5], deleted);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        StringBuilder builder = new StringBuilder("Conversation{");
        builder.append("__typename=").append(__typename).append(", ");
        builder.append("id=").append(id).append(", ");
        builder.append("name=").append(name).append(", ");
        builder.append("description=").append(description).append(", ");
        builder.append("displayPictureUrl=").append(displayPictureUrl).append(", ");
        builder.append("deleted=").append(deleted);
        builder.append("}");
        $toString = builder.toString();
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Conversation) {
        Conversation that = (Conversation) o;
        // The two required strings are compared directly, and the four nullable fields use the
        // null-safe form.
        return this.__typename.equals(that.__typename)
         && this.id.equals(that.id)
         && ((this.name == null) ? (that.name == null) : this.name.equals(that.name))
         && ((this.description == null) ? (that.description == null) : this.description.equals(that.description))
         && ((this.displayPictureUrl == null) ? (that.displayPictureUrl == null) : this.displayPictureUrl.equals(that.displayPictureUrl))
         && ((this.deleted == null) ? (that.deleted == null) : this.deleted.equals(that.deleted));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Uses the same multiply-then-XOR scheme over six fields, contributing 0 for each null.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= id.hashCode();
        h *= 1000003;
        h ^= (name == null) ? 0 : name.hashCode();
        h *= 1000003;
        h ^= (description == null) ? 0 : description.hashCode();
        h *= 1000003;
        h ^= (displayPictureUrl == null) ? 0 : displayPictureUrl.hashCode();
        h *= 1000003;
        h ^= (deleted == null) ? 0 : deleted.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * Has no nested mappers, because every field here is a scalar read directly.
     */
    public static final class Mapper implements ResponseFieldMapper<Conversation> {
      @Override
      public Conversation map(ResponseReader reader) {
        // Reads in index order, 0 to 5, the same order marshaller() writes.
        final String __typename = reader.readString($responseFields[0]);
        final String id = reader.readString($responseFields[1]);
        final String name = reader.readString($responseFields[2]);
        final String description = reader.readString($responseFields[3]);
        final String displayPictureUrl = reader.readString($responseFields[4]);
        final Boolean deleted = reader.readBoolean($responseFields[5]);
        return new Conversation(__typename, id, name, description, displayPictureUrl, deleted);
      }
    }
  }

  /**
   * Holds the single userId variable and exposes it both as a map and through a marshaller. The
   * query constructor checks userId before this class receives it.
   */
  public static final class Variables extends Operation.Variables {
    @Nonnull
    private final String userId;

    /**
     * Insertion-ordered map filled once in the constructor. It is transient, so Java serialization
     * skips it.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    /**
     * Package-private and called here only by GetUserConversationsQuery after that class's null
     * check. The value is stored twice, in the field and in valueMap.
     */
    Variables(@Nonnull String userId) {
      this.userId = userId;
      this.valueMap.put("userId", userId);
    }

    public @Nonnull String userId() {
      return userId;
    }

    @Override
    public Map<String, Object> valueMap() {
      // Returns a read-only view of the internal map, so callers cannot change the variables
      // through it.
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          // Writes the variable under the name userId, matching $userId in OPERATION_DEFINITION.
          writer.writeString("userId", userId);
        }
      };
    }
  }
}
