/*
 * Defines one GraphQL mutation for the Apollo client: it holds the operation text, carries the
 * single required input variable, and turns the server's JSON reply into immutable value objects.
 * A caller creates it through the constructor or the Builder with a non-null input. Apollo then
 * reads queryDocument(), name() and variables() to send the request, and maps the reply with the
 * mapper from responseFieldMapper(). That mapper reads the root createAppInstallation object and
 * passes its nested app version, club list and current club to their own mappers. In each value
 * class the static $responseFields array fixes the order that its Mapper reads and its marshaller
 * writes, so those three must stay aligned.
 */
package com.amazonaws.amplify.generated.graphql;

import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.Mutation;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseFieldMapper;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseReader;
import com.apollographql.apollo.api.ResponseWriter;
import com.apollographql.apollo.api.internal.UnmodifiableMapBuilder;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import type.CreateAppInstallationInput;

/**
 * The outer type is the operation itself. Data is both the raw and the wrapped result type, and
 * Variables holds the arguments. The nested classes mirror the nesting of the selection set in the
 * operation text.
 */
@SuppressWarnings("all")
public final class CreateAppInstallationMutation implements Mutation<CreateAppInstallationMutation.Data, CreateAppInstallationMutation.Data, CreateAppInstallationMutation.Variables> {
  /**
   * The selection set here must match CreateAppInstallation.$responseFields field for field. A
   * field added to this text without a matching array entry and mapper read is requested from the
   * server but never read. Every object selection asks for __typename because each mapper reads it
   * as a required value.
   */
  public static final String OPERATION_DEFINITION = "mutation CreateAppInstallation($input: CreateAppInstallationInput!) {\n"
      + "  createAppInstallation(input: $input) {\n"
      + "    __typename\n"
      + "    id\n"
      + "    deviceName\n"
      + "    deviceModel\n"
      + "    os\n"
      + "    osVersion\n"
      + "    locale\n"
      + "    build\n"
      + "    appId\n"
      + "    appVersion {\n"
      + "      __typename\n"
      + "      version\n"
      + "      build\n"
      + "    }\n"
      + "    installed\n"
      + "    clubs {\n"
      + "      __typename\n"
      + "      id\n"
      + "    }\n"
      + "    currentClub {\n"
      + "      __typename\n"
      + "      id\n"
      + "    }\n"
      + "    pushEnabled\n"
      + "    endPointArn\n"
      + "    currentIdentity\n"
      + "    lastUsed\n"
      + "    isLoggedIn\n"
      + "    languagePreference\n"
      + "  }\n"
      + "}";

  /**
   * No fragments are appended, so the document sent is exactly the operation definition.
   */
  public static final String QUERY_DOCUMENT = OPERATION_DEFINITION;

  /**
   * Shared by all instances. The name it returns must match the operation name written in
   * OPERATION_DEFINITION.
   */
  private static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "CreateAppInstallation";
    }
  };

  /**
   * Built once in the constructor and never replaced, so repeated calls to variables() return the
   * same object.
   */
  private final CreateAppInstallationMutation.Variables variables;

  /**
   * A null input is rejected here, before any request is made, because the server schema marks the
   * input argument as required.
   */
  public CreateAppInstallationMutation(@Nonnull CreateAppInstallationInput input) {
    Utils.checkNotNull(input, "input == null");
    variables = new CreateAppInstallationMutation.Variables(input);
  }

  @Override
  public String operationId() {
    // The same fixed string is returned for every instance, whatever the variables hold.
    return "276fe134d8437d8d824b73b1695fac6a25fea4aca43d72692acee82d74ee3fb9";
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public CreateAppInstallationMutation.Variables variables() {
    return variables;
  }

  @Override
  public ResponseFieldMapper<CreateAppInstallationMutation.Data> responseFieldMapper() {
    // A fresh mapper is returned on each call. It keeps only its nested mappers, so nothing
    // carries over from one response to the next.
    return new CreateAppInstallationMutation.Data.Mapper();
  }

  /**
   * The raw and wrapped result types are the same class, so the parsed data is passed through
   * unchanged.
   */
  @Override
  public CreateAppInstallationMutation.Data wrapData(CreateAppInstallationMutation.Data data) {
    return data;
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The builder lets input be set in any order and more than once, with the last value winning.
   * The null check is deferred until build().
   */
  public static final class Builder {
    private @Nonnull CreateAppInstallationInput input;

    Builder() {
    }

    public Builder input(@Nonnull CreateAppInstallationInput input) {
      this.input = input;
      return this;
    }

    public CreateAppInstallationMutation build() {
      // If input() was never called, or was called with null, the mutation fails here at build
      // time rather than later when it is sent.
      Utils.checkNotNull(input, "input == null");
      return new CreateAppInstallationMutation(input);
    }
  }

  /**
   * Holds the one operation variable in two forms: a name-to-value map for lookup, and a
   * marshaller for writing the request body.
   */
  public static final class Variables extends Operation.Variables {
    private final @Nonnull CreateAppInstallationInput input;

    /**
     * Declared transient, so Java serialization skips this map. The LinkedHashMap keeps insertion
     * order, though it only ever holds one entry.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    Variables(@Nonnull CreateAppInstallationInput input) {
      this.input = input;
      // The key must equal the $input variable name in OPERATION_DEFINITION and the variableName
      // entry in Data.$responseFields, or the argument will not be tied to the variable.
      this.valueMap.put("input", input);
    }

    public @Nonnull CreateAppInstallationInput input() {
      return input;
    }

    @Override
    public Map<String, Object> valueMap() {
      // Callers get a read-only view, so they cannot add or remove variables after construction.
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          // The input object writes its own fields through its marshaller, nested under the same
          // key used in valueMap.
          writer.writeObject("input", input.marshaller());
        }
      };
    }
  }

  /**
   * Root of the response. It holds only the mutation field, which may be null when the server
   * returns no object.
   */
  public static class Data implements Operation.Data {
    /**
     * The argument map records that the field's input argument refers to the operation variable
     * named input, not to a literal value. The true flag marks the field as optional, which
     * matches the nullable createAppInstallation field.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forObject("createAppInstallation", "createAppInstallation", new UnmodifiableMapBuilder<String, Object>(1)
        .put("input", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "input")
        .build())
      .build(), true, Collections.<ResponseField.Condition>emptyList())
    };

    final @Nullable CreateAppInstallation createAppInstallation;

    /**
     * Filled on first use and then reused. The fields are final, so the cached text never goes
     * stale. Because the field is volatile, another thread sees a fully built string or null. A
     * race can only build the string twice with the same result.
     */
    private volatile String $toString;

    private volatile int $hashCode;

    /**
     * This flag is kept apart from $hashCode because zero is a valid hash, so zero cannot mean
     * "not yet computed".
     */
    private volatile boolean $hashCodeMemoized;

    public Data(@Nullable CreateAppInstallation createAppInstallation) {
      this.createAppInstallation = createAppInstallation;
    }

    public @Nullable CreateAppInstallation createAppInstallation() {
      return this.createAppInstallation;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // When the payload is null, null is written in place of a nested marshaller, so the
          // field serializes as null instead of throwing.
          writer.writeObject($responseFields[0], createAppInstallation != null ? createAppInstallation.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Data{"
          + "createAppInstallation=" + createAppInstallation
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Data) {
        Data that = (Data) o;
        // A null field equals only another null field. Otherwise the comparison is left to
        // CreateAppInstallation.equals.
        return ((this.createAppInstallation == null) ? (that.createAppInstallation == null) : this.createAppInstallation.equals(that.createAppInstallation));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Starts at 1, multiplies by 1000003, then xors in the field hash. With a null payload the
      // result is 1 * 1000003 ^ 0 = 1000003.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= (createAppInstallation == null) ? 0 : createAppInstallation.hashCode();
        // The hash is stored before the volatile flag is set. A thread that sees the flag as true
        // therefore also sees the stored hash, never a stale zero.
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Data> {
      /**
       * Created once per Data.Mapper and reused for every response this mapper reads.
       */
      final CreateAppInstallation.Mapper createAppInstallationFieldMapper = new CreateAppInstallation.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // The nested reader is only asked to build an object through
        // createAppInstallationFieldMapper. Data itself accepts a null result.
        final CreateAppInstallation createAppInstallation = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<CreateAppInstallation>() {
          @Override
          public CreateAppInstallation read(ResponseReader reader) {
            return createAppInstallationFieldMapper.map(reader);
          }
        });
        return new Data(createAppInstallation);
      }
    }
  }

  /**
   * A new AppInstallation
   */
  public static class CreateAppInstallation {
    /**
     * Indices 0 to 18 are used directly by the marshaller and by Mapper.map, so entries must not
     * be reordered, inserted or removed without updating both. A false flag marks a required field
     * and matches the non-null checks in the constructor. A true flag marks an optional field that
     * is stored as given.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("id", "id", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("deviceName", "deviceName", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("deviceModel", "deviceModel", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("os", "os", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("osVersion", "osVersion", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("locale", "locale", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("build", "build", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forInt("appId", "appId", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("appVersion", "appVersion", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("installed", "installed", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("clubs", "clubs", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("currentClub", "currentClub", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forBoolean("pushEnabled", "pushEnabled", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("endPointArn", "endPointArn", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("currentIdentity", "currentIdentity", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("lastUsed", "lastUsed", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forBoolean("isLoggedIn", "isLoggedIn", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("languagePreference", "languagePreference", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    final @Nonnull String __typename;

    final @Nonnull String id;

    final @Nonnull String deviceName;

    final @Nonnull String deviceModel;

    final @Nonnull String os;

    final @Nonnull String osVersion;

    final @Nonnull String locale;

    final @Nonnull String build;

    /**
     * A primitive int, because the field is required and a number. It is never null and needs no
     * check.
     */
    final int appId;

    final @Nonnull AppVersion appVersion;

    final @Nonnull String installed;

    final @Nullable List<Club> clubs;

    final @Nullable CurrentClub currentClub;

    /**
     * A required flag kept as a primitive, unlike isLoggedIn below.
     */
    final boolean pushEnabled;

    final @Nullable String endPointArn;

    final @Nullable String currentIdentity;

    final @Nullable String lastUsed;

    /**
     * A boxed Boolean, so a value the server left out stays null and can be told apart from false.
     */
    final @Nullable Boolean isLoggedIn;

    final @Nullable String languagePreference;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public CreateAppInstallation(@Nonnull String __typename, @Nonnull String id,
        @Nonnull String deviceName, @Nonnull String deviceModel, @Nonnull String os,
        @Nonnull String osVersion, @Nonnull String locale, @Nonnull String build, int appId,
        @Nonnull AppVersion appVersion, @Nonnull String installed, @Nullable List<Club> clubs,
        @Nullable CurrentClub currentClub, boolean pushEnabled, @Nullable String endPointArn,
        @Nullable String currentIdentity, @Nullable String lastUsed, @Nullable Boolean isLoggedIn,
        @Nullable String languagePreference) {
      // Every required field is checked in declaration order, and the first null aborts
      // construction. The optional fields and the two primitives are assigned without checks.
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.id = Utils.checkNotNull(id, "id == null");
      this.deviceName = Utils.checkNotNull(deviceName, "deviceName == null");
      this.deviceModel = Utils.checkNotNull(deviceModel, "deviceModel == null");
      this.os = Utils.checkNotNull(os, "os == null");
      this.osVersion = Utils.checkNotNull(osVersion, "osVersion == null");
      this.locale = Utils.checkNotNull(locale, "locale == null");
      this.build = Utils.checkNotNull(build, "build == null");
      this.appId = appId;
      this.appVersion = Utils.checkNotNull(appVersion, "appVersion == null");
      this.installed = Utils.checkNotNull(installed, "installed == null");
      this.clubs = clubs;
      this.currentClub = currentClub;
      this.pushEnabled = pushEnabled;
      this.endPointArn = endPointArn;
      this.currentIdentity = currentIdentity;
      this.lastUsed = lastUsed;
      this.isLoggedIn = isLoggedIn;
      this.languagePreference = languagePreference;
    }

    public @Nonnull String __typename() {
      return this.__typename;
    }

    /**
     * The ID of the app_installation being created
     */
    public @Nonnull String id() {
      return this.id;
    }

    /**
     * The name of the device which installed the app
     */
    public @Nonnull String deviceName() {
      return this.deviceName;
    }

    /**
     * The model of the device used
     */
    public @Nonnull String deviceModel() {
      return this.deviceModel;
    }

    /**
     * The name of the operating system used
     */
    public @Nonnull String os() {
      return this.os;
    }

    /**
     * The version of the operating system used
     */
    public @Nonnull String osVersion() {
      return this.osVersion;
    }

    /**
     * The locale of the current device
     */
    public @Nonnull String locale() {
      return this.locale;
    }

    public @Nonnull String build() {
      return this.build;
    }

    public int appId() {
      return this.appId;
    }

    /**
     * The version of the app
     */
    public @Nonnull AppVersion appVersion() {
      return this.appVersion;
    }

    public @Nonnull String installed() {
      return this.installed;
    }

    public @Nullable List<Club> clubs() {
      return this.clubs;
    }

    /**
     * The club for which this app_installation is currently set to
     */
    public @Nullable CurrentClub currentClub() {
      return this.currentClub;
    }

    /**
     * Is push notification service enabled
     */
    public boolean pushEnabled() {
      return this.pushEnabled;
    }

    /**
     * The push notification service endpoint
     */
    public @Nullable String endPointArn() {
      return this.endPointArn;
    }

    /**
     * The identity which this installation is associated to
     */
    public @Nullable String currentIdentity() {
      return this.currentIdentity;
    }

    /**
     * The last time this install was logged into
     */
    public @Nullable String lastUsed() {
      return this.lastUsed;
    }

    /**
     * Is there a user currently logged in
     */
    public @Nullable Boolean isLoggedIn() {
      return this.isLoggedIn;
    }

    /**
     * Language preferences of this app installation
     */
    public @Nullable String languagePreference() {
      return this.languagePreference;
    }

    /**
     * Writes the fields in $responseFields order. appVersion is required, so its marshaller is
     * called directly, while currentClub is guarded against null.
     */
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], id);
          writer.writeString($responseFields[2], deviceName);
          writer.writeString($responseFields[3], deviceModel);
          writer.writeString($responseFields[4], os);
          writer.writeString($responseFields[5], osVersion);
          writer.writeString($responseFields[6], locale);
          writer.writeString($responseFields[7], build);
          writer.writeInt($responseFields[8], appId);
          writer.writeObject($responseFields[9], appVersion.marshaller());
          writer.writeString($responseFields[10], installed);
          // Each list item is cast to Club and serialized with its own marshaller. The list itself
          // may be null because the field is optional.
          writer.writeList($responseFields[11], clubs, new ResponseWriter.ListWriter() {
            @Override
            public void write(Object value, ResponseWriter.ListItemWriter listItemWriter) {
              listItemWriter.writeObject(((Club) value).marshaller());
            }
          });
          // A null current club is written as null rather than through a nested marshaller.
          writer.writeObject($responseFields[12], currentClub != null ? currentClub.marshaller() : null);
          writer.writeBoolean($responseFields[13], pushEnabled);
          writer.writeString($responseFields[14], endPointArn);
          writer.writeString($responseFields[15], currentIdentity);
          writer.writeString($responseFields[16], lastUsed);
          writer.writeBoolean($responseFields[17], isLoggedIn);
          writer.writeString($responseFields[18], languagePreference);
        }
      };
    }

    @Override
    public String toString() {
      // Built once from all nineteen fields. Nested values such as appVersion, clubs and
      // currentClub contribute their own toString text.
      if ($toString == null) {
        $toString = "CreateAppInstallation{"
          + "__typename=" + __typename + ", "
          + "id=" + id + ", "
          + "deviceName=" + deviceName + ", "
          + "deviceModel=" + deviceModel + ", "
          + "os=" + os + ", "
          + "osVersion=" + osVersion + ", "
          + "locale=" + locale + ", "
          + "build=" + build + ", "
          + "appId=" + appId + ", "
          + "appVersion=" + appVersion + ", "
          + "installed=" + installed + ", "
          + "clubs=" + clubs + ", "
          + "currentClub=" + currentClub + ", "
          + "pushEnabled=" + pushEnabled + ", "
          + "endPointArn=" + endPointArn + ", "
          + "currentIdentity=" + currentIdentity + ", "
          + "lastUsed=" + lastUsed + ", "
          + "isLoggedIn=" + isLoggedIn + ", "
          + "languagePreference=" + languagePreference
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof CreateAppInstallation) {
        CreateAppInstallation that = (CreateAppInstallation) o;
        // Required fields are compared directly because the constructor guarantees they are
        // non-null. Optional fields use a null-aware test, and the primitives appId and
        // pushEnabled use ==. The chain stops at the first difference.
        return this.__typename.equals(that.__typename)
         && this.id.equals(that.id)
         && this.deviceName.equals(that.deviceName)
         && this.deviceModel.equals(that.deviceModel)
         && this.os.equals(that.os)
         && this.osVersion.equals(that.osVersion)
         && this.locale.equals(that.locale)
         && this.build.equals(that.build)
         && this.appId == that.appId
         && this.appVersion.equals(that.appVersion)
         && this.installed.equals(that.installed)
         && ((this.clubs == null) ? (that.clubs == null) : this.clubs.equals(that.clubs))
         && ((this.currentClub == null) ? (that.currentClub == null) : this.currentClub.equals(that.currentClub))
         && this.pushEnabled == that.pushEnabled
         && ((this.endPointArn == null) ? (that.endPointArn == null) : this.endPointArn.equals(that.endPointArn))
         && ((this.currentIdentity == null) ? (that.currentIdentity == null) : this.currentIdentity.equals(that.currentIdentity))
         && ((this.lastUsed == null) ? (that.lastUsed == null) : this.lastUsed.equals(that.lastUsed))
         && ((this.isLoggedIn == null) ? (that.isLoggedIn == null) : this.isLoggedIn.equals(that.isLoggedIn))
         && ((this.languagePreference == null) ? (that.languagePreference == null) : this.languagePreference.equals(that.languagePreference));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Folds all nineteen fields in declaration order. Each step multiplies by 1000003 and then
      // xors in the field's hash, and int overflow simply wraps. A null optional field adds 0.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= this.__typename.hashCode();
        h *= 1000003;
        h ^= this.id.hashCode();
        h *= 1000003;
        h ^= this.deviceName.hashCode();
        h *= 1000003;
        h ^= this.deviceModel.hashCode();
        h *= 1000003;
        h ^= this.os.hashCode();
        h *= 1000003;
        h ^= this.osVersion.hashCode();
        h *= 1000003;
        h ^= this.locale.hashCode();
        h *= 1000003;
        h ^= this.build.hashCode();
        h *= 1000003;
        // An int's own value serves as its hash, so an appId of 7 changes h by h ^= 7.
        h ^= this.appId;
        h *= 1000003;
        h ^= this.appVersion.hashCode();
        h *= 1000003;
        h ^= this.installed.hashCode();
        h *= 1000003;
        h ^= (clubs == null) ? 0 : clubs.hashCode();
        h *= 1000003;
        h ^= (currentClub == null) ? 0 : currentClub.hashCode();
        h *= 1000003;
        // Boxing lets the standard Boolean hash be used: 1231 for true and 1237 for false.
        h ^= Boolean.valueOf(this.pushEnabled).hashCode();
        h *= 1000003;
        h ^= (endPointArn == null) ? 0 : endPointArn.hashCode();
        h *= 1000003;
        h ^= (currentIdentity == null) ? 0 : currentIdentity.hashCode();
        h *= 1000003;
        h ^= (lastUsed == null) ? 0 : lastUsed.hashCode();
        h *= 1000003;
        h ^= (isLoggedIn == null) ? 0 : isLoggedIn.hashCode();
        h *= 1000003;
        h ^= (languagePreference == null) ? 0 : languagePreference.hashCode();
        // As in Data, the hash is written before the volatile flag so readers never see the flag
        // without the hash.
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * The three nested mappers are created once per Mapper. The club mapper is reused for every
     * element of the clubs list.
     */
    public static final class Mapper implements ResponseFieldMapper<CreateAppInstallation> {
      final AppVersion.Mapper appVersionFieldMapper = new AppVersion.Mapper();

      final Club.Mapper clubFieldMapper = new Club.Mapper();

      final CurrentClub.Mapper currentClubFieldMapper = new CurrentClub.Mapper();

      @Override
      public CreateAppInstallation map(ResponseReader reader) {
        // Reads go in $responseFields index order. A required string that comes back null makes
        // the constructor throw at the end instead of building a partial object.
        final String __typename = reader.readString($responseFields[0]);
        final String id = reader.readString($responseFields[1]);
        final String deviceName = reader.readString($responseFields[2]);
        final String deviceModel = reader.readString($responseFields[3]);
        final String os = reader.readString($responseFields[4]);
        final String osVersion = reader.readString($responseFields[5]);
        final String locale = reader.readString($responseFields[6]);
        final String build = reader.readString($responseFields[7]);
        // readInt gives a boxed value that is unboxed into int here. A missing appId therefore
        // fails on this line, before the constructor's checks run.
        final int appId = reader.readInt($responseFields[8]);
        final AppVersion appVersion = reader.readObject($responseFields[9], new ResponseReader.ObjectReader<AppVersion>() {
          @Override
          public AppVersion read(ResponseReader reader) {
            return appVersionFieldMapper.map(reader);
          }
        });
        final String installed = reader.readString($responseFields[10]);
        // Reads each array element as an object and builds it with clubFieldMapper. The resulting
        // list keeps the response's element order.
        final List<Club> clubs = reader.readList($responseFields[11], new ResponseReader.ListReader<Club>() {
          @Override
          public Club read(ResponseReader.ListItemReader reader) {
            return reader.readObject(new ResponseReader.ObjectReader<Club>() {
              @Override
              public Club read(ResponseReader reader) {
                return clubFieldMapper.map(reader);
              }
            });
          }
        });
        final CurrentClub currentClub = reader.readObject($responseFields[12], new ResponseReader.ObjectReader<CurrentClub>() {
          @Override
          public CurrentClub read(ResponseReader reader) {
            return currentClubFieldMapper.map(reader);
          }
        });
        // Unboxed into a primitive like appId, so this required flag must be present in the
        // response.
        final boolean pushEnabled = reader.readBoolean($responseFields[13]);
        final String endPointArn = reader.readString($responseFields[14]);
        final String currentIdentity = reader.readString($responseFields[15]);
        final String lastUsed = reader.readString($responseFields[16]);
        // Kept boxed, so an absent isLoggedIn stays null.
        final Boolean isLoggedIn = reader.readBoolean($responseFields[17]);
        final String languagePreference = reader.readString($responseFields[18]);
        // The arguments are positional and must follow the constructor's parameter order exactly.
        // Swapping two String arguments would compile but store values under the wrong fields.
        return new CreateAppInstallation(__typename, id, deviceName, deviceModel, os, osVersion, locale, build, appId, appVersion, installed, clubs, currentClub, pushEnabled, endPointArn, currentIdentity, lastUsed, isLoggedIn, languagePreference);
      }
    }
  }

  /**
   * The version of the app
   */
  public static class AppVersion {
    /**
     * Three required strings. Mapper.map and marshaller use indices 0 to 2 in this order.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("version", "version", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("build", "build", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    final @Nonnull String __typename;

    final @Nonnull String version;

    final @Nonnull String build;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    /**
     * All three fields are required, so any null argument aborts construction.
     */
    public AppVersion(@Nonnull String __typename, @Nonnull String version, @Nonnull String build) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.version = Utils.checkNotNull(version, "version == null");
      this.build = Utils.checkNotNull(build, "build == null");
    }

    public @Nonnull String __typename() {
      return this.__typename;
    }

    /**
     * The version of the app
     */
    public @Nonnull String version() {
      return this.version;
    }

    /**
     * The build of the app
     */
    public @Nonnull String build() {
      return this.build;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], version);
          writer.writeString($responseFields[2], build);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "AppVersion{"
          + "__typename=" + __typename + ", "
          + "version=" + version + ", "
          + "build=" + build
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof AppVersion) {
        AppVersion that = (AppVersion) o;
        // No null handling is needed because the constructor rejects nulls for all three fields.
        return this.__typename.equals(that.__typename)
         && this.version.equals(that.version)
         && this.build.equals(that.build);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Same fold as the other value classes over three fields: h = ((1 * 1000003 ^ typename) *
      // 1000003 ^ version) * 1000003 ^ build.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= this.__typename.hashCode();
        h *= 1000003;
        h ^= this.version.hashCode();
        h *= 1000003;
        h ^= this.build.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * Holds no state, so one instance can map any number of app version objects.
     */
    public static final class Mapper implements ResponseFieldMapper<AppVersion> {
      @Override
      public AppVersion map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String version = reader.readString($responseFields[1]);
        final String build = reader.readString($responseFields[2]);
        // A null version or build read from the response makes this constructor throw.
        return new AppVersion(__typename, version, build);
      }
    }
  }

  /**
   * The club for which this app_installation is currently set to
   */
  public static class CurrentClub {
    /**
     * Holds only __typename and id for the selected current club. Both are required inside the
     * object, even though the object itself is optional in its parent.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("id", "id", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    final @Nonnull String __typename;

    final @Nonnull String id;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    /**
     * Both values must be non-null, so an object with only an id still fails if __typename is
     * missing.
     */
    public CurrentClub(@Nonnull String __typename, @Nonnull String id) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.id = Utils.checkNotNull(id, "id == null");
    }

    public @Nonnull String __typename() {
      return this.__typename;
    }

    public @Nonnull String id() {
      return this.id;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], id);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "CurrentClub{"
          + "__typename=" + __typename + ", "
          + "id=" + id
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof CurrentClub) {
        CurrentClub that = (CurrentClub) o;
        // Because the test uses instanceof, a CurrentClub never equals a Club, even when both
        // fields match.
        return this.__typename.equals(that.__typename)
         && this.id.equals(that.id);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Hashes the two fields with the same multiply-and-xor fold used elsewhere in this class
      // tree.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= this.__typename.hashCode();
        h *= 1000003;
        h ^= this.id.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * Holds no state. It is created once per CreateAppInstallation.Mapper.
     */
    public static final class Mapper implements ResponseFieldMapper<CurrentClub> {
      @Override
      public CurrentClub map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String id = reader.readString($responseFields[1]);
        return new CurrentClub(__typename, id);
      }
    }
  }

  /**
   * One element of the optional clubs list. It has the same two required fields as CurrentClub but
   * is a separate type, so the two kinds of value cannot be mixed up.
   */
  public static class Club {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("id", "id", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    final @Nonnull String __typename;

    final @Nonnull String id;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    /**
     * Each list element must carry both values. One bad element makes the whole
     * CreateAppInstallation mapping fail.
     */
    public Club(@Nonnull String __typename, @Nonnull String id) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.id = Utils.checkNotNull(id, "id == null");
    }

    public @Nonnull String __typename() {
      return this.__typename;
    }

    public @Nonnull String id() {
      return this.id;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], id);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Club{"
          + "__typename=" + __typename + ", "
          + "id=" + id
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Club) {
        Club that = (Club) o;
        // Compares both fields. Since they are non-null, no null checks are needed.
        return this.__typename.equals(that.__typename)
         && this.id.equals(that.id);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // The volatile flag is set after the hash is stored, so a reader that sees true also sees
      // the value.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= this.__typename.hashCode();
        h *= 1000003;
        h ^= this.id.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * Holds no state. It is called once for every element in the clubs array.
     */
    public static final class Mapper implements ResponseFieldMapper<Club> {
      @Override
      public Club map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String id = reader.readString($responseFields[1]);
        return new Club(__typename, id);
      }
    }
  }
}
