/*
 * Holds an immutable pair of required version and build strings, created through Builder and
 * written by marshaller() as two string fields. The builder's build() checks both strings for null
 * before it constructs the object. An instance made through the builder therefore always has both
 * fields set.
 */
package type;

import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;

import javax.annotation.Nonnull;

public final class AppVersionInput {
  private final @Nonnull String version;

  private final @Nonnull String build;

  AppVersionInput(@Nonnull String version, @Nonnull String build) {
    this.version = version;
    this.build = build;
  }

  public @Nonnull String version() {
    return this.version;
  }

  public @Nonnull String build() {
    return this.build;
  }

  public static Builder builder() {
    return new Builder();
  }

  public InputFieldMarshaller marshaller() {
    return new InputFieldMarshaller() {
      @Override
      public void marshal(InputFieldWriter writer) throws IOException {
        writer.writeString("version", version);

        // Both fields are written unconditionally because neither is optional.
        writer.writeString("build", build);
      }
    };
  }

  public static final class Builder {
    private @Nonnull String version;

    private @Nonnull String build;

    Builder() {
    }

    public Builder version(@Nonnull String version) {
      this.version = version;
      return this;
    }

    /**
     * Overloads build(). With a String argument it sets the build field and returns the builder;
     * with no argument it produces the AppVersionInput.
     */
    public Builder build(@Nonnull String build) {
      this.build = build;
      return this;
    }

    public AppVersionInput build() {
      // Throws NullPointerException with this message if version() was never called or was given
      // null.
      Utils.checkNotNull(version, "version == null");
      Utils.checkNotNull(build, "build == null");
      return new AppVersionInput(version, build);
    }
  }
}
