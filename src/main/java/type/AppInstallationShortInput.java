/*
 * Holds an immutable input object with one required installation id and two optional strings. The
 * nested Builder collects the values. Its build() rejects a missing id through Utils.checkNotNull
 * and then calls the package-private constructor. The optional fields are Input wrappers, so
 * marshal can tell a field that was never set from one that was set to null.
 */
package type;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class AppInstallationShortInput {
  private final @Nonnull String appInstallationId;

  /**
   * An Input wrapper whose defined flag is false until the builder setter runs. Its value may be
   * null even when defined is true.
   */
  private final Input<String> activePushARN;

  private final Input<String> deviceName;

  AppInstallationShortInput(@Nonnull String appInstallationId, Input<String> activePushARN,
      Input<String> deviceName) {
    this.appInstallationId = appInstallationId;
    this.activePushARN = activePushARN;
    this.deviceName = deviceName;
  }

  public @Nonnull String appInstallationId() {
    return this.appInstallationId;
  }

  /**
   * Returns null both when the field was never set and when it was set to null. Only marshal,
   * through the Input state, can tell these two cases apart.
   */
  public @Nullable String activePushARN() {
    return this.activePushARN.value;
  }

  public @Nullable String deviceName() {
    return this.deviceName.value;
  }

  public static Builder builder() {
    return new Builder();
  }

  public InputFieldMarshaller marshaller() {
    return new InputFieldMarshaller() {
      @Override
      public void marshal(InputFieldWriter writer) throws IOException {
        writer.writeString("appInstallationId", appInstallationId);

        // An absent field is left out of the output. Calling the setter with null still writes an
        // explicit null for activePushARN.
        if (activePushARN.defined) {
          writer.writeString("activePushARN", activePushARN.value);
        }

        if (deviceName.defined) {
          writer.writeString("deviceName", deviceName.value);
        }
      }
    };
  }

  public static final class Builder {
    private @Nonnull String appInstallationId;

    private Input<String> activePushARN = Input.absent();

    private Input<String> deviceName = Input.absent();

    Builder() {
    }

    public Builder appInstallationId(@Nonnull String appInstallationId) {
      this.appInstallationId = appInstallationId;
      return this;
    }

    public Builder activePushARN(@Nullable String activePushARN) {
      // Input.fromNullable marks the field as defined even for a null argument. Leave this setter
      // uncalled to keep the field absent.
      this.activePushARN = Input.fromNullable(activePushARN);
      return this;
    }

    public Builder deviceName(@Nullable String deviceName) {
      this.deviceName = Input.fromNullable(deviceName);
      return this;
    }

    public AppInstallationShortInput build() {
      Utils.checkNotNull(appInstallationId, "appInstallationId == null");
      return new AppInstallationShortInput(appInstallationId, activePushARN, deviceName);
    }
  }
}
