/*
 * Holds an immutable input with a required id and optional name and email, built through Builder
 * and serialized by marshaller(). The builder's build() rejects a missing id. name and email are
 * Input wrappers that stay absent unless their setters run.
 */
package type;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class ConversationUserInput {
  private final @Nonnull String id;

  private final Input<String> name;

  private final Input<String> email;

  ConversationUserInput(@Nonnull String id, Input<String> name, Input<String> email) {
    this.id = id;
    this.name = name;
    this.email = email;
  }

  public @Nonnull String id() {
    return this.id;
  }

  public @Nullable String name() {
    return this.name.value;
  }

  public @Nullable String email() {
    return this.email.value;
  }

  public static Builder builder() {
    return new Builder();
  }

  public InputFieldMarshaller marshaller() {
    return new InputFieldMarshaller() {
      @Override
      public void marshal(InputFieldWriter writer) throws IOException {
        // id is always written, before the optional fields. When the object comes from the
        // builder, build() has already ensured it is non-null.
        writer.writeString("id", id);

        // A name that was never set is skipped here, while a name set to null is written as null.
        if (name.defined) {
          writer.writeString("name", name.value);
        }

        if (email.defined) {
          writer.writeString("email", email.value);
        }
      }
    };
  }

  public static final class Builder {
    private @Nonnull String id;

    private Input<String> name = Input.absent();

    private Input<String> email = Input.absent();

    Builder() {
    }

    public Builder id(@Nonnull String id) {
      this.id = id;
      return this;
    }

    /**
     * Passing null still marks the field defined, so marshal writes name as null rather than
     * omitting it. Leave the setter uncalled to omit it.
     */
    public Builder name(@Nullable String name) {
      this.name = Input.fromNullable(name);
      return this;
    }

    public Builder email(@Nullable String email) {
      this.email = Input.fromNullable(email);
      return this;
    }

    public ConversationUserInput build() {
      Utils.checkNotNull(id, "id == null");
      return new ConversationUserInput(id, name, email);
    }
  }
}
