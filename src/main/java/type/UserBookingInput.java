/*
 * Carries the two optional fields of a user booking update and writes them as GraphQL input
 * fields. Builder starts both fields as absent. marshal writes a field only if its setter was
 * called, and writes null when the setter got null. An instance built with no setter calls writes
 * no keys at all.
 */
package type;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;

import java.io.IOException;

import javax.annotation.Nullable;

public final class UserBookingInput {
  private final Input<Boolean> isBlocked;

  private final Input<String> reason;

  /**
   * Package-private, so outside the package instances come only from Builder.build().
   */
  UserBookingInput(Input<Boolean> isBlocked, Input<String> reason) {
    this.isBlocked = isBlocked;
    this.reason = reason;
  }

  @Nullable
  public Boolean isBlocked() {
    return this.isBlocked.value;
  }

  @Nullable
  public String reason() {
    return this.reason.value;
  }

  public static Builder builder() {
    return new Builder();
  }

  public InputFieldMarshaller marshaller() {
    return new InputFieldMarshaller() {
      @Override
      public void marshal(InputFieldWriter writer) throws IOException {
        if (isBlocked.defined) {
          writer.writeBoolean("isBlocked", isBlocked.value);
        }
        if (reason.defined) {
          writer.writeString("reason", reason.value);
        }
      }
    };
  }

  public static final class Builder {
    private Input<Boolean> isBlocked = Input.absent();

    private Input<String> reason = Input.absent();

    Builder() {
    }

    public Builder isBlocked(@Nullable Boolean isBlocked) {
      this.isBlocked = Input.fromNullable(isBlocked);
      return this;
    }

    public Builder reason(@Nullable String reason) {
      this.reason = Input.fromNullable(reason);
      return this;
    }

    /**
     * Performs no checks, since neither field is required.
     */
    public UserBookingInput build() {
      return new UserBookingInput(isBlocked, reason);
    }
  }
}
