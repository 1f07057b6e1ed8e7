/*
 * Describes the OnUpdateStream GraphQL subscription for the Apollo client API: the operation text,
 * one optional id variable, and the immutable types that hold each pushed result. Through the
 * Operation interface a caller gets the operation text, variables and name from the outer class,
 * then uses responseFieldMapper() to turn each payload into Data. Data.Mapper hands the
 * onUpdateStream object to OnUpdateStream.Mapper, which delegates ingestSettings, commentConfig
 * and each reactions element to their own mappers. In each result type, the static $responseFields
 * table shares its index positions with the mapper and the marshaller, so tables, constructors,
 * readers and writers must change together. Result objects cache their toString and hashCode on
 * first use.
 */
package com.amazonaws.amplify.generated.graphql;

import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseFieldMapper;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseReader;
import com.apollographql.apollo.api.ResponseWriter;
import com.apollographql.apollo.api.Subscription;
import com.apollographql.apollo.api.internal.UnmodifiableMapBuilder;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Data is given as both the raw and the wrapped result type parameter, which is why wrapData can
 * pass its argument through unchanged; Variables carries the single id input.
 */
public final class OnUpdateStreamSubscription implements Subscription<OnUpdateStreamSubscription.Data, OnUpdateStreamSubscription.Data, OnUpdateStreamSubscription.Variables> {
    /**
     * The selection set lists the same fields, in the same order, as the $responseFields tables of
     * OnUpdateStream, IngestSettings, CommentConfig and Reaction; a field added here is never read
     * unless it also gets an entry in the matching table and mapper. The $id variable is declared
     * without !, so it may be null.
     */
    public static final String OPERATION_DEFINITION = "subscription OnUpdateStream($id: String) {\n  onUpdateStream(id: $id) {\n    __typename\n    id\n    viewersCount\n    status\n    typeStatusActiveScope\n    accountTypeSubLocationActiveScope\n    subLocationId\n    type\n    isActive\n    recordStream\n    name\n    description\n    absoluteEnd\n    earilestStart\n    plannedEnd\n    plannedStart\n    posterImage\n    subTitle\n    title\n    updatedAt\n    streamUpdated\n    ingestSettings {\n      __typename\n      kbpsVideo\n      maxResolution\n      frameRate\n      kbpsAudio\n      width\n      height\n    }\n    createdAt\n    accountId\n    hlsUrl\n    ingestBaseUrl\n    ingestUrl\n    streamToken\n    commentConfig {\n      __typename\n      reactionsEnabled\n      commentsEnabled\n    }\n    reactions {\n      __typename\n      key\n      count\n      url\n    }\n    eventTypeId\n    programId\n    ruleId\n    ackId\n  }\n}";

    /**
     * queryDocument() returns this constant, which is the very same string object as
     * OPERATION_DEFINITION, so the two can never differ.
     */
    public static final String QUERY_DOCUMENT = OPERATION_DEFINITION;

    /**
     * One static anonymous instance is shared by every subscription object; its name equals the
     * name written after the subscription keyword in OPERATION_DEFINITION.
     */
    private static final OperationName OPERATION_NAME = new OperationName() {
        @Override
        public String name() {
            // Keep this in step with OPERATION_DEFINITION if the operation is ever renamed, since
            // name() and the text are maintained separately.
            return "OnUpdateStream";
        }
    };

    /**
     * Assigned once in the constructor and never replaced, so variables() returns the same object
     * on every call for the life of this subscription.
     */
    private final OnUpdateStreamSubscription.Variables variables;

    /**
     * Null is accepted: Variables still records the key id, mapped to null, and the marshaller
     * still writes it. Both this constructor and Builder.build end up here.
     */
    public OnUpdateStreamSubscription(@Nullable String id) {
        variables = new OnUpdateStreamSubscription.Variables(id);
    }

    @Override
    public String operationId() {
        // A fixed identifier for this operation, independent of the id variable, so every instance
        // returns the same string.
        return "1510c639e879ac14a5335f60bc90597ccc9e66da093d190d3b77518d40900797";
    }

    @Override
    public String queryDocument() {
        return QUERY_DOCUMENT;
    }

    @Override
    public OnUpdateStreamSubscription.Data wrapData(OnUpdateStreamSubscription.Data data) {
        // Identity mapping: the type the mapper produces and the type callers receive are both
        // Data, so no conversion is needed.
        return data;
    }

    @Override
    public OnUpdateStreamSubscription.Variables variables() {
        return variables;
    }

    @Override
    public ResponseFieldMapper<OnUpdateStreamSubscription.Data> responseFieldMapper() {
        // Each call builds a fresh Data.Mapper, which in turn creates its own nested
        // OnUpdateStream.Mapper; the mappers keep only final references to other mappers, so
        // reusing one instance would give the same results.
        return new OnUpdateStreamSubscription.Data.Mapper();
    }

    @Override
    public OperationName name() {
        return OPERATION_NAME;
    }

    /**
     * Alternative to the constructor; a builder whose id(...) is never called builds a
     * subscription with a null id.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Mutable holder for the one optional variable. It is not shared with the subscriptions it
     * builds: each build() copies the current id into a new object.
     */
    public static final class Builder {
        @Nullable
        private String id;

        /**
         * Package-private, so code outside this package obtains a Builder only through builder().
         */
        Builder() {
        }

        /**
         * Returns this so calls chain; a second call overwrites the first value, and null is
         * stored as given.
         */
        public Builder id(@Nullable String id) {
            this.id = id;
            return this;
        }

        /**
         * Reads id at the moment of the call, so later id(...) calls on the same builder affect
         * only later builds.
         */
        public OnUpdateStreamSubscription build() {
            return new OnUpdateStreamSubscription(id);
        }
    }

    /**
     * Holds the operation's input in two forms that agree: the id field for typed access and
     * valueMap for generic key lookup. Both are set once in the constructor and never change
     * afterwards.
     */
    public static final class Variables extends Operation.Variables {
        /**
         * Only the key id is ever put, so the map always has exactly one entry; transient keeps it
         * out of any Java serialization of this object.
         */
        private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

        @Nullable
        private final String id;

        /**
         * Package-private: instances come from the outer constructor. The key id is put even when
         * id is null, so callers see the key present with a null value rather than a missing key.
         */
        Variables(@Nullable String id) {
            this.id = id;
            this.valueMap.put("id", id);
        }

        @Nullable
        public String id() {
            return id;
        }

        @Override
        public Map<String, Object> valueMap() {
            // Each call wraps the live map in a read-only view; callers cannot add, replace or
            // remove entries through it.
            return Collections.unmodifiableMap(valueMap);
        }

        @Override
        public InputFieldMarshaller marshaller() {
            // Writes the same single value that valueMap holds, under the name id that matches the
            // $id variable declared in OPERATION_DEFINITION.
            return new InputFieldMarshaller() {
                @Override public void marshal(InputFieldWriter writer) throws IOException {
                    writer.writeString("id", id);
                }
            };
        }
    }

    /**
     * Root of each subscription payload: one possibly null onUpdateStream object. Its only data
     * field is final, which is what lets toString and hashCode be cached.
     */
    public static class Data implements Operation.Data {
        /**
         * The single entry describes the root field. The argument map binds the field argument id
         * to the operation variable named id (kind Variable) rather than to a literal value, and
         * the true flag marks the field optional, matching the null allowed in onUpdateStream.
         */
        static final ResponseField[] $responseFields = {
                ResponseField.forObject("onUpdateStream", "onUpdateStream", new UnmodifiableMapBuilder<String, Object>(1)
                        .put("id", new UnmodifiableMapBuilder<String, Object>(2)
                                .put("kind", "Variable")
                                .put("variableName", "id")
                                .build())
                        .build(), true, Collections.<ResponseField.Condition>emptyList())
        };

        /**
         * Null when the payload carries no onUpdateStream object; the constructor accepts that
         * without complaint.
         */
        @Nullable
        final OnUpdateStreamSubscription.OnUpdateStream onUpdateStream;

        /**
         * $toString, $hashCode and $hashCodeMemoized cache results computed on first use; volatile
         * makes a value written by one thread visible to others.
         */
        private volatile String $toString;

        private volatile int $hashCode;

        /**
         * Written only after $hashCode, so a thread that reads true here also sees the stored hash
         * through the volatile ordering.
         */
        private volatile boolean $hashCodeMemoized;

        /**
         * No null check: an empty payload is a valid Data.
         */
        public Data(@Nullable OnUpdateStreamSubscription.OnUpdateStream onUpdateStream) {
            this.onUpdateStream = onUpdateStream;
        }

        @Nullable
        public OnUpdateStreamSubscription.OnUpdateStream onUpdateStream() {
            return this.onUpdateStream;
        }

        /**
         * Each call returns a new marshaller. It writes the nested object through OnUpdateStream's
         * own marshaller, or null when absent, against the same $responseFields[0] entry the
         * mapper reads from.
         */
        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    writer.writeObject($responseFields[0], onUpdateStream != null ? onUpdateStream.marshaller() : null);
                }
            };
        }

        @Override
        public String toString() {
            // Built once and then reused. Two threads racing here may both build the string, but
            // both get the same text from the same final field. With a null payload the result is
            // Data{onUpdateStream=null}.
            if ($toString == null) {
                $toString = "Data{"
                        + "onUpdateStream=" + onUpdateStream
                        + "}";
            }
            return $toString;
        }

        @Override
        public boolean equals(Object o) {
            // The same instance is equal to itself without any field comparison.
            if (o == this) {
                return true;
            }
            // Anything that is not a Data, including null, falls through to false, because
            // instanceof is false for null.
            if (o instanceof OnUpdateStreamSubscription.Data) {
                OnUpdateStreamSubscription.Data that = (OnUpdateStreamSubscription.Data) o;
                // Two Data objects are equal when both payloads are null, or when the payloads are
                // equal by OnUpdateStream.equals.
                return (this.onUpdateStream == null) ? (that.onUpdateStream == null) : this.onUpdateStream.equals(that.onUpdateStream);
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Start at 1, multiply by 1000003, then XOR in the field's hash, using 0 for null.
            // Example: a null onUpdateStream gives 1 × 1000003 = 1000003, XOR 0, so the cached
            // hash is 1000003.
            if (!$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                h ^= (onUpdateStream == null) ? 0 : onUpdateStream.hashCode();
                $hashCode = h;
                // Set after $hashCode so the cached value is stored before any reader can treat it
                // as ready.
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        /**
         * Turns the root of a response into Data. The nested mapper is created once per
         * Data.Mapper and reused on every call to map.
         */
        public static final class Mapper implements ResponseFieldMapper<OnUpdateStreamSubscription.Data> {
            final OnUpdateStreamSubscription.OnUpdateStream.Mapper onUpdateStreamFieldMapper = new OnUpdateStreamSubscription.OnUpdateStream.Mapper();

            @Override
            public OnUpdateStreamSubscription.Data map(ResponseReader reader) {
                // The anonymous ObjectReader forwards the nested reader to
                // onUpdateStreamFieldMapper, so all of OnUpdateStream's field reading happens in
                // that mapper rather than here.
                final OnUpdateStreamSubscription.OnUpdateStream onUpdateStream = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<OnUpdateStreamSubscription.OnUpdateStream>() {
                    @Override
                    public OnUpdateStreamSubscription.OnUpdateStream read(ResponseReader reader) {
                        return onUpdateStreamFieldMapper.map(reader);
                    }
                });
                // Data is built even when onUpdateStream came back null.
                return new OnUpdateStreamSubscription.Data(onUpdateStream);
            }
        }
    }

    /**
     * The stream record carried by each update: 34 fields, of which only __typename and id are
     * required. Index i of $responseFields describes the field read at position i in Mapper.map
     * and written at position i in marshaller().
     */
    public static class OnUpdateStream {
        /**
         * The boolean argument marks optionality: it is false only for __typename and id, matching
         * the checkNotNull calls in the constructor, and true for the other 32. No field takes
         * arguments (null) or conditions (empty list). ingestSettings and commentConfig are
         * objects and reactions is a list, each read through a nested mapper.
         */
        static final ResponseField[] $responseFields = {
                ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forString("id", "id", null, false, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forInt("viewersCount", "viewersCount", null, true, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forString("status", "status", null, true, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forString("typeStatusActiveScope", "typeStatusActiveScope", null, true, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forString("accountTypeSubLocationActiveScope", "accountTypeSubLocationActiveScope", null, true, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forString("subLocationId", "subLocationId", null, true, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forString("type", "type", null, true, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forBoolean("isActive", "isActive", null, true, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forBoolean("recordStream", "recordStream", null, true, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forString("name", "name", null, true, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forString("description", "description", null, true, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forString("absoluteEnd", "absoluteEnd", null, true, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forString("earilestStart", "earilestStart", null, true, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forString("plannedEnd", "plannedEnd", null, true, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forString("plannedStart", "plannedStart", null, true, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forString("posterImage", "posterImage", null, true, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forString("subTitle", "subTitle", null, true, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forString("title", "title", null, true, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forString("updatedAt", "updatedAt", null, true, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forString("streamUpdated", "streamUpdated", null, true, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forObject("ingestSettings", "ingestSettings", null, true, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forString("createdAt", "createdAt", null, true, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forString("accountId", "accountId", null, true, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forString("hlsUrl", "hlsUrl", null, true, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forString("ingestBaseUrl", "ingestBaseUrl", null, true, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forString("ingestUrl", "ingestUrl", null, true, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forString("streamToken", "streamToken", null, true, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forObject("commentConfig", "commentConfig", null, true, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forList("reactions", "reactions", null, true, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forString("eventTypeId", "eventTypeId", null, true, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forString("programId", "programId", null, true, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forString("ruleId", "ruleId", null, true, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forString("ackId", "ackId", null, true, Collections.<ResponseField.Condition>emptyList())
        };

        @Nonnull
        final String __typename;

        @Nonnull
        final String id;

        /**
         * Boxed types are used throughout, so an absent value stays null instead of turning into 0
         * or false.
         */
        @Nullable
        final Integer viewersCount;

        @Nullable
        final String status;

        @Nullable
        final String typeStatusActiveScope;

        @Nullable
        final String accountTypeSubLocationActiveScope;

        @Nullable
        final String subLocationId;

        @Nullable
        final String type;

        @Nullable
        final Boolean isActive;

        @Nullable
        final Boolean recordStream;

        @Nullable
        final String name;

        @Nullable
        final String description;

        @Nullable
        final String absoluteEnd;

        @Nullable
        final String earilestStart;

        @Nullable
        final String plannedEnd;

        @Nullable
        final String plannedStart;

        @Nullable
        final String posterImage;

        @Nullable
        final String subTitle;

        @Nullable
        final String title;

        @Nullable
        final String updatedAt;

        @Nullable
        final String streamUpdated;

        /**
         * Built by IngestSettings.Mapper from the nested ingestSettings object; null when the
         * payload has none.
         */
        @Nullable
        final IngestSettings ingestSettings;

        @Nullable
        final String createdAt;

        @Nullable
        final String accountId;

        @Nullable
        final String hlsUrl;

        @Nullable
        final String ingestBaseUrl;

        @Nullable
        final String ingestUrl;

        @Nullable
        final String streamToken;

        /**
         * Built by CommentConfig.Mapper from the nested commentConfig object; null when absent.
         */
        @Nullable
        final CommentConfig commentConfig;

        /**
         * Each element is built by Reaction.Mapper; the constructor stores the list object as
         * given, without copying it.
         */
        @Nullable
        final List<Reaction> reactions;

        @Nullable
        final String eventTypeId;

        @Nullable
        final String programId;

        @Nullable
        final String ruleId;

        @Nullable
        final String ackId;

        /**
         * Same first-use caching scheme as in Data, covering all 34 fields.
         */
        private volatile String $toString;

        private volatile int $hashCode;

        private volatile boolean $hashCodeMemoized;

        /**
         * Parameters follow the $responseFields order, and Mapper.map passes its locals
         * positionally. Many neighbours share the type String, so swapping two of them would still
         * compile and would silently store values in the wrong fields.
         */
        public OnUpdateStream(@Nonnull String __typename, @Nonnull String id,
                @Nullable Integer viewersCount, @Nullable String status,
                @Nullable String typeStatusActiveScope,
                @Nullable String accountTypeSubLocationActiveScope, @Nullable String subLocationId,
                @Nullable String type, @Nullable Boolean isActive, @Nullable Boolean recordStream,
                @Nullable String name, @Nullable String description, @Nullable String absoluteEnd,
                @Nullable String earilestStart, @Nullable String plannedEnd,
                @Nullable String plannedStart, @Nullable String posterImage,
                @Nullable String subTitle, @Nullable String title, @Nullable String updatedAt,
                @Nullable String streamUpdated, @Nullable IngestSettings ingestSettings,
                @Nullable String createdAt, @Nullable String accountId, @Nullable String hlsUrl,
                @Nullable String ingestBaseUrl, @Nullable String ingestUrl,
                @Nullable String streamToken, @Nullable CommentConfig commentConfig,
                @Nullable List<Reaction> reactions, @Nullable String eventTypeId,
                @Nullable String programId, @Nullable String ruleId, @Nullable String ackId) {
            // Utils.checkNotNull throws a NullPointerException with the given message when the
            // value is null, so a payload missing __typename or id fails here rather than yielding
            // a half-filled object.
            this.__typename = Utils.checkNotNull(__typename, "__typename == null");
            this.id = Utils.checkNotNull(id, "id == null");
            // The remaining 32 fields are stored as given, with no validation; null is accepted
            // for each.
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
            this.createdAt = createdAt;
            this.accountId = accountId;
            this.hlsUrl = hlsUrl;
            this.ingestBaseUrl = ingestBaseUrl;
            this.ingestUrl = ingestUrl;
            this.streamToken = streamToken;
            this.commentConfig = commentConfig;
            this.reactions = reactions;
            this.eventTypeId = eventTypeId;
            this.programId = programId;
            this.ruleId = ruleId;
            this.ackId = ackId;
        }

        @Nonnull
        public String __typename() {
            return this.__typename;
        }

        @Nonnull
        public String id() {
            return this.id;
        }

        @Nullable
        public Integer viewersCount() {
            return this.viewersCount;
        }

        @Nullable
        public String status() {
            return this.status;
        }

        @Nullable
        public String typeStatusActiveScope() {
            return this.typeStatusActiveScope;
        }

        @Nullable
        public String accountTypeSubLocationActiveScope() {
            return this.accountTypeSubLocationActiveScope;
        }

        @Nullable
        public String subLocationId() {
            return this.subLocationId;
        }

        @Nullable
        public String type() {
            return this.type;
        }

        @Nullable
        public Boolean isActive() {
            return this.isActive;
        }

        @Nullable
        public Boolean recordStream() {
            return this.recordStream;
        }

        @Nullable
        public String name() {
            return this.name;
        }

        @Nullable
        public String description() {
            return this.description;
        }

        @Nullable
        public String absoluteEnd() {
            return this.absoluteEnd;
        }

        @Nullable
        public String earilestStart() {
            return this.earilestStart;
        }

        @Nullable
        public String plannedEnd() {
            return this.plannedEnd;
        }

        @Nullable
        public String plannedStart() {
            return this.plannedStart;
        }

        @Nullable
        public String posterImage() {
            return this.posterImage;
        }

        @Nullable
        public String subTitle() {
            return this.subTitle;
        }

        @Nullable
        public String title() {
            return this.title;
        }

        @Nullable
        public String updatedAt() {
            return this.updatedAt;
        }

        @Nullable
        public String streamUpdated() {
            return this.streamUpdated;
        }

        @Nullable
        public IngestSettings ingestSettings() {
            return this.ingestSettings;
        }

        @Nullable
        public String createdAt() {
            return this.createdAt;
        }

        @Nullable
        public String accountId() {
            return this.accountId;
        }

        @Nullable
        public String hlsUrl() {
            return this.hlsUrl;
        }

        @Nullable
        public String ingestBaseUrl() {
            return this.ingestBaseUrl;
        }

        @Nullable
        public String ingestUrl() {
            return this.ingestUrl;
        }

        @Nullable
        public String streamToken() {
            return this.streamToken;
        }

        @Nullable
        public CommentConfig commentConfig() {
            return this.commentConfig;
        }

        /**
         * Returns the stored list itself, not a copy or a read-only view.
         */
        @Nullable
        public List<Reaction> reactions() {
            return this.reactions;
        }

        @Nullable
        public String eventTypeId() {
            return this.eventTypeId;
        }

        @Nullable
        public String programId() {
            return this.programId;
        }

        @Nullable
        public String ruleId() {
            return this.ruleId;
        }

        @Nullable
        public String ackId() {
            return this.ackId;
        }

        /**
         * Writes all 34 fields in $responseFields order, each with the writer method that matches
         * its table entry: writeString, writeInt and writeBoolean for scalars, writeObject for the
         * two nested objects and writeList for reactions.
         */
        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    writer.writeString($responseFields[0], __typename);
                    writer.writeString($responseFields[1], id);
                    writer.writeInt($responseFields[2], viewersCount);
                    writer.writeString($responseFields[3], status);
                    writer.writeString($responseFields[4], typeStatusActiveScope);
                    writer.writeString($responseFields[5], accountTypeSubLocationActiveScope);
                    writer.writeString($responseFields[6], subLocationId);
                    writer.writeString($responseFields[7], type);
                    writer.writeBoolean($responseFields[8], isActive);
                    writer.writeBoolean($responseFields[9], recordStream);
                    writer.writeString($responseFields[10], name);
                    writer.writeString($responseFields[11], description);
                    writer.writeString($responseFields[12], absoluteEnd);
                    writer.writeString($responseFields[13], earilestStart);
                    writer.writeString($responseFields[14], plannedEnd);
                    writer.writeString($responseFields[15], plannedStart);
                    writer.writeString($responseFields[16], posterImage);
                    writer.writeString($responseFields[17], subTitle);
                    writer.writeString($responseFields[18], title);
                    writer.writeString($responseFields[19], updatedAt);
                    writer.writeString($responseFields[20], streamUpdated);
                    // Nested objects are written through their own marshaller; when the field is
                    // null, null is passed in place of a marshaller.
                    writer.writeObject($responseFields[21], ingestSettings != null ? ingestSettings.marshaller() : null);
                    writer.writeString($responseFields[22], createdAt);
                    writer.writeString($responseFields[23], accountId);
                    writer.writeString($responseFields[24], hlsUrl);
                    writer.writeString($responseFields[25], ingestBaseUrl);
                    writer.writeString($responseFields[26], ingestUrl);
                    writer.writeString($responseFields[27], streamToken);
                    writer.writeObject($responseFields[28], commentConfig != null ? commentConfig.marshaller() : null);
                    // The ListWriter callback handles one element per call. Each value is cast to
                    // Reaction and written with Reaction's own marshaller, so the list may hold
                    // only Reaction objects.
                    writer.writeList($responseFields[29], reactions, new ResponseWriter.ListWriter() {
                        @Override
                        public void write(Object value, ResponseWriter.ListItemWriter listItemWriter) {
                            listItemWriter.writeObject(((Reaction) value).marshaller());
                        }
                    });
                    writer.writeString($responseFields[30], eventTypeId);
                    writer.writeString($responseFields[31], programId);
                    writer.writeString($responseFields[32], ruleId);
                    writer.writeString($responseFields[33], ackId);
                }
            };
        }

        @Override
        public String toString() {
            // Built once from all 34 fields in declaration order. Nested objects contribute their
            // own cached toString, and the reactions list prints its elements through
            // Reaction.toString.
            if ($toString == null) {
                $toString = "OnUpdateStream{"
                        + "__typename=" + __typename + ", "
                        + "id=" + id + ", "
                        + "viewersCount=" + viewersCount + ", "
                        + "status=" + status + ", "
                        + "typeStatusActiveScope=" + typeStatusActiveScope + ", "
                        + "accountTypeSubLocationActiveScope=" + accountTypeSubLocationActiveScope + ", "
                        + "subLocationId=" + subLocationId + ", "
                        + "type=" + type + ", "
                        + "isActive=" + isActive + ", "
                        + "recordStream=" + recordStream + ", "
                        + "name=" + name + ", "
                        + "description=" + description + ", "
                        + "absoluteEnd=" + absoluteEnd + ", "
                        + "earilestStart=" + earilestStart + ", "
                        + "plannedEnd=" + plannedEnd + ", "
                        + "plannedStart=" + plannedStart + ", "
                        + "posterImage=" + posterImage + ", "
                        + "subTitle=" + subTitle + ", "
                        + "title=" + title + ", "
                        + "updatedAt=" + updatedAt + ", "
                        + "streamUpdated=" + streamUpdated + ", "
                        + "ingestSettings=" + ingestSettings + ", "
                        + "createdAt=" + createdAt + ", "
                        + "accountId=" + accountId + ", "
                        + "hlsUrl=" + hlsUrl + ", "
                        + "ingestBaseUrl=" + ingestBaseUrl + ", "
                        + "ingestUrl=" + ingestUrl + ", "
                        + "streamToken=" + streamToken + ", "
                        + "commentConfig=" + commentConfig + ", "
                        + "reactions=" + reactions + ", "
                        + "eventTypeId=" + eventTypeId + ", "
                        + "programId=" + programId + ", "
                        + "ruleId=" + ruleId + ", "
                        + "ackId=" + ackId
                        + "}";
            }
            return $toString;
        }

        @Override
        public boolean equals(Object o) {
            // The same instance is equal to itself without comparing 34 fields.
            if (o == this) {
                return true;
            }
            // A non-OnUpdateStream argument, or null, ends in false.
            if (o instanceof OnUpdateStreamSubscription.OnUpdateStream) {
                OnUpdateStreamSubscription.OnUpdateStream that = (OnUpdateStreamSubscription.OnUpdateStream) o;
                // __typename and id are compared directly because the constructor guarantees both
                // are non-null. Every other field uses the null-safe pattern, where two nulls are
                // equal and a null never equals a non-null. reactions is compared with
                // List.equals, so element order matters.
                return this.__typename.equals(that.__typename)
                        && this.id.equals(that.id)
                        && (this.viewersCount == null ? that.viewersCount == null : this.viewersCount.equals(that.viewersCount))
                        && (this.status == null ? that.status == null : this.status.equals(that.status))
                        && (this.typeStatusActiveScope == null ? that.typeStatusActiveScope == null : this.typeStatusActiveScope.equals(that.typeStatusActiveScope))
                        && (this.accountTypeSubLocationActiveScope == null ? that.accountTypeSubLocationActiveScope == null : this.accountTypeSubLocationActiveScope.equals(that.accountTypeSubLocationActiveScope))
                        && (this.subLocationId == null ? that.subLocationId == null : this.subLocationId.equals(that.subLocationId))
                        && (this.type == null ? that.type == null : this.type.equals(that.type))
                        && (this.isActive == null ? that.isActive == null : this.isActive.equals(that.isActive))
                        && (this.recordStream == null ? that.recordStream == null : this.recordStream.equals(that.recordStream))
                        && (this.name == null ? that.name == null : this.name.equals(that.name))
                        && (this.description == null ? that.description == null : this.description.equals(that.description))
                        && (this.absoluteEnd == null ? that.absoluteEnd == null : this.absoluteEnd.equals(that.absoluteEnd))
                        && (this.earilestStart == null ? that.earilestStart == null : this.earilestStart.equals(that.earilestStart))
                        && (this.plannedEnd == null ? that.plannedEnd == null : this.plannedEnd.equals(that.plannedEnd))
                        && (this.plannedStart == null ? that.plannedStart == null : this.plannedStart.equals(that.plannedStart))
                        && (this.posterImage == null ? that.posterImage == null : this.posterImage.equals(that.posterImage))
                        && (this.subTitle == null ? that.subTitle == null : this.subTitle.equals(that.subTitle))
                        && (this.title == null ? that.title == null : this.title.equals(that.title))
                        && (this.updatedAt == null ? that.updatedAt == null : this.updatedAt.equals(that.updatedAt))
                        && (this.streamUpdated == null ? that.streamUpdated == null : this.streamUpdated.equals(that.streamUpdated))
                        && (this.ingestSettings == null ? that.ingestSettings == null : this.ingestSettings.equals(that.ingestSettings))
                        && (this.createdAt == null ? that.createdAt == null : this.createdAt.equals(that.createdAt))
                        && (this.accountId == null ? that.accountId == null : this.accountId.equals(that.accountId))
                        && (this.hlsUrl == null ? that.hlsUrl == null : this.hlsUrl.equals(that.hlsUrl))
                        && (this.ingestBaseUrl == null ? that.ingestBaseUrl == null : this.ingestBaseUrl.equals(that.ingestBaseUrl))
                        && (this.ingestUrl == null ? that.ingestUrl == null : this.ingestUrl.equals(that.ingestUrl))
                        && (this.streamToken == null ? that.streamToken == null : this.streamToken.equals(that.streamToken))
                        && (this.commentConfig == null ? that.commentConfig == null : this.commentConfig.equals(that.commentConfig))
                        && (this.reactions == null ? that.reactions == null : this.reactions.equals(that.reactions))
                        && (this.eventTypeId == null ? that.eventTypeId == null : this.eventTypeId.equals(that.eventTypeId))
                        && (this.programId == null ? that.programId == null : this.programId.equals(that.programId))
                        && (this.ruleId == null ? that.ruleId == null : this.ruleId.equals(that.ruleId))
                        && (this.ackId == null ? that.ackId == null : this.ackId.equals(that.ackId));
            }
            return false;
        }

        @Override
        public int hashCode() {
            // The same multiply-then-XOR scheme as in Data, run over the same 34 fields that
            // equals checks, so equal objects always hash equally. Int arithmetic wraps on
            // overflow, which only scrambles the bits. The first step gives h = 1 × 1000003 =
            // 1000003, then __typename's hash is XORed in.
            if (!$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                h ^= this.__typename.hashCode();
                h *= 1000003;
                h ^= this.id.hashCode();
                h *= 1000003;
                h ^= (viewersCount == null) ? 0 : viewersCount.hashCode();
                h *= 1000003;
                h ^= (status == null) ? 0 : status.hashCode();
                h *= 1000003;
                h ^= (typeStatusActiveScope == null) ? 0 : typeStatusActiveScope.hashCode();
                h *= 1000003;
                h ^= (accountTypeSubLocationActiveScope == null) ? 0 : accountTypeSubLocationActiveScope.hashCode();
                h *= 1000003;
                h ^= (subLocationId == null) ? 0 : subLocationId.hashCode();
                h *= 1000003;
                h ^= (type == null) ? 0 : type.hashCode();
                h *= 1000003;
                h ^= (isActive == null) ? 0 : isActive.hashCode();
                h *= 1000003;
                h ^= (recordStream == null) ? 0 : recordStream.hashCode();
                h *= 1000003;
                h ^= (name == null) ? 0 : name.hashCode();
                h *= 1000003;
                h ^= (description == null) ? 0 : description.hashCode();
                h *= 1000003;
                h ^= (absoluteEnd == null) ? 0 : absoluteEnd.hashCode();
                h *= 1000003;
                h ^= (earilestStart == null) ? 0 : earilestStart.hashCode();
                h *= 1000003;
                h ^= (plannedEnd == null) ? 0 : plannedEnd.hashCode();
                h *= 1000003;
                h ^= (plannedStart == null) ? 0 : plannedStart.hashCode();
                h *= 1000003;
                h ^= (posterImage == null) ? 0 : posterImage.hashCode();
                h *= 1000003;
                h ^= (subTitle == null) ? 0 : subTitle.hashCode();
                h *= 1000003;
                h ^= (title == null) ? 0 : title.hashCode();
                h *= 1000003;
                h ^= (updatedAt == null) ? 0 : updatedAt.hashCode();
                h *= 1000003;
                h ^= (streamUpdated == null) ? 0 : streamUpdated.hashCode();
                h *= 1000003;
                h ^= (ingestSettings == null) ? 0 : ingestSettings.hashCode();
                h *= 1000003;
                h ^= (createdAt == null) ? 0 : createdAt.hashCode();
                h *= 1000003;
                h ^= (accountId == null) ? 0 : accountId.hashCode();
                h *= 1000003;
                h ^= (hlsUrl == null) ? 0 : hlsUrl.hashCode();
                h *= 1000003;
                h ^= (ingestBaseUrl == null) ? 0 : ingestBaseUrl.hashCode();
                h *= 1000003;
                h ^= (ingestUrl == null) ? 0 : ingestUrl.hashCode();
                h *= 1000003;
                h ^= (streamToken == null) ? 0 : streamToken.hashCode();
                h *= 1000003;
                h ^= (commentConfig == null) ? 0 : commentConfig.hashCode();
                h *= 1000003;
                h ^= (reactions == null) ? 0 : reactions.hashCode();
                h *= 1000003;
                h ^= (eventTypeId == null) ? 0 : eventTypeId.hashCode();
                h *= 1000003;
                h ^= (programId == null) ? 0 : programId.hashCode();
                h *= 1000003;
                h ^= (ruleId == null) ? 0 : ruleId.hashCode();
                h *= 1000003;
                h ^= (ackId == null) ? 0 : ackId.hashCode();
                $hashCode = h;
                // Set after $hashCode so the cached value is stored before any reader can treat it
                // as ready.
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        /**
         * Holds one instance of each nested mapper. These are reused across every call to map and
         * across all reactions elements.
         */
        public static final class Mapper implements ResponseFieldMapper<OnUpdateStreamSubscription.OnUpdateStream> {
            final OnUpdateStreamSubscription.IngestSettings.Mapper ingestSettingsFieldMapper = new OnUpdateStreamSubscription.IngestSettings.Mapper();

            final OnUpdateStreamSubscription.CommentConfig.Mapper commentConfigFieldMapper = new OnUpdateStreamSubscription.CommentConfig.Mapper();

            final OnUpdateStreamSubscription.Reaction.Mapper reactionFieldMapper = new OnUpdateStreamSubscription.Reaction.Mapper();

            @Override
            public OnUpdateStreamSubscription.OnUpdateStream map(ResponseReader reader) {
                // Fields are read in table order. A null __typename or id read here reaches the
                // constructor and fails its checkNotNull.
                final String __typename = reader.readString($responseFields[0]);
                final String id = reader.readString($responseFields[1]);
                final Integer viewersCount = reader.readInt($responseFields[2]);
                final String status = reader.readString($responseFields[3]);
                final String typeStatusActiveScope = reader.readString($responseFields[4]);
                final String accountTypeSubLocationActiveScope = reader.readString($responseFields[5]);
                final String subLocationId = reader.readString($responseFields[6]);
                final String type = reader.readString($responseFields[7]);
                final Boolean isActive = reader.readBoolean($responseFields[8]);
                final Boolean recordStream = reader.readBoolean($responseFields[9]);
                final String name = reader.readString($responseFields[10]);
                final String description = reader.readString($responseFields[11]);
                final String absoluteEnd = reader.readString($responseFields[12]);
                final String earilestStart = reader.readString($responseFields[13]);
                final String plannedEnd = reader.readString($responseFields[14]);
                final String plannedStart = reader.readString($responseFields[15]);
                final String posterImage = reader.readString($responseFields[16]);
                final String subTitle = reader.readString($responseFields[17]);
                final String title = reader.readString($responseFields[18]);
                final String updatedAt = reader.readString($responseFields[19]);
                final String streamUpdated = reader.readString($responseFields[20]);
                // The ObjectReader delegates to ingestSettingsFieldMapper with the reader it
                // receives for the nested ingestSettings object.
                final IngestSettings ingestSettings = reader.readObject($responseFields[21], new ResponseReader.ObjectReader<IngestSettings>() {
                    @Override
                    public IngestSettings read(ResponseReader reader) {
                        return ingestSettingsFieldMapper.map(reader);
                    }
                });
                final String createdAt = reader.readString($responseFields[22]);
                final String accountId = reader.readString($responseFields[23]);
                final String hlsUrl = reader.readString($responseFields[24]);
                final String ingestBaseUrl = reader.readString($responseFields[25]);
                final String ingestUrl = reader.readString($responseFields[26]);
                final String streamToken = reader.readString($responseFields[27]);
                // The same delegation pattern, with commentConfigFieldMapper for the commentConfig
                // object.
                final CommentConfig commentConfig = reader.readObject($responseFields[28], new ResponseReader.ObjectReader<CommentConfig>() {
                    @Override
                    public CommentConfig read(ResponseReader reader) {
                        return commentConfigFieldMapper.map(reader);
                    }
                });
                // readList calls the ListReader once per element. Each element is read as an
                // object and mapped by reactionFieldMapper, which is shared by all elements.
                final List<Reaction> reactions = reader.readList($responseFields[29], new ResponseReader.ListReader<Reaction>() {
                    @Override
                    public Reaction read(ResponseReader.ListItemReader listItemReader) {
                        return listItemReader.readObject(new ResponseReader.ObjectReader<Reaction>() {
                            @Override
                            public Reaction read(ResponseReader reader) {
                                return reactionFieldMapper.map(reader);
                            }
                        });
                    }
                });
                final String eventTypeId = reader.readString($responseFields[30]);
                final String programId = reader.readString($responseFields[31]);
                final String ruleId = reader.readString($responseFields[32]);
                final String ackId = reader.readString($responseFields[33]);
                // Arguments go in positionally, in the same order as the constructor's parameters
                // and the $responseFields table.
                return new OnUpdateStreamSubscription.OnUpdateStream(__typename, id, viewersCount, status, typeStatusActiveScope, accountTypeSubLocationActiveScope, subLocationId, type, isActive, recordStream, name, description, absoluteEnd, earilestStart, plannedEnd, plannedStart, posterImage, subTitle, title, updatedAt, streamUpdated, ingestSettings, createdAt, accountId, hlsUrl, ingestBaseUrl, ingestUrl, streamToken, commentConfig, reactions, eventTypeId, programId, ruleId, ackId);
            }
        }
    }

    /**
     * Seven fields: a required __typename and six optional integers. The table order matches the
     * ingestSettings selection in OPERATION_DEFINITION.
     */
    public static class IngestSettings {
        /**
         * Only __typename is non-optional; the six integer entries use forInt, so the mapper reads
         * them with readInt and each may be null.
         */
        static final ResponseField[] $responseFields = {
                ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forInt("kbpsVideo", "kbpsVideo", null, true, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forInt("maxResolution", "maxResolution", null, true, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forInt("frameRate", "frameRate", null, true, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forInt("kbpsAudio", "kbpsAudio", null, true, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forInt("width", "width", null, true, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forInt("height", "height", null, true, Collections.<ResponseField.Condition>emptyList())
        };

        @Nonnull
        final String __typename;

        @Nullable
        final Integer kbpsVideo;

        @Nullable
        final Integer maxResolution;

        @Nullable
        final Integer frameRate;

        @Nullable
        final Integer kbpsAudio;

        @Nullable
        final Integer width;

        @Nullable
        final Integer height;

        /**
         * Same first-use caching of toString and hashCode as the other result types.
         */
        private volatile String $toString;

        private volatile int $hashCode;

        private volatile boolean $hashCodeMemoized;

        /**
         * Only __typename is checked for null. The integers are stored as given, with no range
         * checks, so zero or negative values pass through.
         */
        public IngestSettings(@Nonnull String __typename, @Nullable Integer kbpsVideo,
                @Nullable Integer maxResolution, @Nullable Integer frameRate,
                @Nullable Integer kbpsAudio, @Nullable Integer width, @Nullable Integer height) {
            this.__typename = Utils.checkNotNull(__typename, "__typename == null");
            this.kbpsVideo = kbpsVideo;
            this.maxResolution = maxResolution;
            this.frameRate = frameRate;
            this.kbpsAudio = kbpsAudio;
            this.width = width;
            this.height = height;
        }

        @Nonnull
        public String __typename() {
            return this.__typename;
        }

        @Nullable
        public Integer kbpsVideo() {
            return this.kbpsVideo;
        }

        @Nullable
        public Integer maxResolution() {
            return this.maxResolution;
        }

        @Nullable
        public Integer frameRate() {
            return this.frameRate;
        }

        @Nullable
        public Integer kbpsAudio() {
            return this.kbpsAudio;
        }

        @Nullable
        public Integer width() {
            return this.width;
        }

        @Nullable
        public Integer height() {
            return this.height;
        }

        /**
         * Writes the seven fields in table order; OnUpdateStream's marshaller calls this for its
         * index 21.
         */
        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    writer.writeString($responseFields[0], __typename);
                    writer.writeInt($responseFields[1], kbpsVideo);
                    writer.writeInt($responseFields[2], maxResolution);
                    writer.writeInt($responseFields[3], frameRate);
                    writer.writeInt($responseFields[4], kbpsAudio);
                    writer.writeInt($responseFields[5], width);
                    writer.writeInt($responseFields[6], height);
                }
            };
        }

        @Override
        public String toString() {
            // Built once; null integers print as null, for example kbpsVideo=null.
            if ($toString == null) {
                $toString = "IngestSettings{"
                        + "__typename=" + __typename + ", "
                        + "kbpsVideo=" + kbpsVideo + ", "
                        + "maxResolution=" + maxResolution + ", "
                        + "frameRate=" + frameRate + ", "
                        + "kbpsAudio=" + kbpsAudio + ", "
                        + "width=" + width + ", "
                        + "height=" + height
                        + "}";
            }
            return $toString;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof OnUpdateStreamSubscription.IngestSettings) {
                OnUpdateStreamSubscription.IngestSettings that = (OnUpdateStreamSubscription.IngestSettings) o;
                // __typename is compared directly; the six integers use null-safe equality via
                // Integer.equals, which compares values.
                return this.__typename.equals(that.__typename)
                        && (this.kbpsVideo == null ? that.kbpsVideo == null : this.kbpsVideo.equals(that.kbpsVideo))
                        && (this.maxResolution == null ? that.maxResolution == null : this.maxResolution.equals(that.maxResolution))
                        && (this.frameRate == null ? that.frameRate == null : this.frameRate.equals(that.frameRate))
                        && (this.kbpsAudio == null ? that.kbpsAudio == null : this.kbpsAudio.equals(that.kbpsAudio))
                        && (this.width == null ? that.width == null : this.width.equals(that.width))
                        && (this.height == null ? that.height == null : this.height.equals(that.height));
            }
            return false;
        }

        @Override
        public int hashCode() {
            // An Integer's hash is its int value, so kbpsVideo 2500 XORs in exactly 2500 after h
            // has been multiplied by 1000003. A null contributes 0.
            if (!$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                h ^= this.__typename.hashCode();
                h *= 1000003;
                h ^= (kbpsVideo == null) ? 0 : kbpsVideo.hashCode();
                h *= 1000003;
                h ^= (maxResolution == null) ? 0 : maxResolution.hashCode();
                h *= 1000003;
                h ^= (frameRate == null) ? 0 : frameRate.hashCode();
                h *= 1000003;
                h ^= (kbpsAudio == null) ? 0 : kbpsAudio.hashCode();
                h *= 1000003;
                h ^= (width == null) ? 0 : width.hashCode();
                h *= 1000003;
                h ^= (height == null) ? 0 : height.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        /**
         * Reads the seven fields and builds the object, keeping no state of its own;
         * OnUpdateStream.Mapper calls it for the ingestSettings field.
         */
        public static final class Mapper implements ResponseFieldMapper<OnUpdateStreamSubscription.IngestSettings> {
            @Override
            public OnUpdateStreamSubscription.IngestSettings map(ResponseReader reader) {
                final String __typename = reader.readString($responseFields[0]);
                final Integer kbpsVideo = reader.readInt($responseFields[1]);
                final Integer maxResolution = reader.readInt($responseFields[2]);
                final Integer frameRate = reader.readInt($responseFields[3]);
                final Integer kbpsAudio = reader.readInt($responseFields[4]);
                final Integer width = reader.readInt($responseFields[5]);
                final Integer height = reader.readInt($responseFields[6]);
                return new OnUpdateStreamSubscription.IngestSettings(__typename, kbpsVideo, maxResolution, frameRate, kbpsAudio, width, height);
            }
        }
    }

    /**
     * Two optional flags plus the required __typename; nested under OnUpdateStream at table index
     * 28.
     */
    public static class CommentConfig {
        /**
         * The booleans are optional (true), so reactionsEnabled and commentsEnabled may each be
         * null independently.
         */
        static final ResponseField[] $responseFields = {
                ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forBoolean("reactionsEnabled", "reactionsEnabled", null, true, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forBoolean("commentsEnabled", "commentsEnabled", null, true, Collections.<ResponseField.Condition>emptyList())
        };

        @Nonnull
        final String __typename;

        @Nullable
        final Boolean reactionsEnabled;

        @Nullable
        final Boolean commentsEnabled;

        private volatile String $toString;

        private volatile int $hashCode;

        private volatile boolean $hashCodeMemoized;

        /**
         * Only __typename is checked; the flags are stored as given, and a null flag stays null
         * rather than becoming false.
         */
        public CommentConfig(@Nonnull String __typename, @Nullable Boolean reactionsEnabled,
                @Nullable Boolean commentsEnabled) {
            this.__typename = Utils.checkNotNull(__typename, "__typename == null");
            this.reactionsEnabled = reactionsEnabled;
            this.commentsEnabled = commentsEnabled;
        }

        @Nonnull
        public String __typename() {
            return this.__typename;
        }

        @Nullable
        public Boolean reactionsEnabled() {
            return this.reactionsEnabled;
        }

        @Nullable
        public Boolean commentsEnabled() {
            return this.commentsEnabled;
        }

        /**
         * Writes the three fields in table order; OnUpdateStream's marshaller calls this for index
         * 28.
         */
        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    writer.writeString($responseFields[0], __typename);
                    writer.writeBoolean($responseFields[1], reactionsEnabled);
                    writer.writeBoolean($responseFields[2], commentsEnabled);
                }
            };
        }

        @Override
        public String toString() {
            if ($toString == null) {
                // Built once. A null flag prints as null, so for example a null reactionsEnabled
                // shows reactionsEnabled=null.
                $toString = "CommentConfig{"
                        + "__typename=" + __typename + ", "
                        + "reactionsEnabled=" + reactionsEnabled + ", "
                        + "commentsEnabled=" + commentsEnabled
                        + "}";
            }
            return $toString;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof OnUpdateStreamSubscription.CommentConfig) {
                OnUpdateStreamSubscription.CommentConfig that = (OnUpdateStreamSubscription.CommentConfig) o;
                // Null-safe equality keeps null distinct from false: a null flag equals only
                // another null.
                return this.__typename.equals(that.__typename)
                        && (this.reactionsEnabled == null ? that.reactionsEnabled == null : this.reactionsEnabled.equals(that.reactionsEnabled))
                        && (this.commentsEnabled == null ? that.commentsEnabled == null : this.commentsEnabled.equals(that.commentsEnabled));
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Boolean hashes are the fixed values 1231 for true and 1237 for false, and null
            // contributes 0, so the flags keep null, true and false distinct in the hash.
            if (!$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                h ^= this.__typename.hashCode();
                h *= 1000003;
                h ^= (reactionsEnabled == null) ? 0 : reactionsEnabled.hashCode();
                h *= 1000003;
                h ^= (commentsEnabled == null) ? 0 : commentsEnabled.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        /**
         * Reads the three fields in table order and builds the object; it keeps no state between
         * calls.
         */
        public static final class Mapper implements ResponseFieldMapper<OnUpdateStreamSubscription.CommentConfig> {
            @Override
            public OnUpdateStreamSubscription.CommentConfig map(ResponseReader reader) {
                final String __typename = reader.readString($responseFields[0]);
                final Boolean reactionsEnabled = reader.readBoolean($responseFields[1]);
                final Boolean commentsEnabled = reader.readBoolean($responseFields[2]);
                return new OnUpdateStreamSubscription.CommentConfig(__typename, reactionsEnabled, commentsEnabled);
            }
        }
    }

    /**
     * One element of the reactions list: a required __typename plus optional key, count and url.
     */
    public static class Reaction {
        /**
         * count is an Int field, read with readInt; key and url are strings. Only __typename is
         * marked non-optional.
         */
        static final ResponseField[] $responseFields = {
                ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forString("key", "key", null, true, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forInt("count", "count", null, true, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forString("url", "url", null, true, Collections.<ResponseField.Condition>emptyList())
        };

        @Nonnull
        final String __typename;

        @Nullable
        final String key;

        @Nullable
        final Integer count;

        @Nullable
        final String url;

        private volatile String $toString;

        private volatile int $hashCode;

        private volatile boolean $hashCodeMemoized;

        /**
         * Only __typename is checked for null; count is stored as received, so zero or negative
         * values pass through.
         */
        public Reaction(@Nonnull String __typename, @Nullable String key, @Nullable Integer count,
                @Nullable String url) {
            this.__typename = Utils.checkNotNull(__typename, "__typename == null");
            this.key = key;
            this.count = count;
            this.url = url;
        }

        @Nonnull
        public String __typename() {
            return this.__typename;
        }

        @Nullable
        public String key() {
            return this.key;
        }

        @Nullable
        public Integer count() {
            return this.count;
        }

        @Nullable
        public String url() {
            return this.url;
        }

        /**
         * Writes the four fields in table order; OnUpdateStream's ListWriter calls this once per
         * element.
         */
        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    writer.writeString($responseFields[0], __typename);
                    writer.writeString($responseFields[1], key);
                    writer.writeInt($responseFields[2], count);
                    writer.writeString($responseFields[3], url);
                }
            };
        }

        @Override
        public String toString() {
            if ($toString == null) {
                // Built once. Example: __typename Reaction, key like, count 3 and a null url print
                // as Reaction{__typename=Reaction, key=like, count=3, url=null}.
                $toString = "Reaction{"
                        + "__typename=" + __typename + ", "
                        + "key=" + key + ", "
                        + "count=" + count + ", "
                        + "url=" + url
                        + "}";
            }
            return $toString;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof OnUpdateStreamSubscription.Reaction) {
                OnUpdateStreamSubscription.Reaction that = (OnUpdateStreamSubscription.Reaction) o;
                // The null-safe comparisons on key, count and url decide equality between
                // elements, so List.equals on two reactions lists relies on this method.
                return this.__typename.equals(that.__typename)
                        && (this.key == null ? that.key == null : this.key.equals(that.key))
                        && (this.count == null ? that.count == null : this.count.equals(that.count))
                        && (this.url == null ? that.url == null : this.url.equals(that.url));
            }
            return false;
        }

        @Override
        public int hashCode() {
            // The same mixing scheme over four fields. Example: count 3 XORs in 3 after the second
            // multiplication by 1000003, and a null url contributes 0.
            if (!$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                h ^= this.__typename.hashCode();
                h *= 1000003;
                h ^= (key == null) ? 0 : key.hashCode();
                h *= 1000003;
                h ^= (count == null) ? 0 : count.hashCode();
                h *= 1000003;
                h ^= (url == null) ? 0 : url.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        /**
         * Called once per list element from the readList callback in OnUpdateStream.Mapper.
         */
        public static final class Mapper implements ResponseFieldMapper<OnUpdateStreamSubscription.Reaction> {
            @Override
            public OnUpdateStreamSubscription.Reaction map(ResponseReader reader) {
                final String __typename = reader.readString($responseFields[0]);
                final String key = reader.readString($responseFields[1]);
                final Integer count = reader.readInt($responseFields[2]);
                final String url = reader.readString($responseFields[3]);
                // Arguments follow the constructor order: __typename, key, count, url.
                return new OnUpdateStreamSubscription.Reaction(__typename, key, count, url);
            }
        }
    }
}
