/*
 * Describes a GraphQL mutation that creates a user-conversation record and maps its JSON response
 * into immutable value objects. A caller builds the mutation from a CreateUserConversationInput,
 * either directly or through Builder, and the input is wrapped in Variables, which exposes it both
 * as a name-keyed map and as a marshaller. Through the Apollo Mutation interface, the operation
 * supplies its text (queryDocument), its variables and a root mapper. Parsing runs top-down:
 * Data.Mapper reads the createUserConversation object with CreateUserConversation.Mapper, which in
 * turn reads the nested conversation with Conversation.Mapper. Each response class keeps a static
 * $responseFields array whose index order must match its mapper, marshaller and constructor, and
 * caches toString and hashCode after the first call.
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
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import type.CreateUserConversationInput;

/**
 * Data appears as both the parsed and the exposed data type because the response is not wrapped in
 * another type; wrapData therefore returns its argument unchanged.
 */
public final class CreateUserConversationMutation implements Mutation<CreateUserConversationMutation.Data, CreateUserConversationMutation.Data, CreateUserConversationMutation.Variables> {
  /**
   * Operation text with one required variable, $input. Its selection order, including __typename
   * at each object level, matches the $responseFields arrays below. Adding or reordering a
   * selected field means changing the array, fields, constructor, mapper, marshaller, toString,
   * equals and hashCode of that class together.
   */
  public static final String OPERATION_DEFINITION = "mutation CreateUserConversation($input: CreateUserConversationInput!) {\n"
      + "  createUserConversation(input: $input) {\n"
      + "    __typename\n"
      + "    id\n"
      + "    conversationId\n"
      + "    conversation {\n"
      + "      __typename\n"
      + "      id\n"
      + "      accountId\n"
      + "      name\n"
      + "      isPublicConversation\n"
      + "      participantsCanPost\n"
      + "      description\n"
      + "      displayPictureUrl\n"
      + "      mediaId\n"
      + "      adminUsers\n"
      + "      deleted\n"
      + "      status\n"
      + "      inboxId\n"
      + "      read\n"
      + "      lastMessageAt\n"
      + "      lastMessageText\n"
      + "      updatedDate\n"
      + "    }\n"
      + "    userId\n"
      + "    isAdmin\n"
      + "    notification\n"
      + "    snoozeNotificationUntil\n"
      + "    lastMessageAt\n"
      + "    lastMessageText\n"
      + "    unread\n"
      + "    total\n"
      + "  }\n"
      + "}";

  /**
   * The whole document is this one definition with nothing appended, and queryDocument() returns
   * it.
   */
  public static final String QUERY_DOCUMENT = OPERATION_DEFINITION;

  /**
   * One shared instance returned by name(); its string matches the operation name written in
   * OPERATION_DEFINITION.
   */
  private static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "CreateUserConversation";
    }
  };

  /**
   * Assigned once in the constructor and never null there, because a null input is rejected before
   * it is built.
   */
  private final CreateUserConversationMutation.Variables variables;

  /**
   * Utils.checkNotNull fails with the message "input == null" before any state is set, so every
   * constructed mutation carries a usable variable set.
   */
  public CreateUserConversationMutation(@Nonnull CreateUserConversationInput input) {
    Utils.checkNotNull(input, "input == null");
    variables = new CreateUserConversationMutation.Variables(input);
  }

  @Override
  public String operationId() {
    // Returns the same fixed identifier string for every instance, whatever the variables are.
    return "f56ee225de5e7da8b21067de13acaaaa2012410b064f6e686d606d058e83c4fb";
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public CreateUserConversationMutation.Variables variables() {
    return variables;
  }

  @Override
  public ResponseFieldMapper<CreateUserConversationMutation.Data> responseFieldMapper() {
    // A fresh root mapper on each call. Creating it also creates the nested
    // CreateUserConversation.Mapper and, through that, a Conversation.Mapper, so one call yields
    // the whole parsing chain.
    return new CreateUserConversationMutation.Data.Mapper();
  }

  @Override
  public CreateUserConversationMutation.Data wrapData(CreateUserConversationMutation.Data data) {
    return data;
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  /**
   * Alternative to the constructor that defers the null check to build().
   */
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    /**
     * Stays null until input(...) is called, despite the annotation; build() is where a missing
     * value is caught.
     */
    private @Nonnull CreateUserConversationInput input;

    Builder() {
    }

    /**
     * Does not check for null and returns this for chaining; a second call replaces the earlier
     * value.
     */
    public Builder input(@Nonnull CreateUserConversationInput input) {
      this.input = input;
      return this;
    }

    /**
     * The check here plus the one in the constructor means a builder without input never produces
     * a mutation.
     */
    public CreateUserConversationMutation build() {
      Utils.checkNotNull(input, "input == null");
      return new CreateUserConversationMutation(input);
    }
  }

  /**
   * Holds the single operation variable in two forms: the typed field behind input() and
   * marshaller(), and the name-keyed map behind valueMap().
   */
  public static final class Variables extends Operation.Variables {
    /**
     * Insertion-ordered map keyed by GraphQL variable name. Being transient, it is skipped by Java
     * serialization. Its only entry is put by the constructor.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    private final @Nonnull CreateUserConversationInput input;

    /**
     * Package-private, so outside code gets Variables only through the mutation, whose constructor
     * has already rejected a null input.
     */
    Variables(@Nonnull CreateUserConversationInput input) {
      this.input = input;
      this.valueMap.put("input", input);
    }

    public @Nonnull CreateUserConversationInput input() {
      return input;
    }

    @Override
    public Map<String, Object> valueMap() {
      // Read-only view over the live map: callers can see the "input" entry but cannot add or
      // remove variables.
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          // The key "input" must match $input in OPERATION_DEFINITION. The input object's own
          // marshaller writes its nested fields.
          writer.writeObject("input", input.marshaller());
        }
      };
    }
  }

  /**
   * Root of the response: holds the object returned under createUserConversation, or null when the
   * response carries none.
   */
  public static class Data implements Operation.Data {
    /**
     * The single root descriptor. Its response key and field name are both createUserConversation.
     * The argument map ties the argument input to the operation variable named input (kind
     * Variable) rather than to a literal value. The true flag marks the field optional, which is
     * why the stored object may be null.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forObject("createUserConversation", "createUserConversation", new UnmodifiableMapBuilder<String, Object>(1)
        .put("input", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "input")
          .build())
        .build(), true, Collections.<ResponseField.Condition>emptyList())
    };

    final @Nullable CreateUserConversation createUserConversation;

    /**
     * Cache for toString(), built on the first call. Being volatile, a string stored by one thread
     * is seen by others.
     */
    private volatile String $toString;

    private volatile int $hashCode;

    /**
     * Set only after $hashCode is stored. Since both are volatile, a thread that reads true also
     * sees the stored hash. Two threads may both compute it, but they get the same value because
     * the hashed field is final.
     */
    private volatile boolean $hashCodeMemoized;

    public Data(@Nullable CreateUserConversation createUserConversation) {
      this.createUserConversation = createUserConversation;
    }

    public @Nullable CreateUserConversation createUserConversation() {
      return this.createUserConversation;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // Writes null when there is no object; otherwise the nested object writes its own fields
          // under this key.
          writer.writeObject($responseFields[0], createUserConversation != null ? createUserConversation.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      // The nested object's toString is called once here, and the first result is kept for the
      // life of this object.
      if ($toString == null) {
        $toString = "Data{"
          + "createUserConversation=" + createUserConversation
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
        // Null-safe comparison: two Data objects are equal when both lack the object or when the
        // nested objects are equal.
        return ((this.createUserConversation == null) ? (that.createUserConversation == null) : this.createUserConversation.equals(that.createUserConversation));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Start at 1, multiply by 1000003, then XOR the field's hash, using 0 for null. With a null
      // createUserConversation the result is 1 * 1000003 = 1000003, XOR 0, which stays 1000003.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= (createUserConversation == null) ? 0 : createUserConversation.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Data> {
      /**
       * Created once per root mapper and reused for every read it performs.
       */
      final CreateUserConversation.Mapper createUserConversationFieldMapper = new CreateUserConversation.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // The anonymous ObjectReader only forwards to the shared nested mapper, which builds the
        // CreateUserConversation from the reader it is handed.
        final CreateUserConversation createUserConversation = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<CreateUserConversation>() {
          @Override
          public CreateUserConversation read(ResponseReader reader) {
            return createUserConversationFieldMapper.map(reader);
          }
        });
        return new Data(createUserConversation);
      }
    }
  }

  /**
   * Result object of the mutation: identifiers, two required flags, optional last-message fields
   * and counters, plus the nested conversation.
   */
  public static class CreateUserConversation {
    /**
     * Field descriptors in selection order. Each index is shared by the marshaller
     * (writeX($responseFields[i], ...)) and the mapper (readX($responseFields[i])), so the order
     * is a contract across those methods. The fourth argument is the optional flag: __typename,
     * conversationId, userId, isAdmin and notification are required (false), and the other fields
     * may be null.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("id", "id", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("conversationId", "conversationId", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("conversation", "conversation", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("userId", "userId", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forBoolean("isAdmin", "isAdmin", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forBoolean("notification", "notification", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("snoozeNotificationUntil", "snoozeNotificationUntil", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("lastMessageAt", "lastMessageAt", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("lastMessageText", "lastMessageText", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forInt("unread", "unread", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forInt("total", "total", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    final @Nonnull String __typename;

    final @Nullable String id;

    final @Nonnull String conversationId;

    final @Nullable Conversation conversation;

    final @Nonnull String userId;

    /**
     * Stored as primitives to match their required descriptors, so they cannot be null here;
     * equals compares them with == and hashCode boxes them.
     */
    final boolean isAdmin;

    final boolean notification;

    final @Nullable String snoozeNotificationUntil;

    final @Nullable String lastMessageAt;

    final @Nullable String lastMessageText;

    final @Nullable Integer unread;

    final @Nullable Integer total;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    /**
     * Rejects null only for the three required strings (__typename, conversationId, userId) and
     * names the field in the message. Optional values, including a null conversation or null
     * counters, are stored exactly as given.
     */
    public CreateUserConversation(@Nonnull String __typename, @Nullable String id,
        @Nonnull String conversationId, @Nullable Conversation conversation,
        @Nonnull String userId, boolean isAdmin, boolean notification,
        @Nullable String snoozeNotificationUntil, @Nullable String lastMessageAt,
        @Nullable String lastMessageText, @Nullable Integer unread, @Nullable Integer total) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.id = id;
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

    public @Nullable String id() {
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

    public boolean isAdmin() {
      return this.isAdmin;
    }

    public boolean notification() {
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
     * Writes each field in descriptor order with the writer method that matches its type. The
     * nested conversation writes itself, or null is written in its place.
     */
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], id);
          writer.writeString($responseFields[2], conversationId);
          writer.writeObject($responseFields[3], conversation != null ? conversation.marshaller() : null);
          writer.writeString($responseFields[4], userId);
          writer.writeBoolean($responseFields[5], isAdmin);
          writer.writeBoolean($responseFields[6], notification);
          writer.writeString($responseFields[7], snoozeNotificationUntil);
          writer.writeString($responseFields[8], lastMessageAt);
          writer.writeString($responseFields[9], lastMessageText);
          writer.writeInt($responseFields[10], unread);
          writer.writeInt($responseFields[11], total);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        // Prints null fields as the text null and embeds the nested conversation's own cached
        // string.
        $toString = "CreateUserConversation{"
          + "__typename=" + __typename + ", "
          + "id=" + id + ", "
          + "conversationId=" + conversationId + ", "
          + "conversation=" + conversation + ", "
          + "userId=" + userId + ", "
          + "isAdmin=" + isAdmin + ", "
          + "notification=" + notification + ", "
          + "snoozeNotificationUntil=" + snoozeNotificationUntil + ", "
          + "lastMessageAt=" + lastMessageAt + ", "
          + "lastMessageText=" + lastMessageText + ", "
          + "unread=" + unread + ", "
          + "total=" + total
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof CreateUserConversation) {
        CreateUserConversation that = (CreateUserConversation) o;
        // Required strings are compared directly because the constructor guarantees they are
        // non-null. Optional fields use the null-safe pattern, and the nested conversation is
        // compared with Conversation.equals.
        return this.__typename.equals(that.__typename)
         && ((this.id == null) ? (that.id == null) : this.id.equals(that.id))
         && this.conversationId.equals(that.conversationId)
         && ((this.conversation == null) ? (that.conversation == null) : this.conversation.equals(that.conversation))
         && this.userId.equals(that.userId)
         && this.isAdmin == that.isAdmin
         && this.notification == that.notification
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
      // Folds all twelve fields in declaration order with the same multiply-then-XOR step. The
      // booleans are boxed, so true and false add Boolean's hashes, 1231 and 1237. The first step,
      // for example, gives h = 1 * 1000003 XOR __typename.hashCode().
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= (id == null) ? 0 : id.hashCode();
        h *= 1000003;
        h ^= conversationId.hashCode();
        h *= 1000003;
        h ^= (conversation == null) ? 0 : conversation.hashCode();
        h *= 1000003;
        h ^= userId.hashCode();
        h *= 1000003;
        h ^= Boolean.valueOf(isAdmin).hashCode();
        h *= 1000003;
        h ^= Boolean.valueOf(notification).hashCode();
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

    public static final class Mapper implements ResponseFieldMapper<CreateUserConversation> {
      /**
       * One Conversation.Mapper per instance, reused for each nested read.
       */
      final Conversation.Mapper conversationFieldMapper = new Conversation.Mapper();

      @Override
      public CreateUserConversation map(ResponseReader reader) {
        // Fields are read in $responseFields index order. Required strings are not checked here
        // but by the constructor, which rejects nulls.
        final String __typename = reader.readString($responseFields[0]);
        final String id = reader.readString($responseFields[1]);
        final String conversationId = reader.readString($responseFields[2]);
        final Conversation conversation = reader.readObject($responseFields[3], new ResponseReader.ObjectReader<Conversation>() {
          @Override
          public Conversation read(ResponseReader reader) {
            return conversationFieldMapper.map(reader);
          }
        });
        final String userId = reader.readString($responseFields[4]);
        // Both results are held in primitives here, matching the non-optional descriptors for
        // isAdmin and notification.
        final boolean isAdmin = reader.readBoolean($responseFields[5]);
        final boolean notification = reader.readBoolean($responseFields[6]);
        final String snoozeNotificationUntil = reader.readString($responseFields[7]);
        final String lastMessageAt = reader.readString($responseFields[8]);
        final String lastMessageText = reader.readString($responseFields[9]);
        final Integer unread = reader.readInt($responseFields[10]);
        final Integer total = reader.readInt($responseFields[11]);
        // Argument order must follow the constructor's parameters. Swapping two values of the same
        // type, such as lastMessageAt and lastMessageText, would compile but store each in the
        // other's field.
        return new CreateUserConversation(__typename, id, conversationId, conversation, userId, isAdmin, notification, snoozeNotificationUntil, lastMessageAt, lastMessageText, unread, total);
      }
    }
  }

  /**
   * Conversation nested in the created record: required identifiers and name, optional flags and
   * display fields, the adminUsers list of strings, and optional last-message fields.
   */
  public static class Conversation {
    /**
     * Seventeen descriptors in selection order. The first four and adminUsers are required (false
     * flag), and all the others are optional. adminUsers is a list descriptor, so it is read and
     * written element by element.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("id", "id", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("accountId", "accountId", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("name", "name", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forBoolean("isPublicConversation", "isPublicConversation", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forBoolean("participantsCanPost", "participantsCanPost", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("description", "description", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("displayPictureUrl", "displayPictureUrl", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("mediaId", "mediaId", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("adminUsers", "adminUsers", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forBoolean("deleted", "deleted", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("status", "status", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("inboxId", "inboxId", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forBoolean("read", "read", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("lastMessageAt", "lastMessageAt", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("lastMessageText", "lastMessageText", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("updatedDate", "updatedDate", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    final @Nonnull String __typename;

    final @Nonnull String id;

    final @Nonnull String accountId;

    final @Nonnull String name;

    final @Nullable Boolean isPublicConversation;

    final @Nullable Boolean participantsCanPost;

    final @Nullable String description;

    final @Nullable String displayPictureUrl;

    final @Nullable String mediaId;

    /**
     * Required list: the constructor rejects null, but an empty list is accepted and kept as is.
     */
    final @Nonnull List<String> adminUsers;

    final @Nullable Boolean deleted;

    final @Nullable String status;

    final @Nullable String inboxId;

    final @Nullable Boolean read;

    final @Nullable String lastMessageAt;

    final @Nullable String lastMessageText;

    final @Nullable String updatedDate;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    /**
     * Checks __typename, id, accountId, name and adminUsers for null. The list reference is stored
     * directly, and the remaining optional values are kept as given.
     */
    public Conversation(@Nonnull String __typename, @Nonnull String id, @Nonnull String accountId,
        @Nonnull String name, @Nullable Boolean isPublicConversation,
        @Nullable Boolean participantsCanPost, @Nullable String description,
        @Nullable String displayPictureUrl, @Nullable String mediaId,
        @Nonnull List<String> adminUsers, @Nullable Boolean deleted, @Nullable String status,
        @Nullable String inboxId, @Nullable Boolean read, @Nullable String lastMessageAt,
        @Nullable String lastMessageText, @Nullable String updatedDate) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.id = Utils.checkNotNull(id, "id == null");
      this.accountId = Utils.checkNotNull(accountId, "accountId == null");
      this.name = Utils.checkNotNull(name, "name == null");
      this.isPublicConversation = isPublicConversation;
      this.participantsCanPost = participantsCanPost;
      this.description = description;
      this.displayPictureUrl = displayPictureUrl;
      this.mediaId = mediaId;
      this.adminUsers = Utils.checkNotNull(adminUsers, "adminUsers == null");
      this.deleted = deleted;
      this.status = status;
      this.inboxId = inboxId;
      this.read = read;
      this.lastMessageAt = lastMessageAt;
      this.lastMessageText = lastMessageText;
      this.updatedDate = updatedDate;
    }

    public @Nonnull String __typename() {
      return this.__typename;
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
      return this.isPublicConversation;
    }

    public @Nullable Boolean participantsCanPost() {
      return this.participantsCanPost;
    }

    public @Nullable String description() {
      return this.description;
    }

    public @Nullable String displayPictureUrl() {
      return this.displayPictureUrl;
    }

    public @Nullable String mediaId() {
      return this.mediaId;
    }

    public @Nonnull List<String> adminUsers() {
      return this.adminUsers;
    }

    public @Nullable Boolean deleted() {
      return this.deleted;
    }

    public @Nullable String status() {
      return this.status;
    }

    public @Nullable String inboxId() {
      return this.inboxId;
    }

    public @Nullable Boolean read() {
      return this.read;
    }

    public @Nullable String lastMessageAt() {
      return this.lastMessageAt;
    }

    public @Nullable String lastMessageText() {
      return this.lastMessageText;
    }

    public @Nullable String updatedDate() {
      return this.updatedDate;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], id);
          writer.writeString($responseFields[2], accountId);
          writer.writeString($responseFields[3], name);
          writer.writeBoolean($responseFields[4], isPublicConversation);
          writer.writeBoolean($responseFields[5], participantsCanPost);
          writer.writeString($responseFields[6], description);
          writer.writeString($responseFields[7], displayPictureUrl);
          writer.writeString($responseFields[8], mediaId);
          // Each element is cast to String before writing, matching the string items the mapper
          // reads into this list.
          writer.writeList($responseFields[9], adminUsers, new ResponseWriter.ListWriter() {
            @Override
            public void write(Object item, ResponseWriter.ListItemWriter listItemWriter) {
              listItemWriter.writeString((String) item);
            }
          });
          writer.writeBoolean($responseFields[10], deleted);
          writer.writeString($responseFields[11], status);
          writer.writeString($responseFields[12], inboxId);
          writer.writeBoolean($responseFields[13], read);
          writer.writeString($responseFields[14], lastMessageAt);
          writer.writeString($responseFields[15], lastMessageText);
          writer.writeString($responseFields[16], updatedDate);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        // adminUsers is printed with the list's own toString, for example [a, b], and the whole
        // string is cached after the first call.
        $toString = "Conversation{"
          + "__typename=" + __typename + ", "
          + "id=" + id + ", "
          + "accountId=" + accountId + ", "
          + "name=" + name + ", "
          + "isPublicConversation=" + isPublicConversation + ", "
          + "participantsCanPost=" + participantsCanPost + ", "
          + "description=" + description + ", "
          + "displayPictureUrl=" + displayPictureUrl + ", "
          + "mediaId=" + mediaId + ", "
          + "adminUsers=" + adminUsers + ", "
          + "deleted=" + deleted + ", "
          + "status=" + status + ", "
          + "inboxId=" + inboxId + ", "
          + "read=" + read + ", "
          + "lastMessageAt=" + lastMessageAt + ", "
          + "lastMessageText=" + lastMessageText + ", "
          + "updatedDate=" + updatedDate
          + "}";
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
        // adminUsers is compared with List.equals, so both the elements and their order must
        // match. The other nullable fields use the null-safe pattern.
        return this.__typename.equals(that.__typename)
         && this.id.equals(that.id)
         && this.accountId.equals(that.accountId)
         && this.name.equals(that.name)
         && ((this.isPublicConversation == null) ? (that.isPublicConversation == null) : this.isPublicConversation.equals(that.isPublicConversation))
         && ((this.participantsCanPost == null) ? (that.participantsCanPost == null) : this.participantsCanPost.equals(that.participantsCanPost))
         && ((this.description == null) ? (that.description == null) : this.description.equals(that.description))
         && ((this.displayPictureUrl == null) ? (that.displayPictureUrl == null) : this.displayPictureUrl.equals(that.displayPictureUrl))
         && ((this.mediaId == null) ? (that.mediaId == null) : this.mediaId.equals(that.mediaId))
         && this.adminUsers.equals(that.adminUsers)
         && ((this.deleted == null) ? (that.deleted == null) : this.deleted.equals(that.deleted))
         && ((this.status == null) ? (that.status == null) : this.status.equals(that.status))
         && ((this.inboxId == null) ? (that.inboxId == null) : this.inboxId.equals(that.inboxId))
         && ((this.read == null) ? (that.read == null) : this.read.equals(that.read))
         && ((this.lastMessageAt == null) ? (that.lastMessageAt == null) : this.lastMessageAt.equals(that.lastMessageAt))
         && ((this.lastMessageText == null) ? (that.lastMessageText == null) : this.lastMessageText.equals(that.lastMessageText))
         && ((this.updatedDate == null) ? (that.updatedDate == null) : this.updatedDate.equals(that.updatedDate));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Same multiply-then-XOR fold over all seventeen fields in declaration order. adminUsers
      // contributes List.hashCode, which also depends on element order, so a reordered list gives
      // a different hash.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= id.hashCode();
        h *= 1000003;
        h ^= accountId.hashCode();
        h *= 1000003;
        h ^= name.hashCode();
        h *= 1000003;
        h ^= (isPublicConversation == null) ? 0 : isPublicConversation.hashCode();
        h *= 1000003;
        h ^= (participantsCanPost == null) ? 0 : participantsCanPost.hashCode();
        h *= 1000003;
        h ^= (description == null) ? 0 : description.hashCode();
        h *= 1000003;
        h ^= (displayPictureUrl == null) ? 0 : displayPictureUrl.hashCode();
        h *= 1000003;
        h ^= (mediaId == null) ? 0 : mediaId.hashCode();
        h *= 1000003;
        h ^= adminUsers.hashCode();
        h *= 1000003;
        h ^= (deleted == null) ? 0 : deleted.hashCode();
        h *= 1000003;
        h ^= (status == null) ? 0 : status.hashCode();
        h *= 1000003;
        h ^= (inboxId == null) ? 0 : inboxId.hashCode();
        h *= 1000003;
        h ^= (read == null) ? 0 : read.hashCode();
        h *= 1000003;
        h ^= (lastMessageAt == null) ? 0 : lastMessageAt.hashCode();
        h *= 1000003;
        h ^= (lastMessageText == null) ? 0 : lastMessageText.hashCode();
        h *= 1000003;
        h ^= (updatedDate == null) ? 0 : updatedDate.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Conversation> {
      @Override
      public Conversation map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String id = reader.readString($responseFields[1]);
        final String accountId = reader.readString($responseFields[2]);
        final String name = reader.readString($responseFields[3]);
        final Boolean isPublicConversation = reader.readBoolean($responseFields[4]);
        final Boolean participantsCanPost = reader.readBoolean($responseFields[5]);
        final String description = reader.readString($responseFields[6]);
        final String displayPictureUrl = reader.readString($responseFields[7]);
        final String mediaId = reader.readString($responseFields[8]);
        // Each list item is read as a string. The resulting list goes straight to the constructor,
        // which rejects it only when the reader yields null.
        final List<String> adminUsers = reader.readList($responseFields[9], new ResponseReader.ListReader<String>() {
          @Override
          public String read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readString();
          }
        });
        final Boolean deleted = reader.readBoolean($responseFields[10]);
        final String status = reader.readString($responseFields[11]);
        final String inboxId = reader.readString($responseFields[12]);
        final Boolean read = reader.readBoolean($responseFields[13]);
        final String lastMessageAt = reader.readString($responseFields[14]);
        final String lastMessageText = reader.readString($responseFields[15]);
        final String updatedDate = reader.readString($responseFields[16]);
        // Argument order mirrors the descriptor order. Many neighbouring parameters share a type
        // (String, Boolean), so a swapped pair would compile without any warning.
        return new Conversation(__typename, id, accountId, name, isPublicConversation, participantsCanPost, description, displayPictureUrl, mediaId, adminUsers, deleted, status, inboxId, read, lastMessageAt, lastMessageText, updatedDate);
      }
    }
  }
}
