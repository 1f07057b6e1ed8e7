/*
 * Identifies one user's reaction on an item by itemId, key and userId, plus an optional ackId, as
 * a GraphQL input object. The Builder collects the values, and build() rejects a null in any of
 * the three required strings. marshaller() writes ackId first, only when it was set, followed by
 * the required strings in a fixed order.
 */
package type;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class StreamReactionUpdateCountInput {
  /**
   * ackId is the only optional field: leaving it absent omits it, while ackId(null) writes an
   * explicit null.
   */
  private final Input<String> ackId;

  private final @Nonnull String itemId;

  private final @Nonnull String key;

  private final @Nonnull String userId;

  StreamReactionUpdateCountInput(Input<String> ackId, @Nonnull String itemId, @Nonnull String key,
      @Nonnull String userId) {
    this.ackId = ackId;
    this.itemId = itemId;
    this.key = key;
    this.userId = userId;
  }

  public @Nullable String ackId() {
    return this.ackId.value;
  }

  public @Nonnull String itemId() {
    return this.itemId;
  }

  public @Nonnull String key() {
    return this.key;
  }

  public @Nonnull String userId() {
    return this.userId;
  }

  public static Builder builder() {
    return new Builder();
  }

  public InputFieldMarshaller marshaller() {
    return new InputFieldMarshaller() {
      @Override
      public void marshal(InputFieldWriter writer) throws IOException {
        // Skipped entirely for a builder that never called ackId, so the output then has just the
        // three required keys.
        if (ackId.defined) {
          writer.writeString("ackId", ackId.value);
        }
        writer.writeString("itemId", itemId);
        writer.writeString("key", key);
        writer.writeString("userId", userId);
      }
    };
  }

  public static final class Builder {
    private Input<String> ackId = Input.absent();

    private @Nonnull String itemId;

    private @Nonnull String key;

    private @Nonnull String userId;

    Builder() {
    }

    public Builder ackId(@Nullable String ackId) {
      this.ackId = Input.fromNullable(ackId);
      return this;
    }

    public Builder itemId(@Nonnull String itemId) {
      this.itemId = itemId;
      return this;
    }

    public Builder key(@Nonnull String key) {
      this.key = key;
      return this;
    }

    public Builder userId(@Nonnull String userId) {
      this.userId = userId;
      return this;
    }

    /**
     * Example: a builder given itemId and key but no userId fails here with "userId == null". An
     * empty string is accepted, since only null is checked.
     */
    public StreamReactionUpdateCountInput build() {
      Utils.checkNotNull(itemId, "itemId == null");
      Utils.checkNotNull(key, "key == null");
      Utils.checkNotNull(userId, "userId == null");
      return new StreamReactionUpdateCountInput(ackId, itemId, key, userId);
    }
  }
}
