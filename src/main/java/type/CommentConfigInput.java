/*
 * Holds three optional comment settings: two booleans and one integer. Each is held as an Input so
 * that an unset field can be left out. The Builder starts every field absent, each setter marks
 * its field defined, and build() performs no checks. marshaller() writes only the defined fields,
 * so a builder with no setters called yields an object that marshals to an empty input object.
 */
package type;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;

import java.io.IOException;

import javax.annotation.Nullable;

public final class CommentConfigInput {
  private final Input<Boolean> reactionsEnabled;

  private final Input<Boolean> commentsEnabled;

  /**
   * The integer is passed through unchanged; no range or sign check is made anywhere here.
   */
  private final Input<Integer> commentsEndTimeExtension;

  CommentConfigInput(Input<Boolean> reactionsEnabled, Input<Boolean> commentsEnabled,
      Input<Integer> commentsEndTimeExtension) {
    this.reactionsEnabled = reactionsEnabled;
    this.commentsEnabled = commentsEnabled;
    this.commentsEndTimeExtension = commentsEndTimeExtension;
  }

  public @Nullable Boolean reactionsEnabled() {
    return this.reactionsEnabled.value;
  }

  public @Nullable Boolean commentsEnabled() {
    return this.commentsEnabled.value;
  }

  /**
   * Returns the boxed value, which is null when the field was absent or set to null. Unboxing the
   * result into an int in either case throws NullPointerException.
   */
  public @Nullable Integer commentsEndTimeExtension() {
    return this.commentsEndTimeExtension.value;
  }

  public static Builder builder() {
    return new Builder();
  }

  public InputFieldMarshaller marshaller() {
    return new InputFieldMarshaller() {
      @Override
      public void marshal(InputFieldWriter writer) throws IOException {
        // Example: reactionsEnabled(true) and commentsEnabled(null) write reactionsEnabled as true
        // and commentsEnabled as null. commentsEndTimeExtension is omitted entirely.
        if (reactionsEnabled.defined) {
          writer.writeBoolean("reactionsEnabled", reactionsEnabled.value);
        }

        if (commentsEnabled.defined) {
          writer.writeBoolean("commentsEnabled", commentsEnabled.value);
        }

        if (commentsEndTimeExtension.defined) {
          writer.writeInt("commentsEndTimeExtension", commentsEndTimeExtension.value);
        }
      }
    };
  }

  public static final class Builder {
    private Input<Boolean> reactionsEnabled = Input.absent();

    private Input<Boolean> commentsEnabled = Input.absent();

    private Input<Integer> commentsEndTimeExtension = Input.absent();

    Builder() {
    }

    public Builder reactionsEnabled(@Nullable Boolean reactionsEnabled) {
      // A null argument still makes the field defined, so marshal writes an explicit null instead
      // of skipping it.
      this.reactionsEnabled = Input.fromNullable(reactionsEnabled);
      return this;
    }

    public Builder commentsEnabled(@Nullable Boolean commentsEnabled) {
      this.commentsEnabled = Input.fromNullable(commentsEnabled);
      return this;
    }

    public Builder commentsEndTimeExtension(@Nullable Integer commentsEndTimeExtension) {
      this.commentsEndTimeExtension = Input.fromNullable(commentsEndTimeExtension);
      return this;
    }

    public CommentConfigInput build() {
      return new CommentConfigInput(reactionsEnabled, commentsEnabled, commentsEndTimeExtension);
    }
  }
}
