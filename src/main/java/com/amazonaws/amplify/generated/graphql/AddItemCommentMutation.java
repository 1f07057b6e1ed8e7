/*
 * Apollo GraphQL mutation that adds a comment to an item through AppSync, as used by
 * CommentStream. Builder wraps one required ItemCommentInput in Variables; the client sends
 * queryDocument() with that input written under the key input. On reply, Data.Mapper reads the
 * addItemComment object and hands it to AddItemComment.Mapper, which reads the nine fields in the
 * order of $responseFields. Each marshaller writes the same fields back in that order. Data and
 * AddItemComment are immutable, and compute toString and hashCode once and cache them.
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

import type.ItemCommentInput;

public final class AddItemCommentMutation implements Mutation<AddItemCommentMutation.Data, AddItemCommentMutation.Data, AddItemCommentMutation.Variables> {
  /**
   * Asks for every field that AddItemComment.$responseFields lists, in that order. __typename is
   * requested so that the mapper's first required field is always present.
   */
  public static final String OPERATION_DEFINITION = "mutation AddItemComment($input: ItemCommentInput!) {\n"
      + "  addItemComment(input: $input) {\n"
      + "    __typename\n"
      + "    id\n"
      + "    itemId\n"
      + "    content\n"
      + "    itemType\n"
      + "    createdTime\n"
      + "    userId\n"
      + "    name\n"
      + "    ackId\n"
      + "  }\n"
      + "}";

  /**
   * Identical to OPERATION_DEFINITION, because the document uses no fragments that would need
   * appending.
   */
  public static final String QUERY_DOCUMENT = OPERATION_DEFINITION;

  /**
   * Must equal the operation name inside the document, AddItemComment.
   */
  private static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "AddItemComment";
    }
  };

  private final AddItemCommentMutation.Variables variables;

  public AddItemCommentMutation(@Nonnull ItemCommentInput input) {
    // A null input is rejected here, when the mutation is built, rather than when it is sent.
    Utils.checkNotNull(input, "input == null");
    variables = new AddItemCommentMutation.Variables(input);
  }

  @Override
  public String operationId() {
    return "6f98ea49c56872bb5af12b090821e687017a061051f740de309ed9116c0dc8d1";
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public AddItemCommentMutation.Data wrapData(AddItemCommentMutation.Data data) {
    // The response type and the wrapped type are both Data, so nothing needs converting.
    return data;
  }

  @Override
  public AddItemCommentMutation.Variables variables() {
    return variables;
  }

  @Override
  public ResponseFieldMapper<AddItemCommentMutation.Data> responseFieldMapper() {
    // A new mapper is made on each call; it holds no state beyond its nested mapper.
    return new Data.Mapper();
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Its constructor is package-private, so builder() is the only way in from outside; build()
   * checks that input was set.
   */
  public static final class Builder {
    @Nonnull
    private ItemCommentInput input;

    Builder() {
    }

    public Builder input(@Nonnull ItemCommentInput input) {
      this.input = input;
      return this;
    }

    public AddItemCommentMutation build() {
      Utils.checkNotNull(input, "input == null");
      return new AddItemCommentMutation(input);
    }
  }

  public static class Data implements Operation.Data {
    /**
     * One nullable object field, addItemComment. Its argument input is declared as a reference to
     * the variable named input, not as a literal value.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forObject("addItemComment", "addItemComment", new UnmodifiableMapBuilder<String, Object>(1)
        .put("input", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "input")
        .build())
      .build(), true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nullable
    final AddItemComment addItemComment;

    /**
     * $toString, $hashCode and $hashCodeMemoized are volatile caches. Two threads may both compute
     * a value, but they compute the same one because the fields are final.
     */
    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public Data(@Nullable AddItemComment addItemComment) {
      this.addItemComment = addItemComment;
    }

    public @Nullable AddItemComment addItemComment() {
      return this.addItemComment;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // A null addItemComment is written as null rather than as an empty object.
          writer.writeObject($responseFields[0], addItemComment != null ? addItemComment.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        StringBuilder builder = new StringBuilder("Data{");
        builder.append("addItemComment=").append(addItemComment);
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
      if (o instanceof Data) {
        Data that = (Data) o;
        // Equal when both hold no comment or both hold equal comments.
        return ((this.addItemComment == null) ? (that.addItemComment == null) : this.addItemComment.equals(that.addItemComment));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        // With no comment this gives (1 * 1000003) ^ 0 = 1000003; otherwise the comment's hash is
        // XORed in.
        h *= 1000003;
        h ^= (addItemComment == null) ? 0 : addItemComment.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<AddItemCommentMutation.Data> {
      /**
       * Created once per Mapper and reused for every response that this mapper reads.
       */
      final AddItemComment.Mapper addItemCommentFieldMapper = new AddItemComment.Mapper();

      @Override
      public AddItemCommentMutation.Data map(ResponseReader reader) {
        // The inner reader is passed to AddItemComment's mapper, which reads the fields of the
        // nested object.
        final AddItemComment addItemComment = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<AddItemComment>() {
          @Override
          public AddItemComment read(ResponseReader reader) {
            return addItemCommentFieldMapper.map(reader);
          }
        });
        return new AddItemCommentMutation.Data(addItemComment);
      }
    }
  }

  public static class AddItemComment {
    /**
     * The index of each entry is used by marshal() and map(), so all three must keep this order.
     * The boolean marks a nullable field: only name and ackId may be absent.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("id", "id", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("itemId", "itemId", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("content", "content", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("itemType", "itemType", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("createdTime", "createdTime", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("userId", "userId", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("name", "name", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("ackId", "ackId", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nonnull
    final String __typename;

    @Nonnull
    final String id;

    @Nonnull
    final String itemId;

    @Nonnull
    final String content;

    @Nonnull
    final String itemType;

    @Nonnull
    final String createdTime;

    @Nonnull
    final String userId;

    @Nullable
    final String name;

    @Nullable
    final String ackId;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    /**
     * The seven required fields are checked here, so a reply missing one fails while mapping. name
     * and ackId may be null.
     */
    public AddItemComment(@Nonnull String __typename, @Nonnull String id, @Nonnull String itemId, @Nonnull String content, @Nonnull String itemType, @Nonnull String createdTime, @Nonnull String userId, @Nullable String name, @Nullable String ackId) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.id = Utils.checkNotNull(id, "id == null");
      this.itemId = Utils.checkNotNull(itemId, "itemId == null");
      this.content = Utils.checkNotNull(content, "content == null");
      this.itemType = Utils.checkNotNull(itemType, "itemType == null");
      this.createdTime = Utils.checkNotNull(createdTime, "createdTime == null");
      this.userId = Utils.checkNotNull(userId, "userId == null");
      this.name = name;
      // ackId is the value the sender put in ItemCommentInput; CommentStream matches it to replace
      // its local copy.
      this.ackId = ackId;
    }

    public @Nonnull String __typename() {
      return this.__typename;
    }

    public @Nonnull String id() {
      return this.id;
    }

    public @Nonnull String itemId() {
      return this.itemId;
    }

    public @Nonnull String content() {
      return this.content;
    }

    public @Nonnull String itemType() {
      return this.itemType;
    }

    public @Nonnull String createdTime() {
      return this.createdTime;
    }

    public @Nonnull String userId() {
      return this.userId;
    }

    public @Nullable String name() {
      return this.name;
    }

    public @Nullable String ackId() {
      return this.ackId;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // Writes by index in the same order as $responseFields.
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], id);
          writer.writeString($responseFields[2], itemId);
          writer.writeString($responseFields[3], content);
          writer.writeString($responseFields[4], itemType);
          writer.writeString($responseFields[5], createdTime);
          writer.writeString($responseFields[6], userId);
          writer.writeString($responseFields[7], name);
          writer.writeString($responseFields[8], ackId);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        StringBuilder builder = new StringBuilder("AddItemComment{");
        builder.append("__typename=").append(__typename).append(", ");
        builder.append("id=").append(id).append(", ");
        builder.append("itemId=").append(itemId).append(", ");
        builder.append("content=").append(content).append(", ");
        builder.append("itemType=").append(itemType).append(", ");
        builder.append("createdTime=").append(createdTime).append(", ");
        builder.append("userId=").append(userId).append(", ");
        builder.append("name=").append(name).append(", ");
        builder.append("ackId=").append(ackId);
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
      if (o instanceof AddItemComment) {
        AddItemComment that = (AddItemComment) o;
        // The required fields are compared directly, since they can never be null; name and ackId
        // are compared null-safely.
        return this.__typename.equals(that.__typename)
         && this.id.equals(that.id)
         && this.itemId.equals(that.itemId)
         && this.content.equals(that.content)
         && this.itemType.equals(that.itemType)
         && this.createdTime.equals(that.createdTime)
         && this.userId.equals(that.userId)
         && ((this.name == null) ? (that.name == null) : this.name.equals(that.name))
         && ((this.ackId == null) ? (that.ackId == null) : this.ackId.equals(that.ackId));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // For each field in turn, the running value is multiplied by 1000003 and the field's hash is
      // XORed in, with null counting as 0. Reordering the fields changes the result.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= id.hashCode();
        h *= 1000003;
        h ^= itemId.hashCode();
        h *= 1000003;
        h ^= content.hashCode();
        h *= 1000003;
        h ^= itemType.hashCode();
        h *= 1000003;
        h ^= createdTime.hashCode();
        h *= 1000003;
        h ^= userId.hashCode();
        h *= 1000003;
        h ^= (name == null) ? 0 : name.hashCode();
        h *= 1000003;
        h ^= (ackId == null) ? 0 : ackId.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<AddItemComment> {
      @Override
      public AddItemComment map(ResponseReader reader) {
        // Reads are positional: each index must match the field at that place in $responseFields.
        final String __typename = reader.readString($responseFields[0]);
        final String id = reader.readString($responseFields[1]);
        final String itemId = reader.readString($responseFields[2]);
        final String content = reader.readString($responseFields[3]);
        final String itemType = reader.readString($responseFields[4]);
        final String createdTime = reader.readString($responseFields[5]);
        final String userId = reader.readString($responseFields[6]);
        final String name = reader.readString($responseFields[7]);
        final String ackId = reader.readString($responseFields[8]);
        return new AddItemComment(__typename, id, itemId, content, itemType, createdTime, userId, name, ackId);
      }
    }
  }

  public static final class Variables extends Operation.Variables {
    @Nonnull
    private final ItemCommentInput input;

    /**
     * A LinkedHashMap keeps the variables in insertion order. transient keeps the map out of
     * serialized form, and valueMap() returns only a read-only view of it.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    Variables(@Nonnull ItemCommentInput input) {
      this.input = input;
      this.valueMap.put("input", input);
    }

    public @Nonnull ItemCommentInput input() {
      return input;
    }

    @Override
    public Map<String, Object> valueMap() {
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          // The key must be input, to match $input in the operation document.
          writer.writeObject("input", input.marshaller());
        }
      };
    }
  }
}
