/*
 * Holds the optional fields of a GraphQL input object describing a user identity and turns them
 * into request variables. Values are gathered on the nested Builder, which starts every field as
 * absent and wraps each value given to a setter as defined. build() hands those wrappers unchanged
 * to the package-private constructor. The accessors unwrap the values, and marshaller() walks the
 * same twelve fields in a fixed order, writing only the defined ones and delegating nested inputs
 * and the installation list to their own marshallers.
 */
package type;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;

import java.io.IOException;
import java.util.List;

import javax.annotation.Nullable;

public final class UserIdentityInput {
  /**
   * Each field keeps the library's Input wrapper rather than a bare value, so the marshaller can
   * tell a field never set (not defined) from one set to null (defined, value null).
   */
  private final Input<String> id;

  private final Input<String> accountId;

  private final Input<String> extUniqueKey;

  private final Input<Boolean> isActive;

  private final Input<Boolean> isMobileVerified;

  private final Input<String> mobileId;

  private final Input<ExternalIdentityInput> externalIdentity;

  private final Input<UserProfileInput> profile;

  private final Input<UserBookingInput> booking;

  private final Input<List<AppInstallationShortInput>> appInstallations;

  private final Input<Boolean> masterIdentitySkipped;

  private final Input<PrimaryDeviceInput> primaryDevice;

  /**
   * Package-private, so instances come from Builder.build(); the wrappers are stored as given and
   * never reassigned afterwards.
   */
  UserIdentityInput(Input<String> id, Input<String> accountId, Input<String> extUniqueKey,
      Input<Boolean> isActive, Input<Boolean> isMobileVerified, Input<String> mobileId,
      Input<ExternalIdentityInput> externalIdentity, Input<UserProfileInput> profile,
      Input<UserBookingInput> booking, Input<List<AppInstallationShortInput>> appInstallations,
      Input<Boolean> masterIdentitySkipped, Input<PrimaryDeviceInput> primaryDevice) {
    this.id = id;
    this.accountId = accountId;
    this.extUniqueKey = extUniqueKey;
    this.isActive = isActive;
    this.isMobileVerified = isMobileVerified;
    this.mobileId = mobileId;
    this.externalIdentity = externalIdentity;
    this.profile = profile;
    this.booking = booking;
    this.appInstallations = appInstallations;
    this.masterIdentitySkipped = masterIdentitySkipped;
    this.primaryDevice = primaryDevice;
  }

  /**
   * Returns null both when the field was never set and when it was set to null, because an absent
   * Input also carries a null value; the other accessors behave the same way.
   */
  public @Nullable String id() {
    return this.id.value;
  }

  public @Nullable String accountId() {
    return this.accountId.value;
  }

  public @Nullable String extUniqueKey() {
    return this.extUniqueKey.value;
  }

  public @Nullable Boolean isActive() {
    return this.isActive.value;
  }

  public @Nullable Boolean isMobileVerified() {
    return this.isMobileVerified.value;
  }

  public @Nullable String mobileId() {
    return this.mobileId.value;
  }

  public @Nullable ExternalIdentityInput externalIdentity() {
    return this.externalIdentity.value;
  }

  public @Nullable UserProfileInput profile() {
    return this.profile.value;
  }

  public @Nullable UserBookingInput booking() {
    return this.booking.value;
  }

  public @Nullable List<AppInstallationShortInput> appInstallations() {
    return this.appInstallations.value;
  }

  public @Nullable Boolean masterIdentitySkipped() {
    return this.masterIdentitySkipped.value;
  }

  public @Nullable PrimaryDeviceInput primaryDevice() {
    return this.primaryDevice.value;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each call returns a new marshaller that reads this instance's fields when marshal runs; a
   * parent input nests these fields by passing it to writeObject.
   */
  public InputFieldMarshaller marshaller() {
    return new InputFieldMarshaller() {
      @Override
      public void marshal(InputFieldWriter writer) throws IOException {
        // Only fields that were explicitly set on the builder are written
        if (id.defined) {
          writer.writeString("id", id.value);
        }
        if (accountId.defined) {
          writer.writeString("accountId", accountId.value);
        }
        if (extUniqueKey.defined) {
          writer.writeString("extUniqueKey", extUniqueKey.value);
        }
        if (isActive.defined) {
          writer.writeBoolean("isActive", isActive.value);
        }
        if (isMobileVerified.defined) {
          writer.writeBoolean("isMobileVerified", isMobileVerified.value);
        }
        if (mobileId.defined) {
          writer.writeString("mobileId", mobileId.value);
        }
        if (externalIdentity.defined) {
          // A defined but null nested input is written as an explicit null; otherwise the child's
          // marshaller writes its own defined fields, so a profile with only email set produces an
          // object holding just that one key.
          writer.writeObject("externalIdentity", externalIdentity.value != null ? externalIdentity.value.marshaller() : null);
        }
        if (profile.defined) {
          writer.writeObject("profile", profile.value != null ? profile.value.marshaller() : null);
        }
        if (booking.defined) {
          writer.writeObject("booking", booking.value != null ? booking.value.marshaller() : null);
        }
        if (appInstallations.defined) {
          // The list goes through a ListWriter callback; a defined null list becomes an explicit
          // null, while an empty list still writes the field with no items.
          writer.writeList("appInstallations", appInstallations.value != null ? new InputFieldWriter.ListWriter() {
            @Override
            public void write(InputFieldWriter.ListItemWriter writer) throws IOException {
              for (AppInstallationShortInput $item : appInstallations.value) {
                // Each element's marshaller is called directly, so every element must be non-null;
                // items are written in the list's iteration order.
                writer.writeObject($item.marshaller());
              }
            }
          } : null);
        }
        if (masterIdentitySkipped.defined) {
          writer.writeBoolean("masterIdentitySkipped", masterIdentitySkipped.value);
        }
        if (primaryDevice.defined) {
          writer.writeObject("primaryDevice", primaryDevice.value != null ? primaryDevice.value.marshaller() : null);
        }
      }
    };
  }

  /**
   * A setter called twice keeps only the last value, and build() does not reset the Builder, so it
   * can be reused.
   */
  public static final class Builder {
    /**
     * Every field starts absent, so a field whose setter is never called is left out of the
     * marshalled output entirely.
     */
    private Input<String> id = Input.absent();

    private Input<String> accountId = Input.absent();

    private Input<String> extUniqueKey = Input.absent();

    private Input<Boolean> isActive = Input.absent();

    private Input<Boolean> isMobileVerified = Input.absent();

    private Input<String> mobileId = Input.absent();

    private Input<ExternalIdentityInput> externalIdentity = Input.absent();

    private Input<UserProfileInput> profile = Input.absent();

    private Input<UserBookingInput> booking = Input.absent();

    private Input<List<AppInstallationShortInput>> appInstallations = Input.absent();

    private Input<Boolean> masterIdentitySkipped = Input.absent();

    private Input<PrimaryDeviceInput> primaryDevice = Input.absent();

    Builder() {
    }

    public Builder id(@Nullable String id) {
      // fromNullable marks the field defined even for null, so id(null) sends an explicit null
      // instead of omitting id; every setter follows this pattern.
      this.id = Input.fromNullable(id);
      return this;
    }

    public Builder accountId(@Nullable String accountId) {
      this.accountId = Input.fromNullable(accountId);
      return this;
    }

    public Builder extUniqueKey(@Nullable String extUniqueKey) {
      this.extUniqueKey = Input.fromNullable(extUniqueKey);
      return this;
    }

    public Builder isActive(@Nullable Boolean isActive) {
      this.isActive = Input.fromNullable(isActive);
      return this;
    }

    public Builder isMobileVerified(@Nullable Boolean isMobileVerified) {
      this.isMobileVerified = Input.fromNullable(isMobileVerified);
      return this;
    }

    public Builder mobileId(@Nullable String mobileId) {
      this.mobileId = Input.fromNullable(mobileId);
      return this;
    }

    public Builder externalIdentity(@Nullable ExternalIdentityInput externalIdentity) {
      this.externalIdentity = Input.fromNullable(externalIdentity);
      return this;
    }

    public Builder profile(@Nullable UserProfileInput profile) {
      this.profile = Input.fromNullable(profile);
      return this;
    }

    public Builder booking(@Nullable UserBookingInput booking) {
      this.booking = Input.fromNullable(booking);
      return this;
    }

    public Builder appInstallations(@Nullable List<AppInstallationShortInput> appInstallations) {
      this.appInstallations = Input.fromNullable(appInstallations);
      return this;
    }

    public Builder masterIdentitySkipped(@Nullable Boolean masterIdentitySkipped) {
      this.masterIdentitySkipped = Input.fromNullable(masterIdentitySkipped);
      return this;
    }

    public Builder primaryDevice(@Nullable PrimaryDeviceInput primaryDevice) {
      this.primaryDevice = Input.fromNullable(primaryDevice);
      return this;
    }

    /**
     * No field is required and nothing is validated, so build() on a fresh Builder gives an
     * instance whose marshaller writes nothing.
     */
    public UserIdentityInput build() {
      return new UserIdentityInput(id, accountId, extUniqueKey, isActive, isMobileVerified, mobileId, externalIdentity, profile, booking, appInstallations, masterIdentitySkipped, primaryDevice);
    }
  }
}
