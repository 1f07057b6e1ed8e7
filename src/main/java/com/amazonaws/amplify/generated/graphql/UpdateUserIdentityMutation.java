/*
 * Defines a single GraphQL mutation for the Apollo client library: it sends one UserIdentityInput
 * and models the user identity object that comes back. The outer class supplies the operation
 * text, name and fixed identifier, and a Variables object holding the input, which the client
 * marshals into the request. On a response, the client asks responseFieldMapper for a Data.Mapper.
 * That mapper reads the one updateUserIdentity object and hands each nested object to the Mapper
 * of its own class, so parsing follows the same tree as the selection set in OPERATION_DEFINITION.
 * Each response class has a static $responseFields array whose index order its Mapper and
 * marshaller both rely on, and it caches its toString and hashCode after first use.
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

import type.UserIdentityInput;

/**
 * Data is used as both the raw and the wrapped result type, so wrapData simply passes its argument
 * through. Instances come from the constructor or from builder(), and both paths reject a null
 * input before any Variables object exists.
 */
public final class UpdateUserIdentityMutation implements Mutation<UpdateUserIdentityMutation.Data, UpdateUserIdentityMutation.Data, UpdateUserIdentityMutation.Variables> {
  /**
   * Selection set sent to the server. Each field named here has a matching entry in the
   * $responseFields array of the class that models its object. Adding or removing a field means
   * the same change in that array and in the field, constructor, Mapper, marshaller, equals,
   * hashCode and toString, keeping every index aligned.
   */
  public static final String OPERATION_DEFINITION = "mutation UpdateUserIdentity($input: UserIdentityInput!) {\n"
      + "  updateUserIdentity(input: $input) {\n"
      + "    __typename\n"
      + "    id\n"
      + "    accountId\n"
      + "    extUniqueKey\n"
      + "    isActive\n"
      + "    isMobileVerified\n"
      + "    mobileId\n"
      + "    externalIdentity {\n"
      + "      __typename\n"
      + "      id\n"
      + "      type\n"
      + "      providerId\n"
      + "      uniqueKey\n"
      + "    }\n"
      + "    profile {\n"
      + "      __typename\n"
      + "      firstName\n"
      + "      lastName\n"
      + "      middleName\n"
      + "      email\n"
      + "      dateOfBirth\n"
      + "      gender\n"
      + "      mobileNumber\n"
      + "    }\n"
      + "    booking {\n"
      + "      __typename\n"
      + "      isBlocked\n"
      + "      reason\n"
      + "    }\n"
      + "    appInstallations {\n"
      + "      __typename\n"
      + "      appInstallationId\n"
      + "      activePushARN\n"
      + "      deviceName\n"
      + "    }\n"
      + "    masterIdentitySkipped\n"
      + "    primaryDevice {\n"
      + "      __typename\n"
      + "      linkedAppInstallationId\n"
      + "      linkedAt\n"
      + "    }\n"
      + "  }\n"
      + "}";

  /**
   * Same text as OPERATION_DEFINITION with nothing appended; queryDocument returns this value.
   */
  public static final String QUERY_DOCUMENT = OPERATION_DEFINITION;

  /**
   * One shared, stateless name object; the string it returns matches the operation name written in
   * OPERATION_DEFINITION.
   */
  private static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "UpdateUserIdentity";
    }
  };

  /**
   * Created once in the constructor and never replaced; variables() returns this same object on
   * every call.
   */
  private final UpdateUserIdentityMutation.Variables variables;

  /**
   * Checks input before wrapping it, so a mutation created here always carries a non-null input in
   * its variables.
   */
  public UpdateUserIdentityMutation(@Nonnull UserIdentityInput input) {
    Utils.checkNotNull(input, "input == null");
    variables = new UpdateUserIdentityMutation.Variables(input);
  }

  @Override
  public String operationId() {
    // Fixed identifier returned as is. It is not computed from QUERY_DOCUMENT here, so editing the
    // query text leaves this value unchanged.
    return "2606408462c7911cb2d35fcac149636c27556ff231d289a5e866786e4157d684";
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public UpdateUserIdentityMutation.Variables variables() {
    return variables;
  }

  @Override
  public ResponseFieldMapper<UpdateUserIdentityMutation.Data> responseFieldMapper() {
    // Makes a new mapper on each call; each mapper builds its own chain of nested mappers for the
    // object levels below it.
    return new UpdateUserIdentityMutation.Data.Mapper();
  }

  @Override
  public UpdateUserIdentityMutation.Data wrapData(UpdateUserIdentityMutation.Data data) {
    // Data is both type parameters of the mutation, so the parsed object is returned unchanged.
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
   * Mutable builder whose input starts as null. build() fails unless input() was last called with
   * a non-null value.
   */
  public static final class Builder {
    private @Nonnull UserIdentityInput input;

    Builder() {
    }

    /**
     * Stores the value without checking it, so a null is caught only later, in build(). Returns
     * this so calls can be chained.
     */
    public Builder input(@Nonnull UserIdentityInput input) {
      this.input = input;
      return this;
    }

    public UpdateUserIdentityMutation build() {
      // The same check runs again in the constructor, so a missing input fails before any mutation
      // object is made.
      Utils.checkNotNull(input, "input == null");
      return new UpdateUserIdentityMutation(input);
    }
  }

  /**
   * Carries the single $input variable. The key "input" used in valueMap and in the marshaller
   * must match the variable name in OPERATION_DEFINITION and the argument map in
   * Data.$responseFields.
   */
  public static final class Variables extends Operation.Variables {
    /**
     * Insertion-ordered map from variable names to values; marked transient, so Java serialization
     * skips it.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    private final @Nonnull UserIdentityInput input;

    Variables(@Nonnull UserIdentityInput input) {
      this.input = input;
      // Filled during construction, so valueMap() already holds the entry before any caller asks
      // for it.
      this.valueMap.put("input", input);
    }

    public @Nonnull UserIdentityInput input() {
      return input;
    }

    @Override
    public Map<String, Object> valueMap() {
      // Read-only view over the live map: callers can read the variables but cannot add, replace
      // or remove them through it.
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      // Writes the input as a nested object through the input's own marshaller, reading the field
      // directly rather than going through valueMap.
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          writer.writeObject("input", input.marshaller());
        }
      };
    }
  }

  /**
   * Data returned by the mutation
   */
  public static class Data implements Operation.Data {
    /**
     * The only top-level field. Its argument map binds the field's input argument to the variable
     * named input, and the true flag marks the field as optional, so a response may carry null
     * here.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forObject("updateUserIdentity", "updateUserIdentity", new UnmodifiableMapBuilder<String, Object>(1)
        .put("input", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "input")
        .build())
      .build(), true, Collections.<ResponseField.Condition>emptyList())
    };

    /**
     * Null when the response has no object for updateUserIdentity; the constructor accepts that
     * without any check.
     */
    final @Nullable UpdateUserIdentity updateUserIdentity;

    /**
     * Caches the text built by toString. It is volatile so a string written by one thread is
     * visible to others.
     */
    private volatile String $toString;

    /**
     * Holds the hash once it has been computed; it is read only after $hashCodeMemoized is found
     * to be true.
     */
    private volatile int $hashCode;

    /**
     * Set only after $hashCode has been stored. Both fields are volatile, so a thread that sees
     * true here also sees the stored hash.
     */
    private volatile boolean $hashCodeMemoized;

    public Data(@Nullable UpdateUserIdentity updateUserIdentity) {
      this.updateUserIdentity = updateUserIdentity;
    }

    /**
     * User Identity
     */
    public @Nullable UpdateUserIdentity updateUserIdentity() {
      return this.updateUserIdentity;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // Passes a null marshaller when the object is absent, so the writer records the field as
          // null rather than skipping it.
          writer.writeObject($responseFields[0], updateUserIdentity != null ? updateUserIdentity.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      // Built on the first call and kept in $toString. Nested objects add their own toString text,
      // which they also cache.
      if ($toString == null) {
        $toString = "Data{"
          + "updateUserIdentity=" + updateUserIdentity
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
        // Null-safe: two Data objects are equal when both hold null or when their nested objects
        // are equal.
        return ((this.updateUserIdentity == null) ? (that.updateUserIdentity == null) : this.updateUserIdentity.equals(that.updateUserIdentity));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Example: with a null updateUserIdentity, h becomes 1 * 1000003 = 1000003, and XOR with 0
      // leaves 1000003. That value is cached and returned from then on.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= (updateUserIdentity == null) ? 0 : updateUserIdentity.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Data> {
      /**
       * A single nested mapper, kept for the life of this Mapper and reused for every response it
       * maps.
       */
      final UpdateUserIdentity.Mapper updateUserIdentityFieldMapper = new UpdateUserIdentity.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // The ObjectReader gets a reader for the nested object and delegates to the shared nested
        // mapper. Whatever readObject returns, including null, goes straight into the Data
        // constructor.
        final UpdateUserIdentity updateUserIdentity = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<UpdateUserIdentity>() {
          @Override
          public UpdateUserIdentity read(ResponseReader reader) {
            return updateUserIdentityFieldMapper.map(reader);
          }
        });
        return new Data(updateUserIdentity);
      }
    }
  }

  /**
   * User Identity
   */
  public static class UpdateUserIdentity {
    /**
     * The order here is a contract: the Mapper reads and the marshaller writes by these indices,
     * from 0 for __typename to 12 for primaryDevice. Only __typename and appInstallations are
     * marked non-optional, and they are the two fields the constructor checks against null.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("id", "id", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("accountId", "accountId", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("extUniqueKey", "extUniqueKey", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forBoolean("isActive", "isActive", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forBoolean("isMobileVerified", "isMobileVerified", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("mobileId", "mobileId", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("externalIdentity", "externalIdentity", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("profile", "profile", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("booking", "booking", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("appInstallations", "appInstallations", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forBoolean("masterIdentitySkipped", "masterIdentitySkipped", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("primaryDevice", "primaryDevice", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    /**
     * The object's GraphQL type name as sent by the server. It is required, and equals and
     * hashCode both include it.
     */
    final @Nonnull String __typename;

    final @Nullable String id;

    final @Nullable String accountId;

    final @Nullable String extUniqueKey;

    final @Nullable Boolean isActive;

    final @Nullable Boolean isMobileVerified;

    final @Nullable String mobileId;

    final @Nullable ExternalIdentity externalIdentity;

    final @Nullable Profile profile;

    final @Nullable Booking booking;

    /**
     * Required list with one AppInstallation per element. The constructor stores the reference it
     * is given without copying the list.
     */
    final @Nonnull List<AppInstallation> appInstallations;

    final @Nullable Boolean masterIdentitySkipped;

    final @Nullable PrimaryDevice primaryDevice;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    /**
     * Only __typename and appInstallations are required; every other argument may be null and is
     * stored as given.
     */
    public UpdateUserIdentity(@Nonnull String __typename, @Nullable String id,
        @Nullable String accountId, @Nullable String extUniqueKey, @Nullable Boolean isActive,
        @Nullable Boolean isMobileVerified, @Nullable String mobileId,
        @Nullable ExternalIdentity externalIdentity, @Nullable Profile profile,
        @Nullable Booking booking, @Nonnull List<AppInstallation> appInstallations,
        @Nullable Boolean masterIdentitySkipped, @Nullable PrimaryDevice primaryDevice) {
      // Fails with the given message when __typename is null, so a response that lacks it cannot
      // produce an instance.
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.id = id;
      this.accountId = accountId;
      this.extUniqueKey = extUniqueKey;
      this.isActive = isActive;
      this.isMobileVerified = isMobileVerified;
      this.mobileId = mobileId;
      this.externalIdentity = externalIdentity;
      this.profile = profile;
      this.booking = booking;
      // Same rule for the list: a missing appInstallations stops construction, while an empty list
      // is accepted.
      this.appInstallations = Utils.checkNotNull(appInstallations, "appInstallations == null");
      this.masterIdentitySkipped = masterIdentitySkipped;
      this.primaryDevice = primaryDevice;
    }

    public @Nonnull String __typename() {
      return this.__typename;
    }

    public @Nullable String id() {
      return this.id;
    }

    public @Nullable String accountId() {
      return this.accountId;
    }

    public @Nullable String extUniqueKey() {
      return this.extUniqueKey;
    }

    public @Nullable Boolean isActive() {
      return this.isActive;
    }

    public @Nullable Boolean isMobileVerified() {
      return this.isMobileVerified;
    }

    public @Nullable String mobileId() {
      return this.mobileId;
    }

    public @Nullable ExternalIdentity externalIdentity() {
      return this.externalIdentity;
    }

    public @Nullable Profile profile() {
      return this.profile;
    }

    public @Nullable Booking booking() {
      return this.booking;
    }

    public @Nonnull List<AppInstallation> appInstallations() {
      return this.appInstallations;
    }

    /**
     * Whether the master identity step was skipped; null when not yet decided.
     */
    public @Nullable Boolean masterIdentitySkipped() {
      return this.masterIdentitySkipped;
    }

    public @Nullable PrimaryDevice primaryDevice() {
      return this.primaryDevice;
    }

    /**
     * Writes the fields in $responseFields index order. Each nested object uses its own
     * marshaller, or null when absent, and the list writer passes each element's marshaller to the
     * item writer.
     */
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], id);
          writer.writeString($responseFields[2], accountId);
          writer.writeString($responseFields[3], extUniqueKey);
          writer.writeBoolean($responseFields[4], isActive);
          writer.writeBoolean($responseFields[5], isMobileVerified);
          writer.writeString($responseFields[6], mobileId);
          writer.writeObject($responseFields[7], externalIdentity != null ? externalIdentity.marshaller() : null);
          writer.writeObject($responseFields[8], profile != null ? profile.marshaller() : null);
          writer.writeObject($responseFields[9], booking != null ? booking.marshaller() : null);
          writer.writeList($responseFields[10], appInstallations, new ResponseWriter.ListWriter() {
            @Override
            public void write(Object value, ResponseWriter.ListItemWriter listItemWriter) {
              // The cast is needed because ListWriter receives each element as an Object. The
              // elements come from a List<AppInstallation>, so each one is an AppInstallation.
              listItemWriter.writeObject(((AppInstallation) value).marshaller());
            }
          });
          writer.writeBoolean($responseFields[11], masterIdentitySkipped);
          writer.writeObject($responseFields[12], primaryDevice != null ? primaryDevice.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      // Built once and cached in $toString. It joins all thirteen fields in declaration order,
      // printing null for absent values.
      if ($toString == null) {
        $toString = "UpdateUserIdentity{"
          + "__typename=" + __typename + ", "
          + "id=" + id + ", "
          + "accountId=" + accountId + ", "
          + "extUniqueKey=" + extUniqueKey + ", "
          + "isActive=" + isActive + ", "
          + "isMobileVerified=" + isMobileVerified + ", "
          + "mobileId=" + mobileId + ", "
          + "externalIdentity=" + externalIdentity + ", "
          + "profile=" + profile + ", "
          + "booking=" + booking + ", "
          + "appInstallations=" + appInstallations + ", "
          + "masterIdentitySkipped=" + masterIdentitySkipped + ", "
          + "primaryDevice=" + primaryDevice
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof UpdateUserIdentity) {
        UpdateUserIdentity that = (UpdateUserIdentity) o;
        // __typename and appInstallations are compared directly because the constructor guarantees
        // they are non-null. Every other field uses a null-safe check, so two nulls count as
        // equal. List equality also depends on element order.
        return this.__typename.equals(that.__typename)
         && ((this.id == null) ? (that.id == null) : this.id.equals(that.id))
         && ((this.accountId == null) ? (that.accountId == null) : this.accountId.equals(that.accountId))
         && ((this.extUniqueKey == null) ? (that.extUniqueKey == null) : this.extUniqueKey.equals(that.extUniqueKey))
         && ((this.isActive == null) ? (that.isActive == null) : this.isActive.equals(that.isActive))
         && ((this.isMobileVerified == null) ? (that.isMobileVerified == null) : this.isMobileVerified.equals(that.isMobileVerified))
         && ((this.mobileId == null) ? (that.mobileId == null) : this.mobileId.equals(that.mobileId))
         && ((this.externalIdentity == null) ? (that.externalIdentity == null) : this.externalIdentity.equals(that.externalIdentity))
         && ((this.profile == null) ? (that.profile == null) : this.profile.equals(that.profile))
         && ((this.booking == null) ? (that.booking == null) : this.booking.equals(that.booking))
         && this.appInstallations.equals(that.appInstallations)
         && ((this.masterIdentitySkipped == null) ? (that.masterIdentitySkipped == null) : this.masterIdentitySkipped.equals(that.masterIdentitySkipped))
         && ((this.primaryDevice == null) ? (that.primaryDevice == null) : this.primaryDevice.equals(that.primaryDevice));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Folds in each field in declaration order: multiply by 1000003, then XOR the field's hash,
      // using 0 for null. For example, isActive set to TRUE XORs in 1231, the value
      // Boolean.hashCode gives for true, and FALSE XORs in 1237.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= this.__typename.hashCode();
        h *= 1000003;
        h ^= (id == null) ? 0 : id.hashCode();
        h *= 1000003;
        h ^= (accountId == null) ? 0 : accountId.hashCode();
        h *= 1000003;
        h ^= (extUniqueKey == null) ? 0 : extUniqueKey.hashCode();
        h *= 1000003;
        h ^= (isActive == null) ? 0 : isActive.hashCode();
        h *= 1000003;
        h ^= (isMobileVerified == null) ? 0 : isMobileVerified.hashCode();
        h *= 1000003;
        h ^= (mobileId == null) ? 0 : mobileId.hashCode();
        h *= 1000003;
        h ^= (externalIdentity == null) ? 0 : externalIdentity.hashCode();
        h *= 1000003;
        h ^= (profile == null) ? 0 : profile.hashCode();
        h *= 1000003;
        h ^= (booking == null) ? 0 : booking.hashCode();
        h *= 1000003;
        h ^= appInstallations.hashCode();
        h *= 1000003;
        h ^= (masterIdentitySkipped == null) ? 0 : masterIdentitySkipped.hashCode();
        h *= 1000003;
        h ^= (primaryDevice == null) ? 0 : primaryDevice.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * Holds one mapper per nested object type. appInstallationFieldMapper is reused for every
     * element of the installations list.
     */
    public static final class Mapper implements ResponseFieldMapper<UpdateUserIdentity> {
      final ExternalIdentity.Mapper externalIdentityFieldMapper = new ExternalIdentity.Mapper();

      final Profile.Mapper profileFieldMapper = new Profile.Mapper();

      final Booking.Mapper bookingFieldMapper = new Booking.Mapper();

      final AppInstallation.Mapper appInstallationFieldMapper = new AppInstallation.Mapper();

      final PrimaryDevice.Mapper primaryDeviceFieldMapper = new PrimaryDevice.Mapper();

      @Override
      public UpdateUserIdentity map(ResponseReader reader) {
        // Reads each field by its $responseFields index. Any read may yield null, and the
        // constructor then rejects a null __typename or appInstallations.
        final String __typename = reader.readString($responseFields[0]);
        final String id = reader.readString($responseFields[1]);
        final String accountId = reader.readString($responseFields[2]);
        final String extUniqueKey = reader.readString($responseFields[3]);
        final Boolean isActive = reader.readBoolean($responseFields[4]);
        final Boolean isMobileVerified = reader.readBoolean($responseFields[5]);
        final String mobileId = reader.readString($responseFields[6]);
        final ExternalIdentity externalIdentity = reader.readObject($responseFields[7], new ResponseReader.ObjectReader<ExternalIdentity>() {
          @Override
          public ExternalIdentity read(ResponseReader reader) {
            return externalIdentityFieldMapper.map(reader);
          }
        });
        final Profile profile = reader.readObject($responseFields[8], new ResponseReader.ObjectReader<Profile>() {
          @Override
          public Profile read(ResponseReader reader) {
            return profileFieldMapper.map(reader);
          }
        });
        final Booking booking = reader.readObject($responseFields[9], new ResponseReader.ObjectReader<Booking>() {
          @Override
          public Booking read(ResponseReader reader) {
            return bookingFieldMapper.map(reader);
          }
        });
        // Reads each list item as an object and maps it with the shared
        // appInstallationFieldMapper, producing one AppInstallation per item.
        final List<AppInstallation> appInstallations = reader.readList($responseFields[10], new ResponseReader.ListReader<AppInstallation>() {
          @Override
          public AppInstallation read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<AppInstallation>() {
              @Override
              public AppInstallation read(ResponseReader reader) {
                return appInstallationFieldMapper.map(reader);
              }
            });
          }
        });
        // Read as a nullable Boolean, so an absent value stays null instead of turning into false.
        final Boolean masterIdentitySkipped = reader.readBoolean($responseFields[11]);
        final PrimaryDevice primaryDevice = reader.readObject($responseFields[12], new ResponseReader.ObjectReader<PrimaryDevice>() {
          @Override
          public PrimaryDevice read(ResponseReader reader) {
            return primaryDeviceFieldMapper.map(reader);
          }
        });
        // Arguments must follow the constructor's parameter order. Several neighbours share a
        // type, such as the three Strings id, accountId and extUniqueKey, so a swap would still
        // compile but would mix up the values.
        return new UpdateUserIdentity(__typename, id, accountId, extUniqueKey, isActive, isMobileVerified, mobileId, externalIdentity, profile, booking, appInstallations, masterIdentitySkipped, primaryDevice);
      }
    }
  }

  /**
   * External identity linked with the user.
   */
  public static class ExternalIdentity {
    /**
     * All five fields are non-optional. type is read and written as an int, and the four strings
     * are checked against null in the constructor.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("id", "id", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forInt("type", "type", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("providerId", "providerId", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("uniqueKey", "uniqueKey", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    final @Nonnull String __typename;

    final @Nonnull String id;

    /**
     * Primitive int, so it has no null state and, unlike the string fields, no null check in the
     * constructor.
     */
    final int type;

    final @Nonnull String providerId;

    final @Nonnull String uniqueKey;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public ExternalIdentity(@Nonnull String __typename, @Nonnull String id, int type,
        @Nonnull String providerId, @Nonnull String uniqueKey) {
      // Every string here is required; a null for any of them fails construction with a message
      // that names the field.
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.id = Utils.checkNotNull(id, "id == null");
      this.type = type;
      this.providerId = Utils.checkNotNull(providerId, "providerId == null");
      this.uniqueKey = Utils.checkNotNull(uniqueKey, "uniqueKey == null");
    }

    public @Nonnull String __typename() {
      return this.__typename;
    }

    public @Nonnull String id() {
      return this.id;
    }

    /**
     * Numeric code of the external identity type.
     */
    public int type() {
      return this.type;
    }

    public @Nonnull String providerId() {
      return this.providerId;
    }

    public @Nonnull String uniqueKey() {
      return this.uniqueKey;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], id);
          // Written with writeInt to match the forInt entry at index 2 in $responseFields.
          writer.writeInt($responseFields[2], type);
          writer.writeString($responseFields[3], providerId);
          writer.writeString($responseFields[4], uniqueKey);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "ExternalIdentity{"
          + "__typename=" + __typename + ", "
          + "id=" + id + ", "
          + "type=" + type + ", "
          + "providerId=" + providerId + ", "
          + "uniqueKey=" + uniqueKey
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof ExternalIdentity) {
        ExternalIdentity that = (ExternalIdentity) o;
        // No null checks are needed because the constructor guarantees every string is non-null;
        // type is compared by value.
        return this.__typename.equals(that.__typename)
         && this.id.equals(that.id)
         && this.type == that.type
         && this.providerId.equals(that.providerId)
         && this.uniqueKey.equals(that.uniqueKey);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // The int field needs no hashCode call: after the __typename and id rounds, h is multiplied
      // by 1000003 and XORed with type itself. For example, type 2 flips only the bit of value 2
      // in that product.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= this.__typename.hashCode();
        h *= 1000003;
        h ^= this.id.hashCode();
        h *= 1000003;
        h ^= this.type;
        h *= 1000003;
        h ^= this.providerId.hashCode();
        h *= 1000003;
        h ^= this.uniqueKey.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * Stateless mapper with no nested objects: it reads the five scalar fields in index order and
     * passes them to the constructor.
     */
    public static final class Mapper implements ResponseFieldMapper<ExternalIdentity> {
      @Override
      public ExternalIdentity map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String id = reader.readString($responseFields[1]);
        final int type = reader.readInt($responseFields[2]);
        final String providerId = reader.readString($responseFields[3]);
        final String uniqueKey = reader.readString($responseFields[4]);
        return new ExternalIdentity(__typename, id, type, providerId, uniqueKey);
      }
    }
  }

  /**
   * User's basic personal information
   */
  public static class Profile {
    /**
     * Only __typename is required. The seven personal fields are all optional strings, dateOfBirth
     * included, so no date parsing happens here.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("firstName", "firstName", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("lastName", "lastName", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("middleName", "middleName", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("email", "email", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("dateOfBirth", "dateOfBirth", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("gender", "gender", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("mobileNumber", "mobileNumber", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    final @Nonnull String __typename;

    final @Nullable String firstName;

    final @Nullable String lastName;

    final @Nullable String middleName;

    final @Nullable String email;

    final @Nullable String dateOfBirth;

    final @Nullable String gender;

    final @Nullable String mobileNumber;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public Profile(@Nonnull String __typename, @Nullable String firstName,
        @Nullable String lastName, @Nullable String middleName, @Nullable String email,
        @Nullable String dateOfBirth, @Nullable String gender, @Nullable String mobileNumber) {
      // The only required field; all seven other arguments may be null and are stored as given.
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.firstName = firstName;
      this.lastName = lastName;
      this.middleName = middleName;
      this.email = email;
      this.dateOfBirth = dateOfBirth;
      this.gender = gender;
      this.mobileNumber = mobileNumber;
    }

    public @Nonnull String __typename() {
      return this.__typename;
    }

    public @Nullable String firstName() {
      return this.firstName;
    }

    public @Nullable String lastName() {
      return this.lastName;
    }

    public @Nullable String middleName() {
      return this.middleName;
    }

    public @Nullable String email() {
      return this.email;
    }

    public @Nullable String dateOfBirth() {
      return this.dateOfBirth;
    }

    public @Nullable String gender() {
      return this.gender;
    }

    public @Nullable String mobileNumber() {
      return this.mobileNumber;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // Writes all eight strings in index order and passes nulls through to the writer
          // unchanged.
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], firstName);
          writer.writeString($responseFields[2], lastName);
          writer.writeString($responseFields[3], middleName);
          writer.writeString($responseFields[4], email);
          writer.writeString($responseFields[5], dateOfBirth);
          writer.writeString($responseFields[6], gender);
          writer.writeString($responseFields[7], mobileNumber);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Profile{"
          + "__typename=" + __typename + ", "
          + "firstName=" + firstName + ", "
          + "lastName=" + lastName + ", "
          + "middleName=" + middleName + ", "
          + "email=" + email + ", "
          + "dateOfBirth=" + dateOfBirth + ", "
          + "gender=" + gender + ", "
          + "mobileNumber=" + mobileNumber
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Profile) {
        Profile that = (Profile) o;
        // __typename is compared directly; each personal field uses a null-safe check, so a null
        // only equals another null.
        return this.__typename.equals(that.__typename)
         && ((this.firstName == null) ? (that.firstName == null) : this.firstName.equals(that.firstName))
         && ((this.lastName == null) ? (that.lastName == null) : this.lastName.equals(that.lastName))
         && ((this.middleName == null) ? (that.middleName == null) : this.middleName.equals(that.middleName))
         && ((this.email == null) ? (that.email == null) : this.email.equals(that.email))
         && ((this.dateOfBirth == null) ? (that.dateOfBirth == null) : this.dateOfBirth.equals(that.dateOfBirth))
         && ((this.gender == null) ? (that.gender == null) : this.gender.equals(that.gender))
         && ((this.mobileNumber == null) ? (that.mobileNumber == null) : this.mobileNumber.equals(that.mobileNumber));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Example: a Profile with only __typename set still runs seven more rounds of multiplying by
      // 1000003 and XORing 0. Because the multiplications still happen, a value's position affects
      // the hash, so the same string as firstName or as lastName gives different results.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= this.__typename.hashCode();
        h *= 1000003;
        h ^= (firstName == null) ? 0 : firstName.hashCode();
        h *= 1000003;
        h ^= (lastName == null) ? 0 : lastName.hashCode();
        h *= 1000003;
        h ^= (middleName == null) ? 0 : middleName.hashCode();
        h *= 1000003;
        h ^= (email == null) ? 0 : email.hashCode();
        h *= 1000003;
        h ^= (dateOfBirth == null) ? 0 : dateOfBirth.hashCode();
        h *= 1000003;
        h ^= (gender == null) ? 0 : gender.hashCode();
        h *= 1000003;
        h ^= (mobileNumber == null) ? 0 : mobileNumber.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * Stateless mapper: it reads the eight strings by index and builds a Profile. Only a missing
     * __typename makes construction fail.
     */
    public static final class Mapper implements ResponseFieldMapper<Profile> {
      @Override
      public Profile map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String firstName = reader.readString($responseFields[1]);
        final String lastName = reader.readString($responseFields[2]);
        final String middleName = reader.readString($responseFields[3]);
        final String email = reader.readString($responseFields[4]);
        final String dateOfBirth = reader.readString($responseFields[5]);
        final String gender = reader.readString($responseFields[6]);
        final String mobileNumber = reader.readString($responseFields[7]);
        return new Profile(__typename, firstName, lastName, middleName, email, dateOfBirth, gender, mobileNumber);
      }
    }
  }

  /**
   * Nested object with an optional isBlocked flag and optional reason text; only __typename is
   * required.
   */
  public static class Booking {
    /**
     * Index 0 is __typename, 1 is isBlocked and 2 is reason; the Mapper and the marshaller both
     * use these positions.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forBoolean("isBlocked", "isBlocked", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("reason", "reason", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    final @Nonnull String __typename;

    final @Nullable Boolean isBlocked;

    final @Nullable String reason;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public Booking(@Nonnull String __typename, @Nullable Boolean isBlocked,
        @Nullable String reason) {
      // Only __typename is checked. isBlocked and reason may each be null, independently of each
      // other.
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.isBlocked = isBlocked;
      this.reason = reason;
    }

    public @Nonnull String __typename() {
      return this.__typename;
    }

    public @Nullable Boolean isBlocked() {
      return this.isBlocked;
    }

    public @Nullable String reason() {
      return this.reason;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          // Writes the Boolean as is, so null, true and false all reach the writer as distinct
          // values.
          writer.writeBoolean($responseFields[1], isBlocked);
          writer.writeString($responseFields[2], reason);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Booking{"
          + "__typename=" + __typename + ", "
          + "isBlocked=" + isBlocked + ", "
          + "reason=" + reason
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Booking) {
        Booking that = (Booking) o;
        // Null-safe on both optional fields, so a null isBlocked is never equal to false.
        return this.__typename.equals(that.__typename)
         && ((this.isBlocked == null) ? (that.isBlocked == null) : this.isBlocked.equals(that.isBlocked))
         && ((this.reason == null) ? (that.reason == null) : this.reason.equals(that.reason));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Example: isBlocked contributes 1231 for TRUE, 1237 for FALSE and 0 for null, so each of
      // the three states leads to a different hash.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= this.__typename.hashCode();
        h *= 1000003;
        h ^= (isBlocked == null) ? 0 : isBlocked.hashCode();
        h *= 1000003;
        h ^= (reason == null) ? 0 : reason.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Booking> {
      @Override
      public Booking map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // readBoolean may yield null, which the Boolean field keeps as a third state alongside
        // true and false.
        final Boolean isBlocked = reader.readBoolean($responseFields[1]);
        final String reason = reader.readString($responseFields[2]);
        return new Booking(__typename, isBlocked, reason);
      }
    }
  }

  /**
   * One element of UpdateUserIdentity.appInstallations. __typename and appInstallationId are
   * required; activePushARN and deviceName are optional.
   */
  public static class AppInstallation {
    /**
     * The flags at indices 0 and 1 mark the two required fields, and they match the two null
     * checks in the constructor.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("appInstallationId", "appInstallationId", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("activePushARN", "activePushARN", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("deviceName", "deviceName", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    final @Nonnull String __typename;

    final @Nonnull String appInstallationId;

    final @Nullable String activePushARN;

    final @Nullable String deviceName;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public AppInstallation(@Nonnull String __typename, @Nonnull String appInstallationId,
        @Nullable String activePushARN, @Nullable String deviceName) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      // A null appInstallationId fails construction, so every installation in a parsed list
      // carries an id.
      this.appInstallationId = Utils.checkNotNull(appInstallationId, "appInstallationId == null");
      this.activePushARN = activePushARN;
      this.deviceName = deviceName;
    }

    public @Nonnull String __typename() {
      return this.__typename;
    }

    public @Nonnull String appInstallationId() {
      return this.appInstallationId;
    }

    public @Nullable String activePushARN() {
      return this.activePushARN;
    }

    public @Nullable String deviceName() {
      return this.deviceName;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], appInstallationId);
          // Optional strings are written even when null, so the output always has all four keys.
          writer.writeString($responseFields[2], activePushARN);
          writer.writeString($responseFields[3], deviceName);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "AppInstallation{"
          + "__typename=" + __typename + ", "
          + "appInstallationId=" + appInstallationId + ", "
          + "activePushARN=" + activePushARN + ", "
          + "deviceName=" + deviceName
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof AppInstallation) {
        AppInstallation that = (AppInstallation) o;
        // The required fields are compared directly; activePushARN and deviceName use null-safe
        // checks.
        return this.__typename.equals(that.__typename)
         && this.appInstallationId.equals(that.appInstallationId)
         && ((this.activePushARN == null) ? (that.activePushARN == null) : this.activePushARN.equals(that.activePushARN))
         && ((this.deviceName == null) ? (that.deviceName == null) : this.deviceName.equals(that.deviceName));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Same multiply-then-XOR scheme as the other classes, over four fields, with 0 used for each
      // null optional field.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= this.__typename.hashCode();
        h *= 1000003;
        h ^= this.appInstallationId.hashCode();
        h *= 1000003;
        h ^= (activePushARN == null) ? 0 : activePushARN.hashCode();
        h *= 1000003;
        h ^= (deviceName == null) ? 0 : deviceName.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * Stateless, so one instance can map every list element in turn without carrying state from
     * one item to the next.
     */
    public static final class Mapper implements ResponseFieldMapper<AppInstallation> {
      @Override
      public AppInstallation map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String appInstallationId = reader.readString($responseFields[1]);
        final String activePushARN = reader.readString($responseFields[2]);
        final String deviceName = reader.readString($responseFields[3]);
        return new AppInstallation(__typename, appInstallationId, activePushARN, deviceName);
      }
    }
  }

  /**
   * Nested object with three required strings; linkedAt is kept as text and not parsed into a date
   * type.
   */
  public static class PrimaryDevice {
    /**
     * All three entries are non-optional, matching the three null checks in the constructor.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("linkedAppInstallationId", "linkedAppInstallationId", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("linkedAt", "linkedAt", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    final @Nonnull String __typename;

    final @Nonnull String linkedAppInstallationId;

    final @Nonnull String linkedAt;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public PrimaryDevice(@Nonnull String __typename, @Nonnull String linkedAppInstallationId,
        @Nonnull String linkedAt) {
      // Each of the three arguments is checked, so a response missing any of these fields cannot
      // produce a PrimaryDevice.
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.linkedAppInstallationId = Utils.checkNotNull(linkedAppInstallationId, "linkedAppInstallationId == null");
      this.linkedAt = Utils.checkNotNull(linkedAt, "linkedAt == null");
    }

    public @Nonnull String __typename() {
      return this.__typename;
    }

    public @Nonnull String linkedAppInstallationId() {
      return this.linkedAppInstallationId;
    }

    public @Nonnull String linkedAt() {
      return this.linkedAt;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], linkedAppInstallationId);
          writer.writeString($responseFields[2], linkedAt);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "PrimaryDevice{"
          + "__typename=" + __typename + ", "
          + "linkedAppInstallationId=" + linkedAppInstallationId + ", "
          + "linkedAt=" + linkedAt
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof PrimaryDevice) {
        PrimaryDevice that = (PrimaryDevice) o;
        // All three fields are non-null after construction, so they are compared with plain equals
        // and no null checks.
        return this.__typename.equals(that.__typename)
         && this.linkedAppInstallationId.equals(that.linkedAppInstallationId)
         && this.linkedAt.equals(that.linkedAt);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Three rounds of multiplying by 1000003 and XORing, with no null branches because every
      // field is required.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= this.__typename.hashCode();
        h *= 1000003;
        h ^= this.linkedAppInstallationId.hashCode();
        h *= 1000003;
        h ^= this.linkedAt.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * Reads the three strings by index; the constructor then rejects any of them that came back
     * null.
     */
    public static final class Mapper implements ResponseFieldMapper<PrimaryDevice> {
      @Override
      public PrimaryDevice map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String linkedAppInstallationId = reader.readString($responseFields[1]);
        final String linkedAt = reader.readString($responseFields[2]);
        return new PrimaryDevice(__typename, linkedAppInstallationId, linkedAt);
      }
    }
  }
}
