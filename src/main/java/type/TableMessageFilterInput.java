/*
 * Builds the filter object for message queries, with one nested string filter per field:
 * conversation id, to, from, id and message parts. Callers fill a Builder, call build, and later
 * hand marshaller() to Apollo's InputFieldWriter, which emits only the fields the Builder set.
 * Each field is held in an Input wrapper so that "never set" stays distinct from "set to null".
 */
package type;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;

import java.io.IOException;

import javax.annotation.Nullable;

public final class TableMessageFilterInput {
  /**
   * Each Input starts absent in the Builder. The getters below return only its value, so an absent
   * field and a field set to null both read as null.
   */
  private final Input<TableStringFilterInput> conversationId;

  private final Input<TableStringFilterInput> to;

  private final Input<TableStringFilterInput> from;

  private final Input<TableStringFilterInput> id;

  private final Input<TableStringFilterInput> messageParts;

  /**
   * Package-private, so instances come from Builder.build.
   */
  TableMessageFilterInput(Input<TableStringFilterInput> conversationId,
      Input<TableStringFilterInput> to, Input<TableStringFilterInput> from,
      Input<TableStringFilterInput> id, Input<TableStringFilterInput> messageParts) {
    this.conversationId = conversationId;
    this.to = to;
    this.from = from;
    this.id = id;
    this.messageParts = messageParts;

  }

  @Nullable public TableStringFilterInput conversationId() {
    return this.conversationId.value;
  }

  @Nullable public TableStringFilterInput to() {
    return this.to.value;
  }

  @Nullable public TableStringFilterInput from() {
    return this.from.value;
  }

  @Nullable public TableStringFilterInput id() {
    return this.id.value;
  }

  @Nullable public TableStringFilterInput messageParts() {
    return this.messageParts.value;
  }

  public static Builder builder() {
    return new Builder();
  }

  public InputFieldMarshaller marshaller() {
    return new InputFieldMarshaller() {
      @Override public void marshal(InputFieldWriter writer) throws IOException {
        // The defined check skips fields never set on the Builder. A field set to null is still
        // written, as an explicit null object rather than through the nested filter's marshaller.
        if (conversationId.defined) {
          writer.writeObject("conversationId", conversationId.value != null ? conversationId.value.marshaller() : null);
        }
        if (to.defined) {
          writer.writeObject("to", to.value != null ? to.value.marshaller() : null);
        }
        if (from.defined) {
          writer.writeObject("from", from.value != null ? from.value.marshaller() : null);
        }
        if (id.defined) {
          writer.writeObject("id", id.value != null ? id.value.marshaller() : null);
        }
        if (messageParts.defined) {
          writer.writeObject("messageParts", messageParts.value != null ? messageParts.value.marshaller() : null);
        }

      }
    };
  }

  public static final class Builder {
    /**
     * Input.absent leaves defined false, so the field stays out of marshal unless its setter runs.
     */
    private Input<TableStringFilterInput> conversationId = Input.absent();

    private Input<TableStringFilterInput> to = Input.absent();

    private Input<TableStringFilterInput> from = Input.absent();

    private Input<TableStringFilterInput> id = Input.absent();

    private Input<TableStringFilterInput> messageParts = Input.absent();

    Builder() {
    }

    /**
     * Input.fromNullable marks the field defined even when the argument is null, so
     * conversationId(null) sends an explicit null; every setter in this Builder behaves the same
     * way.
     */
    public Builder conversationId(@Nullable TableStringFilterInput conversationId) {
      this.conversationId = Input.fromNullable(conversationId);
      return this;
    }

    public Builder to(@Nullable TableStringFilterInput to) {
      this.to = Input.fromNullable(to);
      return this;
    }

    public Builder from(@Nullable TableStringFilterInput from) {
      this.from = Input.fromNullable(from);
      return this;
    }

    public Builder id(@Nullable TableStringFilterInput id) {
      this.id = Input.fromNullable(id);
      return this;
    }

    public Builder messageParts(@Nullable TableStringFilterInput messageParts) {
      this.messageParts = Input.fromNullable(messageParts);
      return this;
    }

    /**
     * No field is required, so build never fails, and an empty Builder yields a filter that writes
     * no fields at all.
     */
    public TableMessageFilterInput build() {
      return new TableMessageFilterInput(conversationId, to, from, id, messageParts);
    }
  }
}
