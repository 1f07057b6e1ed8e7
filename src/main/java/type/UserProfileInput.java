/*
 * Holds the optional personal details of a GraphQL user profile input, all of them strings, and
 * writes them as request variables. A Builder collects values with every field starting absent,
 * build() passes the wrappers to the package-private constructor, and marshaller() emits the
 * defined fields in declaration order, so the result can be nested under a parent input's profile
 * field.
 */
package type;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;

import java.io.IOException;

import javax.annotation.Nullable;

public final class UserProfileInput {
  /**
   * Fields stay wrapped in Input so that leaving one unset omits it from the request, while
   * setting it to null sends an explicit null.
   */
  private final Input<String> firstName;

  private final Input<String> lastName;

  private final Input<String> middleName;

  private final Input<String> email;

  private final Input<String> dateOfBirth;

  private final Input<String> gender;

  private final Input<String> mobileNumber;

  UserProfileInput(Input<String> firstName, Input<String> lastName,
      Input<String> middleName, Input<String> email, Input<String> dateOfBirth,
      Input<String> gender, Input<String> mobileNumber) {
    this.firstName = firstName;
    this.lastName = lastName;
    this.middleName = middleName;
    this.email = email;
    this.dateOfBirth = dateOfBirth;
    this.gender = gender;
    this.mobileNumber = mobileNumber;
  }

  /**
   * Returns null for an unset field as well as for one set to null; the same holds for every
   * accessor here.
   */
  public @Nullable String firstName() {
    return this.firstName.value;
  }

  public @Nullable String lastName() {
    return this.lastName.value;
  }

  public @Nullable String middleName() {
    return this.middleName.value;
  }

  public @Nullable String email() {
    return this.email.value;
  }

  /**
   * The date of birth is a plain string; nothing here checks or parses its format, so whatever
   * text was set is sent as it is.
   */
  public @Nullable String dateOfBirth() {
    return this.dateOfBirth.value;
  }

  public @Nullable String gender() {
    return this.gender.value;
  }

  public @Nullable String mobileNumber() {
    return this.mobileNumber.value;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * A new marshaller is built per call; with only firstName and email set, it writes exactly those
   * two keys and nothing for the other five fields.
   */
  public InputFieldMarshaller marshaller() {
    return new InputFieldMarshaller() {
      @Override
      public void marshal(InputFieldWriter writer) throws IOException {
        // Only fields that were explicitly set on the builder are written
        if (firstName.defined) {
          writer.writeString("firstName", firstName.value);
        }
        if (lastName.defined) {
          writer.writeString("lastName", lastName.value);
        }
        if (middleName.defined) {
          writer.writeString("middleName", middleName.value);
        }
        if (email.defined) {
          writer.writeString("email", email.value);
        }
        if (dateOfBirth.defined) {
          writer.writeString("dateOfBirth", dateOfBirth.value);
        }
        if (gender.defined) {
          writer.writeString("gender", gender.value);
        }
        if (mobileNumber.defined) {
          writer.writeString("mobileNumber", mobileNumber.value);
        }
      }
    };
  }

  public static final class Builder {
    /**
     * Absent by default, so a fresh Builder yields an empty profile object when marshalled.
     */
    private Input<String> firstName = Input.absent();

    private Input<String> lastName = Input.absent();

    private Input<String> middleName = Input.absent();

    private Input<String> email = Input.absent();

    private Input<String> dateOfBirth = Input.absent();

    private Input<String> gender = Input.absent();

    private Input<String> mobileNumber = Input.absent();

    Builder() {
    }

    public Builder firstName(@Nullable String firstName) {
      // fromNullable defines the field even for null, so firstName(null) writes an explicit null
      // rather than skipping the key.
      this.firstName = Input.fromNullable(firstName);
      return this;
    }

    public Builder lastName(@Nullable String lastName) {
      this.lastName = Input.fromNullable(lastName);
      return this;
    }

    public Builder middleName(@Nullable String middleName) {
      this.middleName = Input.fromNullable(middleName);
      return this;
    }

    public Builder email(@Nullable String email) {
      this.email = Input.fromNullable(email);
      return this;
    }

    public Builder dateOfBirth(@Nullable String dateOfBirth) {
      this.dateOfBirth = Input.fromNullable(dateOfBirth);
      return this;
    }

    public Builder gender(@Nullable String gender) {
      this.gender = Input.fromNullable(gender);
      return this;
    }

    public Builder mobileNumber(@Nullable String mobileNumber) {
      this.mobileNumber = Input.fromNullable(mobileNumber);
      return this;
    }

    /**
     * No field is required and nothing is validated; calling build() again on the same Builder
     * gives a new instance holding its current wrappers.
     */
    public UserProfileInput build() {
      return new UserProfileInput(firstName, lastName, middleName, email, dateOfBirth, gender, mobileNumber);
    }
  }
}
