/*
 * Wraps an optional title and message as a GraphQL input object that is built through a Builder
 * and written out by marshaller(). Both fields may be left unset: build() checks nothing, and
 * marshal writes a key only for a field whose setter was called, so an empty builder yields an
 * object with no keys.
 */
package type;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;

import java.io.IOException;

import javax.annotation.Nullable;

public final class NotificationInput {
  private final Input<String> title;

  private final Input<String> message;

  NotificationInput(Input<String> title, Input<String> message) {
    this.title = title;
    this.message = message;
  }

  public @Nullable String title() {
    return this.title.value;
  }

  public @Nullable String message() {
    return this.message.value;
  }

  public static Builder builder() {
    return new Builder();
  }

  public InputFieldMarshaller marshaller() {
    return new InputFieldMarshaller() {
      @Override
      public void marshal(InputFieldWriter writer) throws IOException {
        // A setter called with null still marks the field defined, so title: null is written
        // rather than skipped.
        if (title.defined) {
          writer.writeString("title", title.value);
        }
        if (message.defined) {
          writer.writeString("message", message.value);
        }
      }
    };
  }

  public static final class Builder {
    private Input<String> title = Input.absent();

    private Input<String> message = Input.absent();

    Builder() {
    }

    public Builder title(@Nullable String title) {
      this.title = Input.fromNullable(title);
      return this;
    }

    public Builder message(@Nullable String message) {
      this.message = Input.fromNullable(message);
      return this;
    }

    public NotificationInput build() {
      return new NotificationInput(title, message);
    }
  }
}
