/*
 * Holds the four values of an external identity (id, integer type, providerId and uniqueKey) and
 * writes all of them as a GraphQL input object. It is created through the Builder, whose build()
 * requires the three strings. No field is optional, so the marshaller writes every field
 * unconditionally.
 */
package type;

import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;

import javax.annotation.Nonnull;

public final class ExternalIdentityInput {
  private final @Nonnull String id;

  /**
   * Primitive int, so it is never checked; it is written as 0 if the builder's type setter was
   * never called.
   */
  private final int type;

  private final @Nonnull String providerId;

  private final @Nonnull String uniqueKey;

  ExternalIdentityInput(@Nonnull String id, int type, @Nonnull String providerId,
      @Nonnull String uniqueKey) {
    this.id = id;
    this.type = type;
    this.providerId = providerId;
    this.uniqueKey = uniqueKey;
  }

  public @Nonnull String id() {
    return this.id;
  }

  public int type() {
    return this.type;
  }

  public @Nonnull String providerId() {
    return this.providerId;
  }

  public @Nonnull String uniqueKey() {
    return this.uniqueKey;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each returned callback reads the fields when Apollo calls marshal and writes them in the order
   * id, type, providerId, uniqueKey.
   */
  public InputFieldMarshaller marshaller() {
    return new InputFieldMarshaller() {
      @Override
      public void marshal(InputFieldWriter writer) throws IOException {
        writer.writeString("id", id);
        writer.writeInt("type", type);
        writer.writeString("providerId", providerId);
        writer.writeString("uniqueKey", uniqueKey);
      }
    };
  }

  public static final class Builder {
    private @Nonnull String id;

    private int type;

    private @Nonnull String providerId;

    private @Nonnull String uniqueKey;

    Builder() {
    }

    public Builder id(@Nonnull String id) {
      this.id = id;
      return this;
    }

    public Builder type(int type) {
      this.type = type;
      return this;
    }

    public Builder providerId(@Nonnull String providerId) {
      this.providerId = providerId;
      return this;
    }

    public Builder uniqueKey(@Nonnull String uniqueKey) {
      this.uniqueKey = uniqueKey;
      return this;
    }

    /**
     * Throws NullPointerException for a missing id, providerId or uniqueKey, checked in that
     * order; type needs no check.
     */
    public ExternalIdentityInput build() {
      Utils.checkNotNull(id, "id == null");
      Utils.checkNotNull(providerId, "providerId == null");
      Utils.checkNotNull(uniqueKey, "uniqueKey == null");
      return new ExternalIdentityInput(id, type, providerId, uniqueKey);
    }
  }
}
