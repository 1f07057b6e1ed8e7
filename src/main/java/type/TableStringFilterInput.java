/*
 * Holds an optional string filter with five comparison operators and writes it as a GraphQL input
 * object. Callers fill it through Builder, and the runtime then calls marshaller() to write the
 * operators that were set.
 */
package type;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;

import java.io.IOException;

import javax.annotation.Nullable;

public final class TableStringFilterInput {
  /**
   * Each Input tells an operator that was never set apart from one that was given a value,
   * including null.
   */
  private final Input<String> ne;

  private final Input<String> eq;

  private final Input<String> contains;

  private final Input<String> notContains;

  private final Input<String> beginsWith;

  TableStringFilterInput(Input<String> ne, Input<String> eq, Input<String> contains, Input<String> notContains, Input<String> beginsWith) {
    this.ne = ne;
    this.eq = eq;
    this.contains = contains;
    this.notContains = notContains;
    this.beginsWith = beginsWith;
  }

  public static Builder builder() {
    return new Builder();
  }

  public InputFieldMarshaller marshaller() {
    return new InputFieldMarshaller() {
      @Override
      public void marshal(InputFieldWriter writer) throws IOException {
        // An undefined operator is skipped entirely, while one explicitly set to null is still
        // written. For example, builder().eq(null) sends eq as null, but a fresh builder sends no
        // eq key at all.
        if (ne.defined) {
          writer.writeString("ne", ne.value);
        }
        if (eq.defined) {
          writer.writeString("eq", eq.value);
        }
        if (contains.defined) {
          writer.writeString("contains", contains.value);
        }
        if (notContains.defined) {
          writer.writeString("notContains", notContains.value);
        }
        if (beginsWith.defined) {
          writer.writeString("beginsWith", beginsWith.value);
        }
      }
    };
  }

  public static final class Builder {
    /**
     * Every operator starts absent, so build() on an untouched builder gives a filter that writes
     * no fields.
     */
    private Input<String> ne = Input.absent();

    private Input<String> eq = Input.absent();

    private Input<String> contains = Input.absent();

    private Input<String> notContains = Input.absent();

    private Input<String> beginsWith = Input.absent();

    Builder() {
    }

    public Builder ne(@Nullable String ne) {
      this.ne = Input.fromNullable(ne);
      return this;
    }

    public Builder eq(@Nullable String eq) {
      this.eq = Input.fromNullable(eq);
      return this;
    }

    public Builder contains(@Nullable String contains) {
      this.contains = Input.fromNullable(contains);
      return this;
    }

    public Builder notContains(@Nullable String notContains) {
      this.notContains = Input.fromNullable(notContains);
      return this;
    }

    public Builder beginsWith(@Nullable String beginsWith) {
      this.beginsWith = Input.fromNullable(beginsWith);
      return this;
    }

    public TableStringFilterInput build() {
      return new TableStringFilterInput(ne, eq, contains, notContains, beginsWith);
    }
  }
}
