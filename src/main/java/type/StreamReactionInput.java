/*
 * Represents a reaction as an optional key, count and url, built through a Builder and serialized
 * by marshaller() as a GraphQL input object. No field is required, so build() performs no checks,
 * and an empty builder produces an object that writes no keys.
 */
package type;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;

import java.io.IOException;

import javax.annotation.Nullable;

public final class StreamReactionInput {
  private final Input<String> key;

  /**
   * Boxed Integer inside Input, so the count can be absent, explicitly null or a number. Zero is
   * an ordinary value and is written.
   */
  private final Input<Integer> count;

  private final Input<String> url;

  StreamReactionInput(Input<String> key, Input<Integer> count, Input<String> url) {
    this.key = key;
    this.count = count;
    this.url = url;
  }

  public @Nullable String key() {
    return this.key.value;
  }

  public @Nullable Integer count() {
    return this.count.value;
  }

  public @Nullable String url() {
    return this.url.value;
  }

  public static Builder builder() {
    return new Builder();
  }

  public InputFieldMarshaller marshaller() {
    return new InputFieldMarshaller() {
      @Override
      public void marshal(InputFieldWriter writer) throws IOException {
        if (key.defined) {
          writer.writeString("key", key.value);
        }
        if (count.defined) {
          // writeInt receives the boxed value, which is null when count(null) was called. No range
          // check applies, so negative counts pass through.
          writer.writeInt("count", count.value);
        }
        if (url.defined) {
          writer.writeString("url", url.value);
        }
      }
    };
  }

  public static final class Builder {
    private Input<String> key = Input.absent();

    private Input<Integer> count = Input.absent();

    private Input<String> url = Input.absent();

    Builder() {
    }

    public Builder key(@Nullable String key) {
      this.key = Input.fromNullable(key);
      return this;
    }

    public Builder count(@Nullable Integer count) {
      this.count = Input.fromNullable(count);
      return this;
    }

    public Builder url(@Nullable String url) {
      this.url = Input.fromNullable(url);
      return this;
    }

    public StreamReactionInput build() {
      return new StreamReactionInput(key, count, url);
    }
  }
}
