/*
 * Holds the arguments of a comment on an item as an immutable GraphQL input object and serializes
 * them through Apollo's InputFieldWriter. A Builder collects the values, and build() rejects a
 * missing itemId, content or userId. marshaller() returns a writer callback that always emits the
 * three required strings and emits each optional string only when its Input was set. Optional
 * fields keep Apollo's defined flag, so "never set" and "set to null" stay distinct.
 */
package type;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class ItemCommentInput {
  /**
   * Optional fields are wrapped in Input so that marshal can tell an omitted field (defined false)
   * from an explicit null. The getters below unwrap to the bare value, which is null in both
   * cases.
   */
  private final Input<String> itemType;

  private final Input<String> accountId;

  private final @Nonnull String itemId;

  private final @Nonnull String content;

  private final @Nonnull String userId;

  private final Input<String> ackId;

  private final Input<String> locale;

  ItemCommentInput(Input<String> itemType, Input<String> accountId, @Nonnull String itemId,
      @Nonnull String content, @Nonnull String userId, Input<String> ackId,
      Input<String> locale) {
    this.itemType = itemType;
    this.accountId = accountId;
    this.itemId = itemId;
    this.content = content;
    this.userId = userId;
    this.ackId = ackId;
    this.locale = locale;
  }

  public @Nullable String itemType() {
    return this.itemType.value;
  }

  public @Nullable String accountId() {
    return this.accountId.value;
  }

  public @Nonnull String itemId() {
    return this.itemId;
  }

  public @Nonnull String content() {
    return this.content;
  }

  public @Nonnull String userId() {
    return this.userId;
  }

  public @Nullable String ackId() {
    return this.ackId.value;
  }

  public @Nullable String locale() {
    return this.locale.value;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The anonymous marshaller captures this instance and reads its final fields each time marshal
   * runs, so one marshaller can be written more than once with the same output.
   */
  public InputFieldMarshaller marshaller() {
    return new InputFieldMarshaller() {
      @Override
      public void marshal(InputFieldWriter writer) throws IOException {
        // Example: builder().itemType(null) leaves itemType defined with a null value, so an
        // explicit itemType: null is written. A builder that never calls itemType() skips this key
        // entirely.
        if (itemType.defined) {
          writer.writeString("itemType", itemType.value);
        }
        if (accountId.defined) {
          writer.writeString("accountId", accountId.value);
        }
        // Required fields are written unconditionally, because build() has already guaranteed they
        // are non-null.
        writer.writeString("itemId", itemId);
        writer.writeString("content", content);
        writer.writeString("userId", userId);
        if (ackId.defined) {
          writer.writeString("ackId", ackId.value);
        }
        if (locale.defined) {
          writer.writeString("locale", locale.value);
        }
      }
    };
  }

  public static final class Builder {
    /**
     * Optional fields start absent. The setters below switch them to defined through
     * Input.fromNullable, even when they are passed null.
     */
    private Input<String> itemType = Input.absent();

    private Input<String> accountId = Input.absent();

    /**
     * Required fields have no default and stay null until set; build() turns a field still unset
     * into a NullPointerException.
     */
    private @Nonnull String itemId;

    private @Nonnull String content;

    private @Nonnull String userId;

    private Input<String> ackId = Input.absent();

    private Input<String> locale = Input.absent();

    Builder() {
    }

    public Builder itemType(@Nullable String itemType) {
      this.itemType = Input.fromNullable(itemType);
      return this;
    }

    public Builder accountId(@Nullable String accountId) {
      this.accountId = Input.fromNullable(accountId);
      return this;
    }

    public Builder itemId(@Nonnull String itemId) {
      this.itemId = itemId;
      return this;
    }

    public Builder content(@Nonnull String content) {
      this.content = content;
      return this;
    }

    public Builder userId(@Nonnull String userId) {
      this.userId = userId;
      return this;
    }

    public Builder ackId(@Nullable String ackId) {
      this.ackId = Input.fromNullable(ackId);
      return this;
    }

    public Builder locale(@Nullable String locale) {
      this.locale = Input.fromNullable(locale);
      return this;
    }

    public ItemCommentInput build() {
      // Checks run in declaration order, so when several required fields are unset the message
      // names itemId first, e.g. "itemId == null".
      Utils.checkNotNull(itemId, "itemId == null");
      Utils.checkNotNull(content, "content == null");
      Utils.checkNotNull(userId, "userId == null");
      return new ItemCommentInput(itemType, accountId, itemId, content, userId, ackId, locale);
    }
  }
}
