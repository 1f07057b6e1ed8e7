/*
 * Builds and runs the GraphQL mutation UpdateReactionCount for an Apollo client: one required
 * input object goes out, and a response object with six scalar fields comes back. A caller creates
 * the operation through the constructor or the Builder, and both wrap the input in a Variables
 * instance. The client sends queryDocument() with the variables that Variables.marshaller() writes
 * under the key "input". The response is parsed through responseFieldMapper(), which returns
 * Data.Mapper, which in turn hands the nested object to UpdateReactionCount.Mapper. The result
 * types are immutable and cache their toString and hashCode after the first call.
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

import type.StreamReactionUpdateCountInput;

public final class UpdateReactionCountMutation implements Mutation<UpdateReactionCountMutation.Data, UpdateReactionCountMutation.Data, UpdateReactionCountMutation.Variables> {
  /**
   * The selection set here is only read back for names that UpdateReactionCount.$responseFields
   * also lists, and the mapper and marshaller address those by array index, so a new field needs
   * an entry there and a matching read and write step.
   */
  public static final String OPERATION_DEFINITION = "mutation UpdateReactionCount($input: StreamReactionUpdateCountInput!) {\n"
      + "  updateReactionCount(input: $input) {\n"
      + "    __typename\n"
      + "    itemId\n"
      + "    key\n"
      + "    count\n"
      + "    userId\n"
      + "    ackId\n"
      + "  }\n"
      + "}";

  /**
   * queryDocument() returns this alias, so the text sent is exactly OPERATION_DEFINITION.
   */
  public static final String QUERY_DOCUMENT = OPERATION_DEFINITION;

  /**
   * One shared instance is returned by name() on every call, and its string matches the operation
   * name declared in OPERATION_DEFINITION.
   */
  private static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "UpdateReactionCount";
    }
  };

  /**
   * Set once in the constructor, so every call to variables() returns the same object.
   */
  private final UpdateReactionCountMutation.Variables variables;

  /**
   * A null input fails here, before any Variables object exists, so a built operation always
   * carries an input.
   */
  public UpdateReactionCountMutation(@Nonnull StreamReactionUpdateCountInput input) {
    Utils.checkNotNull(input, "input == null");
    variables = new UpdateReactionCountMutation.Variables(input);
  }

  @Override
  public String operationId() {
    return "07a5b98909e3ca2b69c4d1d0642041f12cd027578280a4415d739b267fe25414";
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public UpdateReactionCountMutation.Data wrapData(UpdateReactionCountMutation.Data data) {
    return data;
  }

  @Override
  public UpdateReactionCountMutation.Variables variables() {
    return variables;
  }

  @Override
  public ResponseFieldMapper<UpdateReactionCountMutation.Data> responseFieldMapper() {
    return new UpdateReactionCountMutation.Data.Mapper();
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The input field starts as null, and input() stores whatever it is given without checking; only
   * build() rejects null, so calling build() without first setting input fails.
   */
  public static final class Builder {
    private @Nonnull StreamReactionUpdateCountInput input;

    Builder() {
    }

    public Builder input(@Nonnull StreamReactionUpdateCountInput input) {
      this.input = input;
      return this;
    }

    public UpdateReactionCountMutation build() {
      Utils.checkNotNull(input, "input == null");
      return new UpdateReactionCountMutation(input);
    }
  }

  public static class Data implements Operation.Data {
    /**
     * The argument map binds the field argument "input" to the operation variable named "input",
     * which Variables puts under that same key; the true flag marks the whole object as optional
     * in the response.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forObject("updateReactionCount", "updateReactionCount", new UnmodifiableMapBuilder<String, Object>(1)
        .put("input", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "input")
        .build())
      .build(), true, Collections.<ResponseField.Condition>emptyList())
    };

    final @Nullable UpdateReactionCount updateReactionCount;

    /**
     * The three cached fields are volatile so other threads see the stored values; because every
     * field they derive from is final, a race between threads only computes the same value twice.
     */
    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public Data(@Nullable UpdateReactionCount updateReactionCount) {
      this.updateReactionCount = updateReactionCount;
    }

    public @Nullable UpdateReactionCount updateReactionCount() {
      return this.updateReactionCount;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // A missing result object is written as null rather than skipped.
          writer.writeObject($responseFields[0], updateReactionCount != null ? updateReactionCount.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Data{"
          + "updateReactionCount=" + updateReactionCount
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
        // Equality depends only on the single result field, with two null fields counting as
        // equal.
        return ((this.updateReactionCount == null) ? (that.updateReactionCount == null) : this.updateReactionCount.equals(that.updateReactionCount));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        // With a null field, h becomes 1 times 1000003, XOR 0, which is 1000003.
        int h = 1;
        h *= 1000003;
        h ^= (updateReactionCount == null) ? 0 : updateReactionCount.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Data> {
      final UpdateReactionCount.Mapper updateReactionCountFieldMapper = new UpdateReactionCount.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // The nested object is parsed by the field mapper held in this instance; the value may be
        // null, and the Data constructor accepts null.
        final UpdateReactionCount updateReactionCount = reader.readObject(
         $responseFields[0],
          new ResponseReader.ObjectReader<UpdateReactionCount>() {
            @Override
            public UpdateReactionCount read(ResponseReader reader) {
              return updateReactionCountFieldMapper.map(reader);
            }
         });
        return new Data(updateReactionCount);
      }
    }
  }

  public static class UpdateReactionCount {
    /**
     * The array order is significant: marshaller() and Mapper.map() both use indices 0 to 5. Only
     * __typename is marked non-optional (false); the other five may be null.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("itemId", "itemId", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("key", "key", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forInt("count", "count", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("userId", "userId", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("ackId", "ackId", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    final @Nonnull String __typename;

    final @Nullable String itemId;

    final @Nullable String key;

    final @Nullable Integer count;

    final @Nullable String userId;

    final @Nullable String ackId;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public UpdateReactionCount(@Nonnull String __typename, @Nullable String itemId,
        @Nullable String key, @Nullable Integer count, @Nullable String userId,
        @Nullable String ackId) {
      // Only __typename is checked, so a response without it fails while being mapped, whereas the
      // other fields may be absent.
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.itemId = itemId;
      this.key = key;
      this.count = count;
      this.userId = userId;
      this.ackId = ackId;
    }

    public @Nonnull String __typename() {
      return this.__typename;
    }

    public @Nullable String itemId() {
      return this.itemId;
    }

    public @Nullable String key() {
      return this.key;
    }

    public @Nullable Integer count() {
      return this.count;
    }

    public @Nullable String userId() {
      return this.userId;
    }

    public @Nullable String ackId() {
      return this.ackId;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], itemId);
          writer.writeString($responseFields[2], key);
          // count is the single integer field and uses writeInt, which matches forInt at index 3.
          writer.writeInt($responseFields[3], count);
          writer.writeString($responseFields[4], userId);
          writer.writeString($responseFields[5], ackId);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "UpdateReactionCount{"
          + "__typename=" + __typename + ", "
          + "itemId=" + itemId + ", "
          + "key=" + key + ", "
          + "count=" + count + ", "
          + "userId=" + userId + ", "
          + "ackId=" + ackId
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof UpdateReactionCount) {
        UpdateReactionCount that = (UpdateReactionCount) o;
        return this.__typename.equals(that.__typename)
         && ((this.itemId == null) ? (that.itemId == null) : this.itemId.equals(that.itemId))
         && ((this.key == null) ? (that.key == null) : this.key.equals(that.key))
         && ((this.count == null) ? (that.count == null) : this.count.equals(that.count))
         && ((this.userId == null) ? (that.userId == null) : this.userId.equals(that.userId))
         && ((this.ackId == null) ? (that.ackId == null) : this.ackId.equals(that.ackId));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        // Each field is folded in the same way: multiply by 1000003, then XOR the field's hash,
        // with null counting as 0. Swapping two fields' values therefore usually changes the
        // result.
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= (itemId == null) ? 0 : itemId.hashCode();
        h *= 1000003;
        h ^= (key == null) ? 0 : key.hashCode();
        h *= 1000003;
        h ^= (count == null) ? 0 : count.hashCode();
        h *= 1000003;
        h ^= (userId == null) ? 0 : userId.hashCode();
        h *= 1000003;
        h ^= (ackId == null) ? 0 : ackId.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<UpdateReactionCount> {
      @Override
      public UpdateReactionCount map(ResponseReader reader) {
        // The fields are read in the same index order as $responseFields, and the values are
        // passed to the constructor in that order too.
        final String __typename = reader.readString($responseFields[0]);
        final String itemId = reader.readString($responseFields[1]);
        final String key = reader.readString($responseFields[2]);
        final Integer count = reader.readInt($responseFields[3]);
        final String userId = reader.readString($responseFields[4]);
        final String ackId = reader.readString($responseFields[5]);
        return new UpdateReactionCount(__typename, itemId, key, count, userId, ackId);
      }
    }
  }

  public static final class Variables extends Operation.Variables {
    private final @Nonnull StreamReactionUpdateCountInput input;

    /**
     * A LinkedHashMap keeps insertion order, and the field is transient, so it is left out of Java
     * serialization even though the input field is not.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    Variables(@Nonnull StreamReactionUpdateCountInput input) {
      this.input = input;
      // The key must be "input" to match the $input variable in OPERATION_DEFINITION and the
      // variableName used in Data.$responseFields.
      this.valueMap.put("input", input);
    }

    public @Nonnull StreamReactionUpdateCountInput input() {
      return input;
    }

    @Override
    public Map<String, Object> valueMap() {
      // Callers get a read-only view of the internal map instead of a separate copy.
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          // The input object is written by its own marshaller under the variable name "input".
          writer.writeObject("input", input.marshaller());
        }
      };
    }
  }
}
