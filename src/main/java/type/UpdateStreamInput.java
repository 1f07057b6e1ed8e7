/*
 * Holds the arguments of a stream update as an immutable value and writes them out as GraphQL
 * input fields. Callers fill a Builder, whose build() rejects a missing id and hands every holder
 * to the package-private constructor. marshaller() then walks the fields in a fixed order. It
 * writes id every time, and writes each other field only when its Input holder is marked defined.
 * Each optional field therefore has three states: never set (left out), set to null (written as
 * null) and set to a value. The nested ingestSettings, commentConfig and each reaction are written
 * through their own marshallers.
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

public final class UpdateStreamInput {
  /**
   * The only field not wrapped in Input, so it has no absent state and is written on every marshal
   * call.
   */
  @Nonnull private final String id;

  /**
   * Each Input holder keeps a defined flag separate from its value, so defined can be true while
   * value is null; every field below follows the same pattern.
   */
  private final Input<Integer> viewersCount;

  private final Input<String> status;

  private final Input<String> typeStatusActiveScope;

  private final Input<String> accountTypeSubLocationActiveScope;

  private final Input<String> subLocationId;

  private final Input<String> type;

  private final Input<Boolean> isActive;

  private final Input<Boolean> recordStream;

  private final Input<String> name;

  private final Input<String> description;

  private final Input<String> absoluteEnd;

  /**
   * The field name matches the key literal used in marshal, so a rename of one has to be mirrored
   * in the other or the written key changes.
   */
  private final Input<String> earilestStart;

  private final Input<String> plannedEnd;

  private final Input<String> plannedStart;

  private final Input<String> posterImage;

  private final Input<String> subTitle;

  private final Input<String> title;

  private final Input<String> updatedAt;

  private final Input<String> streamUpdated;

  private final Input<IngestSettingsInput> ingestSettings;

  private final Input<CommentConfigInput> commentConfig;

  private final Input<String> ingestBaseUrl;

  /**
   * When defined with a list, each element is written through its own marshaller; when defined
   * with null, the key is written with a null list writer.
   */
  private final Input<List<StreamReactionInput>> reactions;

  /**
   * Package-private, so code outside the package gets instances only through Builder.build(),
   * which has already checked id. Builder never passes a null holder because each starts at
   * Input.absent(). A null holder passed here directly would make the accessors and marshal throw
   * NullPointerException.
   */
  UpdateStreamInput(@Nonnull String id, Input<Integer> viewersCount, Input<String> status,
      Input<String> typeStatusActiveScope, Input<String> accountTypeSubLocationActiveScope,
      Input<String> subLocationId, Input<String> type, Input<Boolean> isActive,
      Input<Boolean> recordStream, Input<String> name, Input<String> description,
      Input<String> absoluteEnd, Input<String> earilestStart, Input<String> plannedEnd,
      Input<String> plannedStart, Input<String> posterImage, Input<String> subTitle,
      Input<String> title, Input<String> updatedAt, Input<String> streamUpdated,
      Input<IngestSettingsInput> ingestSettings, Input<CommentConfigInput> commentConfig,
      Input<String> ingestBaseUrl, Input<List<StreamReactionInput>> reactions) {
    this.id = id;
    this.viewersCount = viewersCount;
    this.status = status;
    this.typeStatusActiveScope = typeStatusActiveScope;
    this.accountTypeSubLocationActiveScope = accountTypeSubLocationActiveScope;
    this.subLocationId = subLocationId;
    this.type = type;
    this.isActive = isActive;
    this.recordStream = recordStream;
    this.name = name;
    this.description = description;
    this.absoluteEnd = absoluteEnd;
    this.earilestStart = earilestStart;
    this.plannedEnd = plannedEnd;
    this.plannedStart = plannedStart;
    this.posterImage = posterImage;
    this.subTitle = subTitle;
    this.title = title;
    this.updatedAt = updatedAt;
    this.streamUpdated = streamUpdated;
    this.ingestSettings = ingestSettings;
    this.commentConfig = commentConfig;
    this.ingestBaseUrl = ingestBaseUrl;
    this.reactions = reactions;
  }

  @Nonnull
  public String id() {
    return this.id;
  }

  @Nullable
  public Integer viewersCount() {
    // Returns null both when the field was never set and when it was explicitly set to null; only
    // marshal tells these apart through the defined flag. Every optional accessor below behaves
    // the same way.
    return this.viewersCount.value;
  }

  @Nullable
  public String status() {
    return this.status.value;
  }

  @Nullable
  public String typeStatusActiveScope() {
    return this.typeStatusActiveScope.value;
  }

  @Nullable
  public String accountTypeSubLocationActiveScope() {
    return this.accountTypeSubLocationActiveScope.value;
  }

  @Nullable
  public String subLocationId() {
    return this.subLocationId.value;
  }

  @Nullable
  public String type() {
    return this.type.value;
  }

  @Nullable
  public Boolean isActive() {
    return this.isActive.value;
  }

  @Nullable
  public Boolean recordStream() {
    return this.recordStream.value;
  }

  @Nullable
  public String name() {
    return this.name.value;
  }

  @Nullable
  public String description() {
    return this.description.value;
  }

  @Nullable
  public String absoluteEnd() {
    return this.absoluteEnd.value;
  }

  @Nullable
  public String earilestStart() {
    return this.earilestStart.value;
  }

  @Nullable
  public String plannedEnd() {
    return this.plannedEnd.value;
  }

  @Nullable
  public String plannedStart() {
    return this.plannedStart.value;
  }

  @Nullable
  public String posterImage() {
    return this.posterImage.value;
  }

  @Nullable
  public String subTitle() {
    return this.subTitle.value;
  }

  @Nullable
  public String title() {
    return this.title.value;
  }

  @Nullable
  public String updatedAt() {
    return this.updatedAt.value;
  }

  @Nullable
  public String streamUpdated() {
    return this.streamUpdated.value;
  }

  @Nullable
  public IngestSettingsInput ingestSettings() {
    return this.ingestSettings.value;
  }

  @Nullable
  public CommentConfigInput commentConfig() {
    return this.commentConfig.value;
  }

  @Nullable
  public String ingestBaseUrl() {
    return this.ingestBaseUrl.value;
  }

  @Nullable
  public List<StreamReactionInput> reactions() {
    return this.reactions.value;
  }

  /**
   * Starts a Builder with id unset and every optional field absent.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Returns a new marshaller that reads this instance's fields only when the writer calls marshal,
   * not when marshaller() is called.
   */
  public InputFieldMarshaller marshaller() {
    return new InputFieldMarshaller() {
      @Override
      public void marshal(InputFieldWriter writer) throws IOException {
        // Written without a check because build() guarantees a non-null id.
        writer.writeString("id", id);
        // Example: a builder that set only id, status("LIVE") and title(null) writes id, then
        // status as LIVE, then title as null, and no other keys, because every other holder is
        // still absent.
        if (viewersCount.defined) {
          writer.writeInt("viewersCount", viewersCount.value);
        }
        if (status.defined) {
          writer.writeString("status", status.value);
        }
        if (typeStatusActiveScope.defined) {
          writer.writeString("typeStatusActiveScope", typeStatusActiveScope.value);
        }
        if (accountTypeSubLocationActiveScope.defined) {
          writer.writeString("accountTypeSubLocationActiveScope", accountTypeSubLocationActiveScope.value);
        }
        if (subLocationId.defined) {
          writer.writeString("subLocationId", subLocationId.value);
        }
        if (type.defined) {
          writer.writeString("type", type.value);
        }
        if (isActive.defined) {
          writer.writeBoolean("isActive", isActive.value);
        }
        if (recordStream.defined) {
          writer.writeBoolean("recordStream", recordStream.value);
        }
        if (name.defined) {
          writer.writeString("name", name.value);
        }
        if (description.defined) {
          writer.writeString("description", description.value);
        }
        if (absoluteEnd.defined) {
          writer.writeString("absoluteEnd", absoluteEnd.value);
        }
        if (earilestStart.defined) {
          writer.writeString("earilestStart", earilestStart.value);
        }
        if (plannedEnd.defined) {
          writer.writeString("plannedEnd", plannedEnd.value);
        }
        if (plannedStart.defined) {
          writer.writeString("plannedStart", plannedStart.value);
        }
        if (posterImage.defined) {
          writer.writeString("posterImage", posterImage.value);
        }
        if (subTitle.defined) {
          writer.writeString("subTitle", subTitle.value);
        }
        if (title.defined) {
          writer.writeString("title", title.value);
        }
        if (updatedAt.defined) {
          writer.writeString("updatedAt", updatedAt.value);
        }
        if (streamUpdated.defined) {
          writer.writeString("streamUpdated", streamUpdated.value);
        }
        if (ingestSettings.defined) {
          // For an explicit null this passes a null marshaller instead of calling marshaller() on
          // a missing value; the same guard is used for commentConfig.
          writer.writeObject("ingestSettings", ingestSettings.value != null ? ingestSettings.value.marshaller() : null);
        }
        if (commentConfig.defined) {
          writer.writeObject("commentConfig", commentConfig.value != null ? commentConfig.value.marshaller() : null);
        }
        if (ingestBaseUrl.defined) {
          writer.writeString("ingestBaseUrl", ingestBaseUrl.value);
        }
        if (reactions.defined) {
          // The ListWriter is only created for a non-null list and loops over reactions.value when
          // the writer invokes it. An empty list produces a list with no items. A null element
          // would throw NullPointerException at $item.marshaller().
          writer.writeList("reactions", reactions.value != null ? new InputFieldWriter.ListWriter() {
            @Override
            public void write(InputFieldWriter.ListItemWriter listItemWriter) throws IOException {
              for (StreamReactionInput $item : reactions.value) {
                listItemWriter.writeObject($item.marshaller());
              }
            }
          } : null);
        }
      }
    };
  }

  /**
   * Mutable accumulator for UpdateStreamInput. Every optional field starts as Input.absent(), so
   * fields a caller never touches are left out of the marshalled output. A later call to the same
   * setter replaces the earlier value.
   */
  public static final class Builder {
    /**
     * Starts null despite the annotation; it stays null until id() is called, and build() rejects
     * that case.
     */
    @Nonnull
    private String id;

    private Input<Integer> viewersCount = Input.absent();

    private Input<String> status = Input.absent();

    private Input<String> typeStatusActiveScope = Input.absent();

    private Input<String> accountTypeSubLocationActiveScope = Input.absent();

    private Input<String> subLocationId = Input.absent();

    private Input<String> type = Input.absent();

    private Input<Boolean> isActive = Input.absent();

    private Input<Boolean> recordStream = Input.absent();

    private Input<String> name = Input.absent();

    private Input<String> description = Input.absent();

    private Input<String> absoluteEnd = Input.absent();

    private Input<String> earilestStart = Input.absent();

    private Input<String> plannedEnd = Input.absent();

    private Input<String> plannedStart = Input.absent();

    private Input<String> posterImage = Input.absent();

    private Input<String> subTitle = Input.absent();

    private Input<String> title = Input.absent();

    private Input<String> updatedAt = Input.absent();

    private Input<String> streamUpdated = Input.absent();

    private Input<IngestSettingsInput> ingestSettings = Input.absent();

    private Input<CommentConfigInput> commentConfig = Input.absent();

    private Input<String> ingestBaseUrl = Input.absent();

    private Input<List<StreamReactionInput>> reactions = Input.absent();

    Builder() {
    }

    /**
     * Stores the value as given; a null here is not caught until build() runs.
     */
    public Builder id(@Nonnull String id) {
      this.id = id;
      return this;
    }

    /**
     * Input.fromNullable marks the field defined even for a null argument, so viewersCount(null)
     * makes marshal write an explicit null rather than skip the key. Every optional setter below
     * works the same way.
     */
    public Builder viewersCount(@Nullable Integer viewersCount) {
      this.viewersCount = Input.fromNullable(viewersCount);
      return this;
    }

    public Builder status(@Nullable String status) {
      this.status = Input.fromNullable(status);
      return this;
    }

    public Builder typeStatusActiveScope(@Nullable String typeStatusActiveScope) {
      this.typeStatusActiveScope = Input.fromNullable(typeStatusActiveScope);
      return this;
    }

    public Builder accountTypeSubLocationActiveScope(
        @Nullable String accountTypeSubLocationActiveScope) {
      this.accountTypeSubLocationActiveScope = Input.fromNullable(accountTypeSubLocationActiveScope);
      return this;
    }

    public Builder subLocationId(@Nullable String subLocationId) {
      this.subLocationId = Input.fromNullable(subLocationId);
      return this;
    }

    public Builder type(@Nullable String type) {
      this.type = Input.fromNullable(type);
      return this;
    }

    public Builder isActive(@Nullable Boolean isActive) {
      this.isActive = Input.fromNullable(isActive);
      return this;
    }

    public Builder recordStream(@Nullable Boolean recordStream) {
      this.recordStream = Input.fromNullable(recordStream);
      return this;
    }

    public Builder name(@Nullable String name) {
      this.name = Input.fromNullable(name);
      return this;
    }

    public Builder description(@Nullable String description) {
      this.description = Input.fromNullable(description);
      return this;
    }

    public Builder absoluteEnd(@Nullable String absoluteEnd) {
      this.absoluteEnd = Input.fromNullable(absoluteEnd);
      return this;
    }

    public Builder earilestStart(@Nullable String earilestStart) {
      this.earilestStart = Input.fromNullable(earilestStart);
      return this;
    }

    public Builder plannedEnd(@Nullable String plannedEnd) {
      this.plannedEnd = Input.fromNullable(plannedEnd);
      return this;
    }

    public Builder plannedStart(@Nullable String plannedStart) {
      this.plannedStart = Input.fromNullable(plannedStart);
      return this;
    }

    public Builder posterImage(@Nullable String posterImage) {
      this.posterImage = Input.fromNullable(posterImage);
      return this;
    }

    public Builder subTitle(@Nullable String subTitle) {
      this.subTitle = Input.fromNullable(subTitle);
      return this;
    }

    public Builder title(@Nullable String title) {
      this.title = Input.fromNullable(title);
      return this;
    }

    public Builder updatedAt(@Nullable String updatedAt) {
      this.updatedAt = Input.fromNullable(updatedAt);
      return this;
    }

    public Builder streamUpdated(@Nullable String streamUpdated) {
      this.streamUpdated = Input.fromNullable(streamUpdated);
      return this;
    }

    /**
     * The object passed here is marshalled through its own marshaller() when the outer marshal
     * runs, not at this call.
     */
    public Builder ingestSettings(@Nullable IngestSettingsInput ingestSettings) {
      this.ingestSettings = Input.fromNullable(ingestSettings);
      return this;
    }

    public Builder commentConfig(@Nullable CommentConfigInput commentConfig) {
      this.commentConfig = Input.fromNullable(commentConfig);
      return this;
    }

    public Builder ingestBaseUrl(@Nullable String ingestBaseUrl) {
      this.ingestBaseUrl = Input.fromNullable(ingestBaseUrl);
      return this;
    }

    public Builder reactions(@Nullable List<StreamReactionInput> reactions) {
      this.reactions = Input.fromNullable(reactions);
      return this;
    }

    /**
     * Throws NullPointerException with the message id == null if id was never set or was set to
     * null. Otherwise it passes the current holders, absent or defined, to the constructor.
     */
    public UpdateStreamInput build() {
      Utils.checkNotNull(id, "id == null");
      return new UpdateStreamInput(id, viewersCount, status, typeStatusActiveScope, accountTypeSubLocationActiveScope, subLocationId, type, isActive, recordStream, name, description, absoluteEnd, earilestStart, plannedEnd, plannedStart, posterImage, subTitle, title, updatedAt, streamUpdated, ingestSettings, commentConfig, ingestBaseUrl, reactions);
    }
  }
}
