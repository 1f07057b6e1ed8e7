/*
 * Defines a GraphQL subscription that asks for comments added to one item, identified by a
 * required itemId string, and turns each pushed payload into immutable Java objects. The single
 * itemId is passed to the constructor or Builder and stored in Variables, which exposes it both as
 * a value map and through an input marshaller. Incoming responses flow through Data.Mapper, which
 * delegates the nested object to DidAddItemComment.Mapper. Each of those two read-side types also
 * has a marshaller that writes its fields back in the same order as its response-field table.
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

public final class DidAddItemCommentSubscription implements Subscription<DidAddItemCommentSubscription.Data, DidAddItemCommentSubscription.Data, DidAddItemCommentSubscription.Variables> {
  /**
   * The selection set here must stay in step with DidAddItemComment.$responseFields, since the
   * mapper reads fields by their position in that table and not from this text.
   */
  public static final String OPERATION_DEFINITION = "subscription DidAddItemComment($itemId: String!) {\n"
      + "  didAddItemComment(itemId: $itemId) {\n"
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
   * Alias kept so that queryDocument() and OPERATION_DEFINITION always return the same text.
   */
  public static final String QUERY_DOCUMENT = OPERATION_DEFINITION;

  /**
   * The returned name must match the operation name declared in OPERATION_DEFINITION.
   */
  private static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "DidAddItemComment";
    }
  };

  /**
   * Set once in the constructor; the only operation state, and it is shared with callers through
   * variables().
   */
  private final DidAddItemCommentSubscription.Variables variables;

  /**
   * A null itemId is rejected before Variables is built, so Variables never holds a null.
   */
  public DidAddItemCommentSubscription(@Nonnull String itemId) {
    Utils.checkNotNull(itemId, "itemId == null");
    variables = new DidAddItemCommentSubscription.Variables(itemId);
  }

  /**
   * Returns a fixed identifier string that is not derived from the variables, so every instance
   * reports the same id.
   */
  @Override
  public String operationId() {
    return "d7dba020aa8c0c446551871ecc107e08d1ab02acb6674090fedeb0f4f4a2bfca";
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public DidAddItemCommentSubscription.Variables variables() {
    return variables;
  }

  @Override
  public ResponseFieldMapper<DidAddItemCommentSubscription.Data> responseFieldMapper() {
    return new DidAddItemCommentSubscription.Data.Mapper();
  }

  /**
   * Data serves as both the raw and the wrapped type, so no conversion is needed and the same
   * object is returned.
   */
  @Override
  public DidAddItemCommentSubscription.Data wrapData(DidAddItemCommentSubscription.Data data) {
    return data;
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Mutable helper that collects itemId and defers the null check to build(), so setters can be
   * called in any order before it.
   */
  public static final class Builder {
    @Nonnull
    private String itemId;

    Builder() {
    }

    public Builder itemId(@Nonnull String itemId) {
      this.itemId = itemId;
      return this;
    }

    /**
     * Calling build() without first setting itemId fails this check instead of creating a
     * subscription.
     */
    public DidAddItemCommentSubscription build() {
      Utils.checkNotNull(itemId, "itemId == null");
      return new DidAddItemCommentSubscription(itemId);
    }
  }

  public static class Data implements Operation.Data {
    /**
     * One object field whose itemId argument is a Variable reference named "itemId"; that name has
     * to match the key Variables puts in its value map. The true flag marks the field optional, so
     * a payload without it maps to null.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forObject("didAddItemComment", "didAddItemComment", new UnmodifiableMapBuilder<String, Object>(1)
        .put("itemId", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "itemId")
        .build())
      .build(), true, Collections.<ResponseField.Condition>emptyList())
    };

    /**
     * Null when the payload carried no comment object.
     */
    @Nullable
    final DidAddItemCommentSubscription.DidAddItemComment didAddItemComment;

    /**
     * Cached rendering, filled on first toString(); valid for the object's whole life because the
     * field it renders is final.
     */
    private volatile String $toString;

    private volatile int $hashCode;

    /**
     * Written after $hashCode, and both are volatile, so a thread that sees true also sees the
     * stored hash. Two threads may both compute it, but they get the same value.
     */
    private volatile boolean $hashCodeMemoized;

    public Data(@Nullable DidAddItemCommentSubscription.DidAddItemComment didAddItemComment) {
      this.didAddItemComment = didAddItemComment;
    }

    @Nullable
    public DidAddItemCommentSubscription.DidAddItemComment didAddItemComment() {
      return this.didAddItemComment;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // A null comment is written as a null object instead of calling a marshaller on it.
          writer.writeObject($responseFields[0], didAddItemComment != null ? didAddItemComment.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      // If two threads race here, each builds an equal string, so the cached result is the same
      // either way.
      if ($toString == null) {
        $toString = "Data{"
          + "didAddItemComment=" + didAddItemComment
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof DidAddItemCommentSubscription.Data) {
        DidAddItemCommentSubscription.Data that = (DidAddItemCommentSubscription.Data) o;
        // Two Data objects with null comments are equal, which matches hashCode giving both the
        // same value.
        return ((this.didAddItemComment == null) ? (that.didAddItemComment == null) : this.didAddItemComment.equals(that.didAddItemComment));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        // With a null comment, h becomes 1 × 1000003 = 1000003 and the XOR with 0 leaves it
        // unchanged, so that is the hash.
        h *= 1000003;
        h ^= (didAddItemComment == null) ? 0 : didAddItemComment.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * Holds one nested mapper, which is reused for each map() call.
     */
    public static final class Mapper implements ResponseFieldMapper<DidAddItemCommentSubscription.Data> {
      final DidAddItemCommentSubscription.DidAddItemComment.Mapper didAddItemCommentFieldMapper = new DidAddItemCommentSubscription.DidAddItemComment.Mapper();

      @Override
      public DidAddItemCommentSubscription.Data map(ResponseReader reader) {
        // readObject calls the anonymous reader only when the object is present, and it hands over
        // a reader positioned on the nested fields.
        final DidAddItemCommentSubscription.DidAddItemComment didAddItemComment = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<DidAddItemCommentSubscription.DidAddItemComment>() {
          @Override
          public DidAddItemCommentSubscription.DidAddItemComment read(ResponseReader reader) {
            return didAddItemCommentFieldMapper.map(reader);
          }
        });
        return new DidAddItemCommentSubscription.Data(didAddItemComment);
      }
    }
  }

  public static class DidAddItemComment {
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
     * Each required field is checked on construction, so a payload missing any of them fails when
     * it is mapped instead of producing a partial object.
     */
    public DidAddItemComment(@Nonnull String __typename, @Nonnull String id, @Nonnull String itemId,
        @Nonnull String content, @Nonnull String itemType, @Nonnull String createdTime,
        @Nonnull String userId, @Nullable String name, @Nullable String ackId) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.id = Utils.checkNotNull(id, "id == null");
      this.itemId = Utils.checkNotNull(itemId, "itemId == null");
      this.content = Utils.checkNotNull(content, "content == null");
      this.itemType = Utils.checkNotNull(itemType, "itemType == null");
      this.createdTime = Utils.checkNotNull(createdTime, "createdTime == null");
      this.userId = Utils.checkNotNull(userId, "userId == null");
      // name and ackId are stored without checks because the schema allows them to be absent.
      this.name = name;
      this.ackId = ackId;
    }

    @Nonnull
    public String __typename() {
      return this.__typename;
    }

    @Nonnull
    public String id() {
      return this.id;
    }

    @Nonnull
    public String itemId() {
      return this.itemId;
    }

    @Nonnull
    public String content() {
      return this.content;
    }

    @Nonnull
    public String itemType() {
      return this.itemType;
    }

    @Nonnull
    public String createdTime() {
      return this.createdTime;
    }

    @Nonnull
    public String userId() {
      return this.userId;
    }

    @Nullable
    public String name() {
      return this.name;
    }

    @Nullable
    public String ackId() {
      return this.ackId;
    }

    /**
     * Writes all nine fields in table order, including nulls for the two optional ones.
     */
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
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
      // Caching is valid because all nine fields are final; a later call returns the same string
      // instance.
      if ($toString == null) {
        $toString = "DidAddItemComment{"
          + "__typename=" + __typename + ", "
          + "id=" + id + ", "
          + "itemId=" + itemId + ", "
          + "content=" + content + ", "
          + "itemType=" + itemType + ", "
          + "createdTime=" + createdTime + ", "
          + "userId=" + userId + ", "
          + "name=" + name + ", "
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
      if (o instanceof DidAddItemCommentSubscription.DidAddItemComment) {
        DidAddItemCommentSubscription.DidAddItemComment that = (DidAddItemCommentSubscription.DidAddItemComment) o;
        // The seven required fields are compared directly because the constructor guarantees they
        // are non-null; only name and ackId need null handling.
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
      // Each step multiplies by 1000003 and then XORs in a field hash, so field order changes the
      // result; int overflow simply wraps.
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
        // A missing name adds 0, so it hashes the same as a name whose hashCode is 0; equals still
        // tells those two apart.
        h ^= (name == null) ? 0 : name.hashCode();
        h *= 1000003;
        h ^= (ackId == null) ? 0 : ackId.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * Stateless, since it reads every value from the given reader in the same index order as
     * $responseFields.
     */
    public static final class Mapper implements ResponseFieldMapper<DidAddItemCommentSubscription.DidAddItemComment> {
      @Override
      public DidAddItemCommentSubscription.DidAddItemComment map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String id = reader.readString($responseFields[1]);
        final String itemId = reader.readString($responseFields[2]);
        final String content = reader.readString($responseFields[3]);
        final String itemType = reader.readString($responseFields[4]);
        final String createdTime = reader.readString($responseFields[5]);
        final String userId = reader.readString($responseFields[6]);
        // Optional fields may come back null here and are passed through unchanged.
        final String name = reader.readString($responseFields[7]);
        final String ackId = reader.readString($responseFields[8]);
        return new DidAddItemCommentSubscription.DidAddItemComment(__typename, id, itemId, content, itemType, createdTime, userId, name, ackId);
      }
    }
  }

  /**
   * Carries the single input variable in two forms: a name-to-value map and a marshaller that
   * writes it into the request.
   */
  public static final class Variables extends Operation.Variables {
    @Nonnull
    private final String itemId;

    /**
     * Kept out of Java serialization; LinkedHashMap preserves insertion order, although only one
     * key is ever added.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    /**
     * Package-private, so outside code obtains Variables through the subscription, whose
     * constructor has already null-checked itemId.
     */
    Variables(@Nonnull String itemId) {
      this.itemId = itemId;
      this.valueMap.put("itemId", itemId);
    }

    @Nonnull
    public String itemId() {
      return itemId;
    }

    /**
     * Callers get a read-only view, so they cannot change the variables sent with the request.
     */
    @Override
    public Map<String, Object> valueMap() {
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          // The key written here must match the variableName in Data.$responseFields and the
          // $itemId declared in OPERATION_DEFINITION.
          writer.writeString("itemId", itemId);
        }
      };
    }
  }
}
