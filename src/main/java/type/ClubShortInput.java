/*
 * Wraps one required id string. The builder's build() rejects a null id, and marshaller() writes
 * the id as the single field "id". CreateAppInstallationInput nests instances of this class as
 * list items and as a single object.
 */
package type;

import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;

import javax.annotation.Nonnull;

public final class ClubShortInput {
  private final @Nonnull String id;

  ClubShortInput(@Nonnull String id) {
    this.id = id;
  }

  public @Nonnull String id() {
    return this.id;
  }

  public static Builder builder() {
    return new Builder();
  }

  public InputFieldMarshaller marshaller() {
    return new InputFieldMarshaller() {
      @Override
      public void marshal(InputFieldWriter writer) throws IOException {
        writer.writeString("id", id);
      }
    };
  }

  public static final class Builder {
    private @Nonnull String id;

    Builder() {
    }

    public Builder id(@Nonnull String id) {
      this.id = id;
      return this;
    }

    public ClubShortInput build() {
      // Throws NullPointerException with this message if id() was never called or was given null.
      Utils.checkNotNull(id, "id == null");
      return new ClubShortInput(id);
    }
  }
}
