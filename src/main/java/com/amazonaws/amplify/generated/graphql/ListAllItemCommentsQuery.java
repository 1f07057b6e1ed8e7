/*
 * Defines a GraphQL query for the Apollo Android runtime that fetches every comment for one item,
 * selected by its itemId. The query object holds the operation text, a fixed operation id and a
 * Variables holder built from the itemId. The runtime reads variables() and marshals them as
 * input, sends the document, then passes the response to Data.Mapper. Data.Mapper reads the
 * listAllItemComments list and hands each element to ListAllItemComment.Mapper, which reads six
 * string fields in the order of its $responseFields array. Data and ListAllItemComment can be
 * written back through marshallers that use the same field arrays, and both cache their toString
 * and hash values.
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

public final class ListAllItemCommentsQuery implements Query<ListAllItemCommentsQuery.Data, ListAllItemCommentsQuery.Data, ListAllItemCommentsQuery.Variables> {
  /**
   * The selection set here must match the ResponseField arrays of Data and ListAllItemComment; a
   * field added to the query but not to those arrays and mappers is never read.
   */
  public static final String OPERATION_DEFINITION = "query ListAllItemComments($itemId: String!) {\n"
      + "  listAllItemComments(itemId: $itemId) {\n"
      + "    __typename\n"
      + "    content\n"
      + "    createdTime\n"
      + "    userId\n"
      + "    name\n"
      + "    ackId\n"
      + "  }\n"
      + "}";

  /**
   * queryDocument() returns this text unchanged, since the operation has no fragments to append.
   */
  public static final String QUERY_DOCUMENT = OPERATION_DEFINITION;

  /**
   * One shared name instance, returned by name() for every query object.
   */
  private static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "ListAllItemComments";
    }
  };

  private final ListAllItemCommentsQuery.Variables variables;

  /**
   * Rejects a null itemId up front, because the operation declares $itemId as the non-null type
   * String!.
   */
  public ListAllItemCommentsQuery(@Nonnull String itemId) {
    Utils.checkNotNull(itemId, "itemId == null");
    variables = new ListAllItemCommentsQuery.Variables(itemId);
  }

  @Override
  public String operationId() {
    // A fixed identifier returned for every instance, whatever itemId was given.
    return "50ffefdc3a0f721337d11e4db46ba8ffb0c707e0f5148e06b8477322ed7565ff";
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public ListAllItemCommentsQuery.Data wrapData(ListAllItemCommentsQuery.Data data) {
    return data;
  }

  @Override
  public ListAllItemCommentsQuery.Variables variables() {
    return variables;
  }

  @Override
  public ResponseFieldMapper<ListAllItemCommentsQuery.Data> responseFieldMapper() {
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
   * Lets callers set itemId by name; build() repeats the null check, so calling build() without
   * itemId() fails there instead of producing a query with a null variable.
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

    public ListAllItemCommentsQuery build() {
      Utils.checkNotNull(itemId, "itemId == null");
      return new ListAllItemCommentsQuery(itemId);
    }
  }

  public static class Data implements Operation.Data {
    /**
     * One entry: an optional list field whose itemId argument refers to the itemId variable, which
     * is resolved from Variables when the query is sent; both the mapper and the marshaller
     * address it as index 0.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forList("listAllItemComments", "listAllItemComments", new UnmodifiableMapBuilder<String, Object>(1)
        .put("itemId", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "itemId")
        .build())
      .build(), true, Collections.<ResponseField.Condition>emptyList())
    };

    /**
     * Null when the response carries null for the list.
     */
    @Nullable
    final List<ListAllItemComment> listAllItemComments;

    /**
     * These caches are safe to keep because every field is final, so a computed value never goes
     * stale; two threads may both compute it, which only repeats the same work.
     */
    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public Data(@Nullable List<ListAllItemComment> listAllItemComments) {
      this.listAllItemComments = listAllItemComments;
    }

    public @Nullable List<ListAllItemComment> listAllItemComments() {
      return this.listAllItemComments;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // Each element is written as a nested object through its own marshaller, so the element
          // fields follow ListAllItemComment's field array.
          writer.writeList($responseFields[0], listAllItemComments, new ResponseWriter.ListWriter() {
            @Override
            public void write(Object value, ResponseWriter.ListItemWriter listItemWriter) {
              listItemWriter.writeObject(((ListAllItemComment) value).marshaller());
            }
          });
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        StringBuilder builder = new StringBuilder("Data{");
        builder.append("listAllItemComments=").append(listAllItemComments);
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
        // List equality compares elements in order using ListAllItemComment.equals, so two results
        // with the same comments in the same order are equal.
        return ((this.listAllItemComments == null) ? (that.listAllItemComments == null) : this.listAllItemComments.equals(that.listAllItemComments));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // With one field the hash is 1 * 1000003 XOR the list's hash; a null list gives 1000003. The
      // flag is written after $hashCode, and both are volatile, so a thread that sees the flag as
      // true also sees the stored value.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= (listAllItemComments == null) ? 0 : listAllItemComments.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<ListAllItemCommentsQuery.Data> {
      /**
       * Created once per Data mapper and reused for every list element.
       */
      final ListAllItemComment.Mapper listAllItemCommentFieldMapper = new ListAllItemComment.Mapper();

      @Override
      public ListAllItemCommentsQuery.Data map(ResponseReader reader) {
        // readList calls this reader once per array element, and each element is read as a nested
        // object through a ResponseReader positioned on that object.
        final List<ListAllItemComment> listAllItemComments = reader.readList($responseFields[0], new ResponseReader.ListReader<ListAllItemComment>() {
          @Override
          public ListAllItemComment read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<ListAllItemComment>() {
              @Override
              public ListAllItemComment read(ResponseReader reader) {
                return listAllItemCommentFieldMapper.map(reader);
              }
            });
          }
        });
        return new ListAllItemCommentsQuery.Data(listAllItemComments);
      }
    }
  }

  public static class ListAllItemComment {
    /**
     * Order matters, because map() and marshal() address these by index: index 4 is name and index
     * 5 is ackId. The fourth argument marks name and ackId optional. The other four are required,
     * and a null for any of them is rejected no later than the constructor's null checks.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("content", "content", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("createdTime", "createdTime", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("userId", "userId", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("name", "name", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("ackId", "ackId", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @Nonnull
    final String __typename;

    @Nonnull
    final String content;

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

    public ListAllItemComment(@Nonnull String __typename, @Nonnull String content, @Nonnull String createdTime, @Nonnull String userId, @Nullable String name, @Nullable String ackId) {
      // The four required fields are checked here, so every instance, whether it comes from the
      // mapper or is built by hand, holds non-null values; equals and hashCode rely on this when
      // they call methods on those fields directly.
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.content = Utils.checkNotNull(content, "content == null");
      this.createdTime = Utils.checkNotNull(createdTime, "createdTime == null");
      this.userId = Utils.checkNotNull(userId, "userId == null");
      this.name = name;
      this.ackId = ackId;
    }

    public @Nonnull String __typename() {
      return this.__typename;
    }

    public @Nonnull String content() {
      return this.content;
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
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], content);
          writer.writeString($responseFields[2], createdTime);
          writer.writeString($responseFields[3], userId);
          writer.writeString($responseFields[4], name);
          writer.writeString($responseFields[5], ackId);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        StringBuilder builder = new StringBuilder("ListAllItemComment{");
        builder.append("__typename=").append(__typename).append(", ");
        builder.append("content=").append(content).append(", ");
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
      if (o instanceof ListAllItemComment) {
        ListAllItemComment that = (ListAllItemComment) o;
        // Required fields are compared directly and the two nullable ones with a null-aware check,
        // so two comments that both have a null name still match.
        return this.__typename.equals(that.__typename)
         && this.content.equals(that.content)
         && this.createdTime.equals(that.createdTime)
         && this.userId.equals(that.userId)
         && ((this.name == null) ? (that.name == null) : this.name.equals(that.name))
         && ((this.ackId == null) ? (that.ackId == null) : this.ackId.equals(that.ackId));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Uses the same scheme as Data.hashCode over six fields: for each field in order, multiply
      // by 1000003 and then XOR in that field's hash, using 0 for a null name or ackId.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= content.hashCode();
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

    public static final class Mapper implements ResponseFieldMapper<ListAllItemComment> {
      @Override
      public ListAllItemComment map(ResponseReader reader) {
        // Reads fields in array order. name and ackId may come back null; the other four go to the
        // constructor, which rejects null.
        final String __typename = reader.readString($responseFields[0]);
        final String content = reader.readString($responseFields[1]);
        final String createdTime = reader.readString($responseFields[2]);
        final String userId = reader.readString($responseFields[3]);
        final String name = reader.readString($responseFields[4]);
        final String ackId = reader.readString($responseFields[5]);
        return new ListAllItemComment(__typename, content, createdTime, userId, name, ackId);
      }
    }
  }

  public static final class Variables extends Operation.Variables {
    @Nonnull
    private final String itemId;

    /**
     * Marked transient, so it is skipped by Java serialization. The LinkedHashMap keeps insertion
     * order; it holds a single itemId entry.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    /**
     * Package-private and called by the query's constructor, which has already rejected a null
     * itemId.
     */
    Variables(@Nonnull String itemId) {
      this.itemId = itemId;
      this.valueMap.put("itemId", itemId);
    }

    public @Nonnull String itemId() {
      return itemId;
    }

    @Override
    public Map<String, Object> valueMap() {
      // Returns a read-only view, so callers cannot add or change variables after construction.
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          // Written under the same name the operation declares for its variable.
          writer.writeString("itemId", itemId);
        }
      };
    }
  }
}
