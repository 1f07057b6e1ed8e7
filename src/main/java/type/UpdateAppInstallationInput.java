/*
 * Carries the fields of an app-installation update: device, OS, locale, build, app id and version,
 * clubs, push settings, identity and login state. A Builder collects the values, build checks that
 * the eight required object fields are present, and marshaller writes everything through Apollo's
 * InputFieldWriter. Required fields are written unconditionally. Optional ones sit in Input
 * wrappers and are written only when their Builder setter has run, which lets a caller send an
 * explicit null as distinct from leaving a field out. Nested inputs (app version, clubs, current
 * club) are written through their own marshallers.
 */
package type;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class UpdateAppInstallationInput {
  @Nonnull
  private final String id;

  @Nonnull
  private final String deviceName;

  @Nonnull
  private final String deviceModel;

  @Nonnull
  private final String os;

  @Nonnull
  private final String osVersion;

  @Nonnull
  private final String locale;

  @Nonnull
  private final String build;

  /**
   * A primitive, so it cannot be null. build does not check it, and a Builder that never calls
   * appId passes 0.
   */
  private final int appId;

  @Nonnull
  private final AppVersionInput appVersion;

  /**
   * From here on, optional fields use Input wrappers that record whether a value was supplied, not
   * just what it is.
   */
  private final Input<String> installed;

  private final Input<List<ClubShortInput>> clubs;

  private final Input<ClubShortInput> currentClub;

  /**
   * Like appId, a primitive that defaults to false if the Builder never sets it, and it is always
   * written.
   */
  private final boolean pushEnabled;

  private final Input<String> endPointArn;

  private final Input<String> currentIdentity;

  private final Input<String> lastUsed;

  private final Input<Boolean> isLoggedIn;

  private final Input<String> languagePreference;

  /**
   * Package-private; Builder.build is the shown caller and checks the non-null fields before
   * passing them here.
   */
  UpdateAppInstallationInput(@Nonnull String id, @Nonnull String deviceName,
      @Nonnull String deviceModel, @Nonnull String os, @Nonnull String osVersion,
      @Nonnull String locale, @Nonnull String build, int appId, @Nonnull AppVersionInput appVersion,
      Input<String> installed, Input<List<ClubShortInput>> clubs,
      Input<ClubShortInput> currentClub, boolean pushEnabled, Input<String> endPointArn,
      Input<String> currentIdentity, Input<String> lastUsed, Input<Boolean> isLoggedIn,
      Input<String> languagePreference) {
    this.id = id;
    this.deviceName = deviceName;
    this.deviceModel = deviceModel;
    this.os = os;
    this.osVersion = osVersion;
    this.locale = locale;
    this.build = build;
    this.appId = appId;
    this.appVersion = appVersion;
    this.installed = installed;
    this.clubs = clubs;
    this.currentClub = currentClub;
    this.pushEnabled = pushEnabled;
    this.endPointArn = endPointArn;
    this.currentIdentity = currentIdentity;
    this.lastUsed = lastUsed;
    this.isLoggedIn = isLoggedIn;
    this.languagePreference = languagePreference;

  }

  @Nonnull public String id() {
    return this.id;
  }

  @Nonnull public String deviceName() {
    return this.deviceName;
  }

  @Nonnull public String deviceModel() {
    return this.deviceModel;
  }

  @Nonnull public String os() {
    return this.os;
  }

  @Nonnull public String osVersion() {
    return this.osVersion;
  }

  @Nonnull public String locale() {
    return this.locale;
  }

  @Nonnull public String build() {
    return this.build;
  }

  public int appId() {
    return this.appId;
  }

  @Nonnull public AppVersionInput appVersion() {
    return this.appVersion;
  }

  @Nullable public String installed() {
    return this.installed.value;
  }

  /**
   * Returns null both when the field was never set and when it was set to null. Only the
   * marshaller distinguishes the two cases.
   */
  @Nullable public List<ClubShortInput> clubs() {
    return this.clubs.value;
  }

  @Nullable public ClubShortInput currentClub() {
    return this.currentClub.value;
  }

  public boolean pushEnabled() {
    return this.pushEnabled;
  }

  @Nullable public String endPointArn() {
    return this.endPointArn.value;
  }

  @Nullable public String currentIdentity() {
    return this.currentIdentity.value;
  }

  @Nullable public String lastUsed() {
    return this.lastUsed.value;
  }

  @Nullable public Boolean isLoggedIn() {
    return this.isLoggedIn.value;
  }

  @Nullable public String languagePreference() {
    return this.languagePreference.value;
  }

  public static Builder builder() {
    return new Builder();
  }

  public InputFieldMarshaller marshaller() {
    return new InputFieldMarshaller() {
      @Override public void marshal(InputFieldWriter writer) throws IOException {
        // Required fields are written first and without checks, relying on build having rejected
        // nulls.
        writer.writeString("id", id);
        writer.writeString("deviceName", deviceName);
        writer.writeString("deviceModel", deviceModel);
        writer.writeString("os", os);
        writer.writeString("osVersion", osVersion);
        writer.writeString("locale", locale);
        writer.writeString("build", build);
        writer.writeInt("appId", appId);
        // The nested version object writes itself through its own marshaller rather than as a flat
        // value.
        writer.writeObject("appVersion", appVersion.marshaller());
        if (installed.defined) {
          writer.writeString("installed", installed.value);
        }
        if (clubs.defined) {
          // A defined but null list is written as null, not as an empty list. Otherwise the
          // ListWriter walks clubs.value at marshal time and writes each club through its own
          // marshaller, so a list of two clubs yields two nested objects in list order.
          writer.writeList("clubs", clubs.value != null ? new InputFieldWriter.ListWriter() {
            @Override public void write(InputFieldWriter.ListItemWriter listItemWriter) throws IOException {
              for (ClubShortInput $item : clubs.value) {
                listItemWriter.writeObject($item.marshaller());
              }
            }
          } : null);
        }
        if (currentClub.defined) {
          writer.writeObject("currentClub", currentClub.value != null ? currentClub.value.marshaller() : null);
        }
        // Written unconditionally, like appId, because a primitive has no absent state.
        writer.writeBoolean("pushEnabled", pushEnabled);
        if (endPointArn.defined) {
          writer.writeString("endPointArn", endPointArn.value);
        }
        if (currentIdentity.defined) {
          writer.writeString("currentIdentity", currentIdentity.value);
        }
        if (lastUsed.defined) {
          writer.writeString("lastUsed", lastUsed.value);
        }
        if (isLoggedIn.defined) {
          // The value is a Boolean and is null when the field was set to null, in which case null
          // is passed to the writer.
          writer.writeBoolean("isLoggedIn", isLoggedIn.value);
        }
        if (languagePreference.defined) {
          writer.writeString("languagePreference", languagePreference.value);
        }

      }
    };
  }

  public static final class Builder {
    /**
     * Required fields start null, and build rejects any still null, so each of these setters must
     * be called before build.
     */
    @Nonnull
    private String id;

    @Nonnull
    private String deviceName;

    @Nonnull
    private String deviceModel;

    @Nonnull
    private String os;

    @Nonnull
    private String osVersion;

    @Nonnull
    private String locale;

    @Nonnull
    private String build;

    private int appId;

    @Nonnull
    private AppVersionInput appVersion;

    /**
     * Optional fields start absent and are left out of the marshalled output until their setter
     * runs.
     */
    private Input<String> installed = Input.absent();

    private Input<List<ClubShortInput>> clubs = Input.absent();

    private Input<ClubShortInput> currentClub = Input.absent();

    private boolean pushEnabled;

    private Input<String> endPointArn = Input.absent();

    private Input<String> currentIdentity = Input.absent();

    private Input<String> lastUsed = Input.absent();

    private Input<Boolean> isLoggedIn = Input.absent();

    private Input<String> languagePreference = Input.absent();

    Builder() {
    }

    public Builder id(@Nonnull String id) {
      this.id = id;
      return this;
    }

    public Builder deviceName(@Nonnull String deviceName) {
      this.deviceName = deviceName;
      return this;
    }

    public Builder deviceModel(@Nonnull String deviceModel) {
      this.deviceModel = deviceModel;
      return this;
    }

    public Builder os(@Nonnull String os) {
      this.os = os;
      return this;
    }

    public Builder osVersion(@Nonnull String osVersion) {
      this.osVersion = osVersion;
      return this;
    }

    public Builder locale(@Nonnull String locale) {
      this.locale = locale;
      return this;
    }

    public Builder build(@Nonnull String build) {
      this.build = build;
      return this;
    }

    public Builder appId(int appId) {
      this.appId = appId;
      return this;
    }

    public Builder appVersion(@Nonnull AppVersionInput appVersion) {
      this.appVersion = appVersion;
      return this;
    }

    public Builder installed(@Nullable String installed) {
      // Input.fromNullable marks the field defined even for a null argument, so installed(null)
      // sends an explicit null while never calling installed omits the field. Every nullable
      // setter below behaves the same way.
      this.installed = Input.fromNullable(installed);
      return this;
    }

    public Builder clubs(@Nullable List<ClubShortInput> clubs) {
      this.clubs = Input.fromNullable(clubs);
      return this;
    }

    public Builder currentClub(@Nullable ClubShortInput currentClub) {
      this.currentClub = Input.fromNullable(currentClub);
      return this;
    }

    public Builder pushEnabled(boolean pushEnabled) {
      this.pushEnabled = pushEnabled;
      return this;
    }

    public Builder endPointArn(@Nullable String endPointArn) {
      this.endPointArn = Input.fromNullable(endPointArn);
      return this;
    }

    public Builder currentIdentity(@Nullable String currentIdentity) {
      this.currentIdentity = Input.fromNullable(currentIdentity);
      return this;
    }

    public Builder lastUsed(@Nullable String lastUsed) {
      this.lastUsed = Input.fromNullable(lastUsed);
      return this;
    }

    public Builder isLoggedIn(@Nullable Boolean isLoggedIn) {
      this.isLoggedIn = Input.fromNullable(isLoggedIn);
      return this;
    }

    public Builder languagePreference(@Nullable String languagePreference) {
      this.languagePreference = Input.fromNullable(languagePreference);
      return this;
    }

    /**
     * Checks run in field order and stop at the first null, whose name appears in the exception
     * message; appId and pushEnabled are not checked. For example, a Builder with everything but
     * locale set fails at the locale check with "locale == null".
     */
    public UpdateAppInstallationInput build() {
      Utils.checkNotNull(id, "id == null");
      Utils.checkNotNull(deviceName, "deviceName == null");
      Utils.checkNotNull(deviceModel, "deviceModel == null");
      Utils.checkNotNull(os, "os == null");
      Utils.checkNotNull(osVersion, "osVersion == null");
      Utils.checkNotNull(locale, "locale == null");
      Utils.checkNotNull(build, "build == null");
      Utils.checkNotNull(appVersion, "appVersion == null");
      return new UpdateAppInstallationInput(id, deviceName, deviceModel, os, osVersion, locale, build, appId, appVersion, installed, clubs, currentClub, pushEnabled, endPointArn, currentIdentity, lastUsed, isLoggedIn, languagePreference);
    }
  }
}
