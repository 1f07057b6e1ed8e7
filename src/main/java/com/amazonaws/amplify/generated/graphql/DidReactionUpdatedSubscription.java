/*
 * Defines a GraphQL subscription that asks for reaction updates on one item, and the classes that
 * decode and re-encode each update it delivers. An itemId is checked for null by the constructor
 * or Builder and stored in Variables, which supplies both the variable map and a marshaller that
 * writes it as $itemId. Incoming payloads go through Data.Mapper, which reads the
 * didReactionUpdated object and hands it to DidReactionUpdated.Mapper to read six fields in the
 * order of that class's $responseFields. Data and DidReactionUpdated are immutable values that
 * cache their toString and hashCode, and their marshallers write fields back in the same order the
 * mappers read them.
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

public final class DidReactionUpdatedSubscription implements Subscription<DidReactionUpdatedSubscription.Data, DidReactionUpdatedSubscription.Data, DidReactionUpdatedSubscription.Variables> {
  /**
   * The selection set here must match DidReactionUpdated.$responseFields, because the mapper reads
   * exactly those six fields, and $itemId is the only variable, filled from Variables.
   */
  public static final String OPERATION_DEFINITION = "subscription DidReactionUpdated($itemId: String!) {\n"
      + "  didReactionUpdated(itemId: $itemId) {\n"
      + "    __typename\n"
      + "    itemId\n"
      + "    key\n"
      + "    count\n"
      + "    userId\n"
      + "    ackId\n"
      + "  }\n"
      + "}";

  public static final String QUERY_DOCUMENT = OPERATION_DEFINITION;

  private static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "DidReactionUpdated";
    }
  };

  private final DidReactionUpdatedSubscription.Variables variables;

  /**
   * A null itemId is rejected here, so Variables always holds a non-null value whichever path
   * created the subscription.
   */
  public DidReactionUpdatedSubscription(@Nonnull String itemId) {
    Utils.checkNotNull(itemId, "itemId == null");
    variables = new DidReactionUpdatedSubscription.Variables(itemId);
  }

  @Override
  public String operationId() {
    // Every instance returns the same fixed string, whatever itemId it was built with.
    return "f0c1ffb5d95709e58880f2b02ce05a89ac7cba71e166abf063b4e1a34fcb60fe";
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public DidReactionUpdatedSubscription.Variables variables() {
    return variables;
  }

  @Override
  public ResponseFieldMapper<DidReactionUpdatedSubscription.Data> responseFieldMapper() {
    // Each call creates a new Data.Mapper, which in turn creates its own nested
    // DidReactionUpdated.Mapper.
    return new DidReactionUpdatedSubscription.Data.Mapper();
  }

  @Override
  public DidReactionUpdatedSubscription.Data wrapData(DidReactionUpdatedSubscription.Data data) {
    return data;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  public static final class Builder {
    /**
     * Starts null, and the setter accepts null too, so a missing itemId is only caught when
     * build() runs.
     */
    private @Nonnull String itemId;

    Builder() {
    }

    public Builder itemId(@Nonnull String itemId) {
      this.itemId = itemId;
      return this;
    }

    public DidReactionUpdatedSubscription build() {
      // Checked again by the constructor it calls, so skipping itemId() fails here rather than
      // creating a subscription without its required variable.
      Utils.checkNotNull(itemId, "itemId == null");
      return new DidReactionUpdatedSubscription(itemId);
    }
  }

  public static final class Variables extends Operation.Variables {
    private final @Nonnull String itemId;

    /**
     * Transient, so Java serialization skips it; it only ever holds the single "itemId" entry
     * added by the constructor.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    Variables(@Nonnull String itemId) {
      this.itemId = itemId;
      this.valueMap.put("itemId", itemId);
    }

    public @Nonnull String itemId() {
      return itemId;
    }

    @Override
    public Map<String, Object> valueMap() {
      // A read-only view, so callers cannot add or remove variables through it.
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          // The name must match the $itemId variable declared in OPERATION_DEFINITION.
          writer.writeString("itemId", itemId);
        }
      };
    }
  }

  public static class Data implements Operation.Data {
    static final ResponseField[] $responseFields = {
      ResponseField.forObject("didReactionUpdated", "didReactionUpdated", new UnmodifiableMapBuilder<String, Object>(1)
        .put("itemId", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "itemId")
        .build())
      .build(), true, Collections.<ResponseField.Condition>emptyList())
    };

    final @Nullable DidReactionUpdated didReactionUpdated;

    /**
     * Lazily filled caches; because every field they depend on is final, a value computed once
     * stays correct, and concurrent threads at worst compute the same result twice.
     */
    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public Data(@Nullable DidReactionUpdated didReactionUpdated) {
      this.didReactionUpdated = didReactionUpdated;
    }

    public @Nullable DidReactionUpdated didReactionUpdated() {
      return this.didReactionUpdated;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // Writes a null object when the subscription delivered none; otherwise the nested
          // marshaller writes its six fields.
          writer.writeObject($responseFields[0], didReactionUpdated != null ? didReactionUpdated.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Data{"
          + "didReactionUpdated=" + didReactionUpdated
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
        return ((this.didReactionUpdated == null) ? (that.didReactionUpdated == null) : this.didReactionUpdated.equals(that.didReactionUpdated));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // A separate flag is kept so a computed hash of 0 is still recognised as cached.
      if (!$hashCodeMemoized) {
        int h = 1;
        // With a null payload the result is 1 * 1000003 XOR 0 = 1000003.
        h *= 1000003;
        h ^= (didReactionUpdated == null) ? 0 : didReactionUpdated.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Data> {
      /**
       * Created once per Data.Mapper and reused for every payload it maps.
       */
      final DidReactionUpdated.Mapper didReactionUpdatedFieldMapper = new DidReactionUpdated.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        final DidReactionUpdated didReactionUpdated = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<DidReactionUpdated>() {
          @Override
          public DidReactionUpdated read(ResponseReader reader) {
            // The nested object is decoded by the field mapper using the reader positioned on that
            // object.
            return didReactionUpdatedFieldMapper.map(reader);
          }
        });
        return new Data(didReactionUpdated);
      }
    }
  }

  public static class DidReactionUpdated {
    /**
     * The marshaller and mapper index this array by position 0 to 5, so reordering entries changes
     * which value goes to which field; only __typename is non-optional (false).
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

    public DidReactionUpdated(@Nonnull String __typename, @Nullable String itemId, @Nullable String key,
        @Nullable Integer count, @Nullable String userId, @Nullable String ackId) {
      // Only __typename is required; every other field may be null when the server omits it.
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
          // Writes in array order, mirroring the order the Mapper reads, so a marshalled object
          // reads back equal.
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], itemId);
          writer.writeString($responseFields[2], key);
          writer.writeInt($responseFields[3], count);
          writer.writeString($responseFields[4], userId);
          writer.writeString($responseFields[5], ackId);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "DidReactionUpdated{"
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
      if (o instanceof DidReactionUpdated) {
        DidReactionUpdated that = (DidReactionUpdated) o;
        // __typename is compared directly because the constructor guarantees it is non-null, while
        // each optional field treats two nulls as equal.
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
        // Each step multiplies by 1000003 and XORs the next field's hash, with null counting as 0;
        // the products overflow and wrap in int arithmetic, which is expected. Starting from 1,
        // the first step gives 1000003 XOR __typename.hashCode().
        h *= 1000003;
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

    public static final class Mapper implements ResponseFieldMapper<DidReactionUpdated> {
      @Override
      public DidReactionUpdated map(ResponseReader reader) {
        // A missing __typename passes through as null here and then fails the constructor's
        // checkNotNull, so a malformed payload throws instead of building a partial object.
        final String __typename = reader.readString($responseFields[0]);
        final String itemId = reader.readString($responseFields[1]);
        final String key = reader.readString($responseFields[2]);
        // Read as a boxed Integer so an absent count stays null rather than becoming 0.
        final Integer count = reader.readInt($responseFields[3]);
        final String userId = reader.readString($responseFields[4]);
        final String ackId = reader.readString($responseFields[5]);
        return new DidReactionUpdated(__typename, itemId, key, count, userId, ackId);
      }
    }
  }
}
