/*
 * Carries an optional installation id and link time as a GraphQL input object; a Builder fills it
 * and marshaller() emits it through Apollo's InputFieldWriter. Both values are plain strings:
 * linkedAt is passed through unparsed, and build() validates nothing, so every field may stay
 * absent.
 */
package type;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;

import java.io.IOException;

import javax.annotation.Nullable;

public final class PrimaryDeviceInput {
  private final Input<String> linkedAppInstallationId;

  private final Input<String> linkedAt;

  PrimaryDeviceInput(Input<String> linkedAppInstallationId, Input<String> linkedAt) {
    this.linkedAppInstallationId = linkedAppInstallationId;
    this.linkedAt = linkedAt;
  }

  public @Nullable String linkedAppInstallationId() {
    return this.linkedAppInstallationId.value;
  }

  public @Nullable String linkedAt() {
    return this.linkedAt.value;
  }

  public static Builder builder() {
    return new Builder();
  }

  public InputFieldMarshaller marshaller() {
    return new InputFieldMarshaller() {
      @Override
      public void marshal(InputFieldWriter writer) throws IOException {
        // Each key is emitted only when its setter was called. Calling
        // linkedAppInstallationId(null) writes an explicit null, while never calling it omits the
        // key.
        if (linkedAppInstallationId.defined) {
          writer.writeString("linkedAppInstallationId", linkedAppInstallationId.value);
        }
        if (linkedAt.defined) {
          writer.writeString("linkedAt", linkedAt.value);
        }
      }
    };
  }

  public static final class Builder {
    /**
     * Defaults to absent, so a fresh builder marshals to an empty object.
     */
    private Input<String> linkedAppInstallationId = Input.absent();

    private Input<String> linkedAt = Input.absent();

    Builder() {
    }

    public Builder linkedAppInstallationId(@Nullable String linkedAppInstallationId) {
      this.linkedAppInstallationId = Input.fromNullable(linkedAppInstallationId);
      return this;
    }

    public Builder linkedAt(@Nullable String linkedAt) {
      this.linkedAt = Input.fromNullable(linkedAt);
      return this;
    }

    public PrimaryDeviceInput build() {
      return new PrimaryDeviceInput(linkedAppInstallationId, linkedAt);
    }
  }
}
