/*
 * Carries optional ingest settings (video and audio kbps, maximum resolution, frame rate, width
 * and height) as integers and writes them as a GraphQL input object. Every field is an Input
 * wrapper that starts absent in the Builder, so build() has nothing to check and never fails. The
 * marshaller writes only the fields whose setters were called, so a builder with no setters
 * produces an object with no fields.
 */
package type;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;

import java.io.IOException;

import javax.annotation.Nullable;

public final class IngestSettingsInput {
  /**
   * The accessors return only the wrapped value, so a setting that was never set and one set to
   * null both read as null; only the marshaller looks at defined.
   */
  private final Input<Integer> kbpsVideo;

  private final Input<Integer> maxResolution;

  private final Input<Integer> frameRate;

  private final Input<Integer> kbpsAudio;

  private final Input<Integer> width;

  private final Input<Integer> height;

  IngestSettingsInput(Input<Integer> kbpsVideo, Input<Integer> maxResolution,
      Input<Integer> frameRate, Input<Integer> kbpsAudio, Input<Integer> width,
      Input<Integer> height) {
    this.kbpsVideo = kbpsVideo;
    this.maxResolution = maxResolution;
    this.frameRate = frameRate;
    this.kbpsAudio = kbpsAudio;
    this.width = width;
    this.height = height;
  }

  public @Nullable Integer kbpsVideo() {
    return this.kbpsVideo.value;
  }

  public @Nullable Integer maxResolution() {
    return this.maxResolution.value;
  }

  public @Nullable Integer frameRate() {
    return this.frameRate.value;
  }

  public @Nullable Integer kbpsAudio() {
    return this.kbpsAudio.value;
  }

  public @Nullable Integer width() {
    return this.width.value;
  }

  public @Nullable Integer height() {
    return this.height.value;
  }

  public static Builder builder() {
    return new Builder();
  }

  public InputFieldMarshaller marshaller() {
    return new InputFieldMarshaller() {
      @Override
      public void marshal(InputFieldWriter writer) throws IOException {
        // Example: builder().width(1280).height(null).build() writes width as 1280 and height as
        // null, and omits the other four keys because they are still absent.
        if (kbpsVideo.defined) {
          writer.writeInt("kbpsVideo", kbpsVideo.value);
        }
        if (maxResolution.defined) {
          writer.writeInt("maxResolution", maxResolution.value);
        }
        if (frameRate.defined) {
          writer.writeInt("frameRate", frameRate.value);
        }
        if (kbpsAudio.defined) {
          writer.writeInt("kbpsAudio", kbpsAudio.value);
        }
        if (width.defined) {
          writer.writeInt("width", width.value);
        }
        if (height.defined) {
          writer.writeInt("height", height.value);
        }
      }
    };
  }

  public static final class Builder {
    private Input<Integer> kbpsVideo = Input.absent();

    private Input<Integer> maxResolution = Input.absent();

    private Input<Integer> frameRate = Input.absent();

    private Input<Integer> kbpsAudio = Input.absent();

    private Input<Integer> width = Input.absent();

    private Input<Integer> height = Input.absent();

    Builder() {
    }

    public Builder kbpsVideo(@Nullable Integer kbpsVideo) {
      // fromNullable keeps the field defined even when given null, which is what lets a call such
      // as height(null) reach the marshaller as an explicit null.
      this.kbpsVideo = Input.fromNullable(kbpsVideo);
      return this;
    }

    public Builder maxResolution(@Nullable Integer maxResolution) {
      this.maxResolution = Input.fromNullable(maxResolution);
      return this;
    }

    public Builder frameRate(@Nullable Integer frameRate) {
      this.frameRate = Input.fromNullable(frameRate);
      return this;
    }

    public Builder kbpsAudio(@Nullable Integer kbpsAudio) {
      this.kbpsAudio = Input.fromNullable(kbpsAudio);
      return this;
    }

    public Builder width(@Nullable Integer width) {
      this.width = Input.fromNullable(width);
      return this;
    }

    public Builder height(@Nullable Integer height) {
      this.height = Input.fromNullable(height);
      return this;
    }

    /**
     * No null checks are needed because no field is required; the absent defaults are passed
     * straight to the constructor.
     */
    public IngestSettingsInput build() {
      return new IngestSettingsInput(kbpsVideo, maxResolution, frameRate, kbpsAudio, width, height);
    }
  }
}
