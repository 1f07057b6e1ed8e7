/*
 * Builds a GraphQL mutation that sends one UpdateAppInstallationInput and turns the server's reply
 * into immutable value objects. A caller supplies the input through the constructor or the
 * Builder. Variables keeps it under the key "input", which the $input variable in the query text
 * refers to, and serializes it with the input's own marshaller. For the reply, responseFieldMapper
 * hands back a Data.Mapper, which reads the single top-level field and passes that object to
 * UpdateAppInstallation.Mapper; that mapper in turn passes nested objects to the AppVersion, Club
 * and CurrentClub mappers. Each value class pairs a static $responseFields array with a marshaller
 * that writes the same fields back in the same index order, and caches its toString and hashCode
 * in volatile fields.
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

import type.UpdateAppInstallationInput;

public final class UpdateAppInstallationMutation implements Mutation<UpdateAppInstallationMutation.Data, UpdateAppInstallationMutation.Data, UpdateAppInstallationMutation.Variables> {
  /**
   * The selection set lists the 19 fields of the result in exactly the order of
   * UpdateAppInstallation.$responseFields, from __typename at index 0 to languagePreference at
   * index 18. Adding a field here also needs a ResponseField entry, a constructor parameter and
   * matching Mapper and marshaller lines, or the value is never read. The "!" on $input makes the
   * variable required, which matches the null checks in the constructor and Builder.
   */
  public static final String OPERATION_DEFINITION = "mutation UpdateAppInstallation($input: UpdateAppInstallationInput!) {\n"
      + "  updateAppInstallation(input: $input) {\n"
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
   * The same string serves as both the operation definition and the document that queryDocument()
   * returns.
   */
  public static final String QUERY_DOCUMENT = OPERATION_DEFINITION;

  /**
   * One shared instance serves every mutation object; the name it returns matches the operation
   * name written in OPERATION_DEFINITION.
   */
  private static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "UpdateAppInstallation";
    }
  };

  /**
   * Set once in the constructor and never replaced, so variables() returns the same instance on
   * every call.
   */
  private final UpdateAppInstallationMutation.Variables variables;

  /**
   * Rejects a null input at construction, before it is wrapped, so a missing input fails here
   * rather than later when the variables are marshalled.
   */
  public UpdateAppInstallationMutation(@Nonnull UpdateAppInstallationInput input) {
    Utils.checkNotNull(input, "input == null");
    variables = new UpdateAppInstallationMutation.Variables(input);
  }

  /**
   * Returns a fixed string constant that does not depend on the input, so every instance of this
   * mutation reports the same id.
   */
  @Override
  public String operationId() {
    return "383d75d73ce024fc6af19fa98e17bd0bebfe01ee714188cbba5d8b6d5ee5aa05";
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public UpdateAppInstallationMutation.Variables variables() {
    return variables;
  }

  /**
   * A new Data.Mapper is created on each call, and that mapper builds its own nested mappers, so
   * mappers are not shared between calls.
   */
  @Override
  public ResponseFieldMapper<UpdateAppInstallationMutation.Data> responseFieldMapper() {
    return new UpdateAppInstallationMutation.Data.Mapper();
  }

  /**
   * Data is used as both the raw and the wrapped data type of this Mutation, so no conversion is
   * needed and the parsed object is returned as is.
   */
  @Override
  public UpdateAppInstallationMutation.Data wrapData(UpdateAppInstallationMutation.Data data) {
    return data;
  }

  /**
   * Offers the same construction as the public constructor, but in steps; build() runs the same
   * null check.
   */
  public static Builder builder() {
    return new Builder();
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  public static final class Builder {
    private @Nonnull UpdateAppInstallationInput input;

    Builder() {
    }

    /**
     * No null check happens here; a null value is caught later in build().
     */
    public Builder input(@Nonnull UpdateAppInstallationInput input) {
      this.input = input;
      return this;
    }

    public UpdateAppInstallationMutation build() {
      // Makes a Builder whose input() was never called fail at build time instead of producing a
      // mutation without variables.
      Utils.checkNotNull(input, "input == null");
      return new UpdateAppInstallationMutation(input);
    }
  }

  /**
   * Holds the single required variable and exposes it both as a map and as a marshaller; both use
   * the key "input".
   */
  public static final class Variables extends Operation.Variables {
    private final @Nonnull UpdateAppInstallationInput input;

    /**
     * Transient, so it is not part of Java serialization of this object. LinkedHashMap keeps
     * insertion order, and the map only ever holds the one entry added in the constructor.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    Variables(@Nonnull UpdateAppInstallationInput input) {
      this.input = input;
      // The key "input" must match the $input variable in OPERATION_DEFINITION and the
      // "variableName" in Data.$responseFields, or the argument would point to no value.
      this.valueMap.put("input", input);
    }

    public @Nonnull UpdateAppInstallationInput input() {
      return input;
    }

    @Override
    public Map<String, Object> valueMap() {
      // Returns a read-only view of the internal map, so callers cannot add or remove variables,
      // though the view still shows the map's current entries.
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      // Writes the input as a nested object under "input"; the fields inside it are written by the
      // input type's own marshaller.
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          writer.writeObject("input", input.marshaller());
        }
      };
    }
  }

  /**
   * Root of the parsed response; it holds the one top-level field the mutation selects.
   */
  public static class Data implements Operation.Data {
    /**
     * The single entry describes the updateAppInstallation field. Its argument map records "input"
     * as a reference to the variable named "input" (kind "Variable") rather than a literal value.
     * The true flag marks the field as optional, which is why Data accepts a null
     * updateAppInstallation.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forObject("updateAppInstallation", "updateAppInstallation", new UnmodifiableMapBuilder<String, Object>(1)
        .put("input", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "input")
        .build())
      .build(), true, Collections.<ResponseField.Condition>emptyList())
    };

    /**
     * Null when the server returns no object for the mutation field.
     */
    final @Nullable UpdateAppInstallation updateAppInstallation;

    /**
     * Lazily built string cache; all data fields are final, so once built the text stays accurate.
     */
    private volatile String $toString;

    /**
     * Cached hash value, valid only once $hashCodeMemoized is true.
     */
    private volatile int $hashCode;

    /**
     * A separate flag is needed because a computed hash of 0 could not otherwise be told apart
     * from "not computed yet". Two threads may both compute the hash, but they get the same value
     * because the fields are final.
     */
    private volatile boolean $hashCodeMemoized;

    public Data(@Nullable UpdateAppInstallation updateAppInstallation) {
      this.updateAppInstallation = updateAppInstallation;
    }

    public @Nullable UpdateAppInstallation updateAppInstallation() {
      return this.updateAppInstallation;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // Writes a null object when the field is absent instead of calling marshaller() on null.
          writer.writeObject($responseFields[0], updateAppInstallation != null ? updateAppInstallation.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      // Built on first call and reused afterwards; the nested object's own toString supplies the
      // inner text.
      if ($toString == null) {
        $toString = "Data{"
          + "updateAppInstallation=" + updateAppInstallation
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
        // Compares the single field null-aware, so two Data objects that both hold null are equal.
        return ((this.updateAppInstallation == null) ? (that.updateAppInstallation == null) : this.updateAppInstallation.equals(that.updateAppInstallation));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Starts from 1, multiplies by 1000003 and XORs in the field's hash. With a null field the
      // result is 1 * 1000003 ^ 0 = 1000003.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= (updateAppInstallation == null) ? 0 : updateAppInstallation.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Data> {
      /**
       * One nested mapper is created per Data.Mapper and reused on every map call.
       */
      final UpdateAppInstallation.Mapper updateAppInstallationFieldMapper = new UpdateAppInstallation.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // Reads the field described at index 0 and builds its contents with the nested mapper,
        // which reads the inner object's 19 fields.
        final UpdateAppInstallation updateAppInstallation = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<UpdateAppInstallation>() {
          @Override
          public UpdateAppInstallation read(ResponseReader reader) {
            return updateAppInstallationFieldMapper.map(reader);
          }
        });
        // The nested result is wrapped as is; a null read gives a Data holding null.
        return new Data(updateAppInstallation);
      }
    }
  }

  /**
   * Immutable record of the installation returned by the mutation, with 19 fields in the order of
   * the selection set. Required fields are checked for null in the constructor; the optional ones
   * may be null.
   */
  public static class UpdateAppInstallation {
    /**
     * The index of each entry is the slot that both the marshaller and Mapper use for one field.
     * The boolean argument is the optional flag: false for indices 0 to 10 and 13, true for clubs,
     * currentClub and indices 14 to 18. The factory method fixes the read type, for example int
     * for appId, a list for clubs and an object for appVersion.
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

    /**
     * The GraphQL type name the server reports for this object; like every required field, it is
     * never null once the object is built.
     */
    final @Nonnull String __typename;

    final @Nonnull String id;

    final @Nonnull String deviceName;

    final @Nonnull String deviceModel;

    final @Nonnull String os;

    final @Nonnull String osVersion;

    final @Nonnull String locale;

    final @Nonnull String build;

    /**
     * A primitive int, so it cannot be null and needs no check in the constructor.
     */
    final int appId;

    final @Nonnull AppVersion appVersion;

    final @Nonnull String installed;

    /**
     * Null when the server sends no list; the list passed to the constructor is stored and
     * returned by clubs() as the same object.
     */
    final @Nullable List<Club> clubs;

    final @Nullable CurrentClub currentClub;

    /**
     * A primitive boolean because the field is required, unlike isLoggedIn, which is a boxed
     * Boolean so that null can be kept.
     */
    final boolean pushEnabled;

    final @Nullable String endPointArn;

    final @Nullable String currentIdentity;

    final @Nullable String lastUsed;

    /**
     * Boxed so that a missing value stays null instead of turning into false.
     */
    final @Nullable Boolean isLoggedIn;

    final @Nullable String languagePreference;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    /**
     * Parameters follow the $responseFields order, and Mapper.map passes them in that order; the
     * two must change together.
     */
    public UpdateAppInstallation(@Nonnull String __typename, @Nonnull String id,
        @Nonnull String deviceName, @Nonnull String deviceModel, @Nonnull String os,
        @Nonnull String osVersion, @Nonnull String locale, @Nonnull String build, int appId,
        @Nonnull AppVersion appVersion, @Nonnull String installed,
        @Nullable List<Club> clubs, @Nullable CurrentClub currentClub,
        boolean pushEnabled, @Nullable String endPointArn, @Nullable String currentIdentity,
        @Nullable String lastUsed, @Nullable Boolean isLoggedIn,
        @Nullable String languagePreference) {
      // Each required reference field goes through checkNotNull, so a reply missing any of them
      // fails here instead of producing an object with a null in a @Nonnull field.
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.id = Utils.checkNotNull(id, "id == null");
      this.deviceName = Utils.checkNotNull(deviceName, "deviceName == null");
      this.deviceModel = Utils.checkNotNull(deviceModel, "deviceModel == null");
      this.os = Utils.checkNotNull(os, "os == null");
      this.osVersion = Utils.checkNotNull(osVersion, "osVersion == null");
      this.locale = Utils.checkNotNull(locale, "locale == null");
      this.build = Utils.checkNotNull(build, "build == null");
      // Primitive fields (appId, pushEnabled) and every @Nullable field are assigned without
      // checks.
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

    public @Nonnull String id() {
      return this.id;
    }

    public @Nonnull String deviceName() {
      return this.deviceName;
    }

    public @Nonnull String deviceModel() {
      return this.deviceModel;
    }

    public @Nonnull String os() {
      return this.os;
    }

    public @Nonnull String osVersion() {
      return this.osVersion;
    }

    public @Nonnull String locale() {
      return this.locale;
    }

    public @Nonnull String build() {
      return this.build;
    }

    public int appId() {
      return this.appId;
    }

    public @Nonnull AppVersion appVersion() {
      return this.appVersion;
    }

    public @Nonnull String installed() {
      return this.installed;
    }

    public @Nullable List<Club> clubs() {
      return this.clubs;
    }

    public @Nullable CurrentClub currentClub() {
      return this.currentClub;
    }

    public boolean pushEnabled() {
      return this.pushEnabled;
    }

    public @Nullable String endPointArn() {
      return this.endPointArn;
    }

    public @Nullable String currentIdentity() {
      return this.currentIdentity;
    }

    public @Nullable String lastUsed() {
      return this.lastUsed;
    }

    public @Nullable Boolean isLoggedIn() {
      return this.isLoggedIn;
    }

    public @Nullable String languagePreference() {
      return this.languagePreference;
    }

    /**
     * Writes each field in index order, pairing it with the ResponseField that Mapper read it
     * from, so serialized output uses the same keys and types.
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
          // appVersion is required, so its marshaller is called without a null check, unlike
          // currentClub below.
          writer.writeObject($responseFields[9], appVersion.marshaller());
          writer.writeString($responseFields[10], installed);
          // Each list item is cast to Club and written with that Club's own marshaller.
          writer.writeList($responseFields[11], clubs, new ResponseWriter.ListWriter() {
            @Override
            public void write(Object value, ResponseWriter.ListItemWriter listItemWriter) {
              listItemWriter.writeObject(((Club) value).marshaller());
            }
          });
          // currentClub is optional, so null is written as a null object instead of calling
          // marshaller() on it.
          writer.writeObject($responseFields[12], currentClub != null ? currentClub.marshaller() : null);
          writer.writeBoolean($responseFields[13], pushEnabled);
          writer.writeString($responseFields[14], endPointArn);
          writer.writeString($responseFields[15], currentIdentity);
          writer.writeString($responseFields[16], lastUsed);
          // Passes the boxed Boolean, so a null isLoggedIn is written as null rather than false.
          writer.writeBoolean($responseFields[17], isLoggedIn);
          writer.writeString($responseFields[18], languagePreference);
        }
      };
    }

    /**
     * Concatenates all 19 fields on first call and caches the text; nested objects and the clubs
     * list use their own toString.
     */
    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "UpdateAppInstallation{"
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
      if (o instanceof UpdateAppInstallation) {
        UpdateAppInstallation that = (UpdateAppInstallation) o;
        // Required reference fields are compared with equals directly, since the constructor
        // guarantees they are non-null. Optional fields use a null-aware comparison, and appId and
        // pushEnabled are compared with ==.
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
      // For each field in index order, multiplies the running value by 1000003 and XORs in that
      // field's hash. Null fields add 0, and appId is XORed in as its raw int value. pushEnabled
      // uses Boolean.hashCode, which is 1231 for true and 1237 for false.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= id.hashCode();
        h *= 1000003;
        h ^= deviceName.hashCode();
        h *= 1000003;
        h ^= deviceModel.hashCode();
        h *= 1000003;
        h ^= os.hashCode();
        h *= 1000003;
        h ^= osVersion.hashCode();
        h *= 1000003;
        h ^= locale.hashCode();
        h *= 1000003;
        h ^= build.hashCode();
        h *= 1000003;
        h ^= appId;
        h *= 1000003;
        h ^= appVersion.hashCode();
        h *= 1000003;
        h ^= installed.hashCode();
        h *= 1000003;
        h ^= (clubs == null) ? 0 : clubs.hashCode();
        h *= 1000003;
        h ^= (currentClub == null) ? 0 : currentClub.hashCode();
        h *= 1000003;
        h ^= Boolean.valueOf(pushEnabled).hashCode();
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
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * Each nested mapper is created once per Mapper and reused for every object and every clubs
     * item it maps.
     */
    public static final class Mapper implements ResponseFieldMapper<UpdateAppInstallation> {
      final AppVersion.Mapper appVersionFieldMapper = new AppVersion.Mapper();

      final Club.Mapper clubFieldMapper = new Club.Mapper();

      final CurrentClub.Mapper currentClubFieldMapper = new CurrentClub.Mapper();

      @Override
      public UpdateAppInstallation map(ResponseReader reader) {
        // Fields are read by their $responseFields index, in the same order as the constructor
        // parameters they feed.
        final String __typename = reader.readString($responseFields[0]);
        final String id = reader.readString($responseFields[1]);
        final String deviceName = reader.readString($responseFields[2]);
        final String deviceModel = reader.readString($responseFields[3]);
        final String os = reader.readString($responseFields[4]);
        final String osVersion = reader.readString($responseFields[5]);
        final String locale = reader.readString($responseFields[6]);
        final String build = reader.readString($responseFields[7]);
        final int appId = reader.readInt($responseFields[8]);
        // The appVersion object is read with its own mapper, which reads __typename, version and
        // build.
        final AppVersion appVersion = reader.readObject($responseFields[9], new ResponseReader.ObjectReader<AppVersion>() {
          @Override
          public AppVersion read(ResponseReader reader) {
            return appVersionFieldMapper.map(reader);
          }
        });
        final String installed = reader.readString($responseFields[10]);
        // The list reader is called once per element; each element is read as an object and built
        // by the one shared clubFieldMapper.
        final List<Club> clubs = reader.readList($responseFields[11], new ResponseReader.ListReader<Club>() {
          @Override
          public Club read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<Club>() {
              @Override
              public Club read(ResponseReader reader) {
                return clubFieldMapper.map(reader);
              }
            });
          }
        });
        // The optional currentClub object is read the same way as appVersion, using its own
        // mapper.
        final CurrentClub currentClub = reader.readObject($responseFields[12], new ResponseReader.ObjectReader<CurrentClub>() {
          @Override
          public CurrentClub read(ResponseReader reader) {
            return currentClubFieldMapper.map(reader);
          }
        });
        final boolean pushEnabled = reader.readBoolean($responseFields[13]);
        final String endPointArn = reader.readString($responseFields[14]);
        final String currentIdentity = reader.readString($responseFields[15]);
        final String lastUsed = reader.readString($responseFields[16]);
        // Read into a boxed Boolean so that a missing value stays null.
        final Boolean isLoggedIn = reader.readBoolean($responseFields[17]);
        final String languagePreference = reader.readString($responseFields[18]);
        // Argument order must match the constructor. Its null checks reject a reply that lacks any
        // required field.
        return new UpdateAppInstallation(__typename, id, deviceName, deviceModel, os, osVersion, locale, build, appId, appVersion, installed, clubs, currentClub, pushEnabled, endPointArn, currentIdentity, lastUsed, isLoggedIn, languagePreference);
      }
    }
  }

  /**
   * Nested version record of the installation with three required strings; it is compared, hashed
   * and cached the same way as the outer record.
   */
  public static class AppVersion {
    /**
     * All three fields are required (optional flag false), and their indices are shared by the
     * marshaller and Mapper.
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
     * All three values are required and are checked for null here.
     */
    public AppVersion(@Nonnull String __typename, @Nonnull String version, @Nonnull String build) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.version = Utils.checkNotNull(version, "version == null");
      this.build = Utils.checkNotNull(build, "build == null");
    }

    public @Nonnull String __typename() {
      return this.__typename;
    }

    public @Nonnull String version() {
      return this.version;
    }

    public @Nonnull String build() {
      return this.build;
    }

    /**
     * Writes the three fields in index order, matching the keys Mapper reads.
     */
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
        return this.__typename.equals(that.__typename)
         && this.version.equals(that.version)
         && this.build.equals(that.build);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // The same multiply-then-XOR scheme as the outer record, over three fields. For example,
      // after __typename the value is 1000003 ^ __typename.hashCode().
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= version.hashCode();
        h *= 1000003;
        h ^= build.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * Has no nested objects, so it reads the three strings directly and builds the record.
     */
    public static final class Mapper implements ResponseFieldMapper<AppVersion> {
      @Override
      public AppVersion map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String version = reader.readString($responseFields[1]);
        final String build = reader.readString($responseFields[2]);
        return new AppVersion(__typename, version, build);
      }
    }
  }

  /**
   * One element of the clubs list; it holds only the type name and id, both required.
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
     * Both values must be non-null; a list element missing either one fails here while the list is
     * read.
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

    /**
     * Used by the outer marshaller's list writer for each element.
     */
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

    /**
     * Matches only other Club instances, so a Club and a CurrentClub with the same id are not
     * equal.
     */
    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Club) {
        Club that = (Club) o;
        return this.__typename.equals(that.__typename)
         && this.id.equals(that.id);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Two rounds of the multiply-then-XOR scheme: (1000003 ^ __typename.hashCode()) * 1000003 ^
      // id.hashCode().
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= id.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * Reads the two fields by index and builds one list element.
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

  /**
   * The single optional current club of the installation. It has the same two fields as Club but
   * is a separate type with its own field table and mapper.
   */
  public static class CurrentClub {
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
     * Both values must be non-null; when the server sends no currentClub object, the outer record
     * holds null instead.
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

    /**
     * Called by the outer marshaller only when currentClub is non-null.
     */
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
      // Only CurrentClub instances can be equal here, even if a Club holds the same values.
      if (o instanceof CurrentClub) {
        CurrentClub that = (CurrentClub) o;
        return this.__typename.equals(that.__typename)
         && this.id.equals(that.id);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Uses the same two-field formula as Club, so equal values in both classes give the same
      // hash even though they are not equal.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= id.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * Reads __typename and id by index and builds the object; the outer Mapper calls it only
     * through readObject for index 12.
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
}
