/*
 * Defines two Protocol Buffers message types, each with a mutable Builder and a shared read
 * interface: a per-event record holding a required identifier and two required unsigned counters,
 * seven optional counters, three optional text fields and an optional 64-bit start time, and an
 * envelope holding a required source string, a required 64-bit epoch and a repeated list of those
 * records. Bytes enter through the static parseFrom methods, which hand them to PARSER and from
 * there to a private constructor that reads tags until the input ends. Values leave through
 * writeTo, which writes only fields whose presence bit is set. Objects are made by newBuilder, the
 * setters and build, which refuses a message missing a required field. Both types cache their
 * serialized size and their required-field check, and resolve their reflective accessors through
 * descriptors that the outer class's static block assigns.
 */
package almerix.lib.recordfetcher;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilder;
import com.google.protobuf.UnknownFieldSet;

import java.io.ObjectStreamException;
import java.util.List;

/**
 * Outer holder that cannot be instantiated; it owns the static descriptor and accessor-table state
 * that both nested message types read from their getDescriptor and internalGetFieldAccessorTable
 * methods.
 */
public final class ResultFeed {
  private ResultFeed() {}
  /**
   * The body registers nothing, so any registry passed in comes back unchanged; parsing treats
   * fields it does not know as unknown fields rather than as extensions.
   */
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
  }
  /**
   * Immutable record message whose presence of each of its thirteen fields is tracked by one bit
   * of bitField0_, from 0x1 for eventId up to 0x1000 for startTime, in field-number order.
   */
  public static final class ResultCommand extends
      GeneratedMessage
      implements ResultCommandOrBuilder {
    /**
     * Used by Builder.buildPartial, which assigns every field and the presence bits right after
     * this returns; only the unknown fields are taken here.
     */
    private ResultCommand(GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used only by the static block at the end of this class to make the default instance, whose
     * fields are then filled by initFields.
     */
    private ResultCommand(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }

    /**
     * Shared empty message with no presence bits set; Builder.mergeFrom compares against it by
     * identity to skip a merge that would change nothing.
     */
    private static final ResultCommand defaultInstance;
    public static ResultCommand getDefaultInstance() {
      return defaultInstance;
    }

    public ResultCommand getDefaultInstanceForType() {
      return defaultInstance;
    }

    /**
     * Fields seen on the wire that this type does not know, kept so that writeTo can emit them
     * again unchanged.
     */
    private final UnknownFieldSet unknownFields;
    @Override
    public final UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Reads one message from the stream, field by field, until end of input or an end tag. A field
     * that appears twice keeps the last value read, because each case simply overwrites the field
     * and sets its bit again.
     */
    private ResultCommand(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Runs before the loop so that fields absent from the input read back as "" or 0 instead of
      // null.
      initFields();
      int mutable_bitField0_ = 0;
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          // A tag packs the field number and wire type as number << 3 | type, and readTag returns
          // 0 at end of input, which the first case turns into loop exit.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // Tags not matched below are copied into the unknown-field set; a false return from
            // parseUnknownField, as for an end-group tag, stops reading this message.
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // Tag 10 is field 1 with wire type 2 (1 << 3 | 2): the raw bytes are stored, and UTF-8
            // decoding waits until getEventId is first called.
            case 10: {
              bitField0_ |= 0x00000001;
              eventId_ = input.readBytes();
              break;
            }
            // Tag 16 is field 2 as a varint (2 << 3 | 0). readUInt32 fills a signed Java int, so a
            // wire value of 4294967295 reads back as -1.
            case 16: {
              bitField0_ |= 0x00000002;
              hostPoint_ = input.readUInt32();
              break;
            }
            case 24: {
              bitField0_ |= 0x00000004;
              guestPoint_ = input.readUInt32();
              break;
            }
            case 32: {
              bitField0_ |= 0x00000008;
              hostExpelled_ = input.readUInt32();
              break;
            }
            case 40: {
              bitField0_ |= 0x00000010;
              guestExpelled_ = input.readUInt32();
              break;
            }
            case 48: {
              bitField0_ |= 0x00000020;
              hostPointHalfTime_ = input.readUInt32();
              break;
            }
            case 56: {
              bitField0_ |= 0x00000040;
              guestPointHalfTime_ = input.readUInt32();
              break;
            }
            case 64: {
              bitField0_ |= 0x00000080;
              hostExpelledHalfTime_ = input.readUInt32();
              break;
            }
            case 72: {
              bitField0_ |= 0x00000100;
              guestExpelledHalfTime_ = input.readUInt32();
              break;
            }
            // Tag 162 is field 20 with wire type 2 (20 << 3 | 2); because field numbers jump from
            // 9 to 20, this and the next three tags exceed 127 and take two bytes each on the
            // wire.
            case 162: {
              bitField0_ |= 0x00000200;
              league_ = input.readBytes();
              break;
            }
            case 170: {
              bitField0_ |= 0x00000400;
              host_ = input.readBytes();
              break;
            }
            case 178: {
              bitField0_ |= 0x00000800;
              guest_ = input.readBytes();
              break;
            }
            // Tag 184 is field 23 as a varint (23 << 3 | 0); the unsigned 64-bit value lands in a
            // signed long, so values above Long.MAX_VALUE read back as negative.
            case 184: {
              bitField0_ |= 0x00001000;
              startTime_ = input.readUInt64();
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // The partly filled message is attached to the exception, so Builder.mergeFrom can still
        // merge whatever fields were read before the error.
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        // Any other I/O failure is rewrapped as a protocol-buffer exception, again carrying the
        // partial message, so callers of the parser handle one exception type.
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs on success and on failure alike, so even the partial message handed out with an
        // exception has a built unknown-field set.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return almerix.lib.recordfetcher.ResultFeed.internal_static_almerix_lib_recordfetcher_ResultCommand_descriptor;
    }

    /**
     * Binds the reflective accessor table to this class and its Builder on first use; the table
     * finds methods by the camel-case names listed in the outer static block.
     */
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return almerix.lib.recordfetcher.ResultFeed.internal_static_almerix_lib_recordfetcher_ResultCommand_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              almerix.lib.recordfetcher.ResultFeed.ResultCommand.class, almerix.lib.recordfetcher.ResultFeed.ResultCommand.Builder.class);
    }

    /**
     * Each call builds a fresh message through the stream constructor. It is the partial entry
     * point, so required fields are not checked here; AbstractParser's parseFrom variants check
     * isInitialized afterwards and throw when a required field is missing.
     */
    public static Parser<ResultCommand> PARSER =
        new AbstractParser<ResultCommand>() {
      public ResultCommand parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new ResultCommand(input, extensionRegistry);
      }
    };

    @java.lang.Override
    public Parser<ResultCommand> getParserForType() {
      return PARSER;
    }

    /**
     * Presence bits for this message; a getter on a field whose bit is clear returns the
     * initFields default, so callers tell "absent" from "zero" only through the matching has
     * method.
     */
    private int bitField0_;
    public static final int EVENT_ID_FIELD_NUMBER = 1;
    /**
     * Holds either a String or a ByteString, switching between them as the two getters below are
     * called.
     */
    private Object eventId_;
    public boolean hasEventId() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * Returns the cached String, or decodes the stored bytes as UTF-8 on first call.
     */
    public String getEventId() {
      Object ref = eventId_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        // The decoded String replaces the bytes only when they were valid UTF-8; otherwise the
        // original bytes stay stored, since toStringUtf8 would have put replacement characters in
        // the returned text, and getEventIdBytes can still return them exactly.
        if (bs.isValidUtf8()) {
          eventId_ = s;
        }
        return s;
      }
    }
    /**
     * Encodes a cached String once and keeps the ByteString, so repeated size and write calls do
     * not re-encode it; getEventId decodes it again on its next call.
     */
    public ByteString
        getEventIdBytes() {
      Object ref = eventId_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8((String) ref);
        eventId_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    /**
     * Field-number constants match the tag cases in the parsing constructor: 2 << 3 | 0 gives tag
     * 16.
     */
    public static final int HOST_POINT_FIELD_NUMBER = 2;
    private int hostPoint_;
    public boolean hasHostPoint() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * Returns 0 both when the field was absent and when it was sent as 0; hasHostPoint tells them
     * apart.
     */
    public int getHostPoint() {
      return hostPoint_;
    }

    public static final int GUEST_POINT_FIELD_NUMBER = 3;
    private int guestPoint_;
    public boolean hasGuestPoint() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public int getGuestPoint() {
      return guestPoint_;
    }

    public static final int HOST_EXPELLED_FIELD_NUMBER = 4;
    private int hostExpelled_;
    public boolean hasHostExpelled() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    public int getHostExpelled() {
      return hostExpelled_;
    }

    public static final int GUEST_EXPELLED_FIELD_NUMBER = 5;
    private int guestExpelled_;
    public boolean hasGuestExpelled() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    public int getGuestExpelled() {
      return guestExpelled_;
    }

    public static final int HOST_POINT_HALF_TIME_FIELD_NUMBER = 6;
    private int hostPointHalfTime_;
    public boolean hasHostPointHalfTime() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    public int getHostPointHalfTime() {
      return hostPointHalfTime_;
    }

    public static final int GUEST_POINT_HALF_TIME_FIELD_NUMBER = 7;
    private int guestPointHalfTime_;
    public boolean hasGuestPointHalfTime() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    public int getGuestPointHalfTime() {
      return guestPointHalfTime_;
    }

    public static final int HOST_EXPELLED_HALF_TIME_FIELD_NUMBER = 8;
    private int hostExpelledHalfTime_;
    public boolean hasHostExpelledHalfTime() {
      return ((bitField0_ & 0x00000080) == 0x00000080);
    }
    public int getHostExpelledHalfTime() {
      return hostExpelledHalfTime_;
    }

    public static final int GUEST_EXPELLED_HALF_TIME_FIELD_NUMBER = 9;
    private int guestExpelledHalfTime_;
    public boolean hasGuestExpelledHalfTime() {
      return ((bitField0_ & 0x00000100) == 0x00000100);
    }
    public int getGuestExpelledHalfTime() {
      return guestExpelledHalfTime_;
    }

    /**
     * League, host and guest use field numbers 20 to 22 and share the String-or-ByteString storage
     * scheme of eventId.
     */
    public static final int LEAGUE_FIELD_NUMBER = 20;
    private Object league_;
    public boolean hasLeague() {
      return ((bitField0_ & 0x00000200) == 0x00000200);
    }
    public String getLeague() {
      Object ref = league_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          league_ = s;
        }
        return s;
      }
    }
    public ByteString
        getLeagueBytes() {
      Object ref = league_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8((String) ref);
        league_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int HOST_FIELD_NUMBER = 21;
    private Object host_;
    public boolean hasHost() {
      return ((bitField0_ & 0x00000400) == 0x00000400);
    }
    public String getHost() {
      Object ref = host_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          host_ = s;
        }
        return s;
      }
    }
    public ByteString
        getHostBytes() {
      Object ref = host_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8((String) ref);
        host_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int GUEST_FIELD_NUMBER = 22;
    private Object guest_;
    public boolean hasGuest() {
      return ((bitField0_ & 0x00000800) == 0x00000800);
    }
    public String getGuest() {
      Object ref = guest_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          guest_ = s;
        }
        return s;
      }
    }
    public ByteString
        getGuestBytes() {
      Object ref = guest_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8((String) ref);
        guest_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int START_TIME_FIELD_NUMBER = 23;
    /**
     * Unsigned 64-bit value on the wire kept in a signed long; presence is tracked by bit 0x1000.
     */
    private long startTime_;
    public boolean hasStartTime() {
      return ((bitField0_ & 0x00001000) == 0x00001000);
    }
    public long getStartTime() {
      return startTime_;
    }

    /**
     * Gives every field its empty value without touching presence bits; called by the parsing
     * constructor and by the static block for the default instance.
     */
    private void initFields() {
      eventId_ = "";
      hostPoint_ = 0;
      guestPoint_ = 0;
      hostExpelled_ = 0;
      guestExpelled_ = 0;
      hostPointHalfTime_ = 0;
      guestPointHalfTime_ = 0;
      hostExpelledHalfTime_ = 0;
      guestExpelledHalfTime_ = 0;
      league_ = "";
      host_ = "";
      guest_ = "";
      startTime_ = 0L;
    }
    /**
     * Cached answer of isInitialized: -1 means not yet computed, 0 false, 1 true; the message
     * cannot change, so the cached answer stays valid.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;

      // eventId, hostPoint and guestPoint are the required fields; the other ten may be absent
      // without failing this check.
      if (!hasEventId()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasHostPoint()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasGuestPoint()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Writes set fields in field-number order, then the unknown fields. A field whose bit is set
     * is written even if its value is 0, so a hostPoint explicitly set to 0 produces bytes 0x10
     * 0x00.
     */
    public void writeTo(CodedOutputStream output)
                        throws java.io.IOException {
      // Fills the size cache before any bytes are written; the return value is not needed here.
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeBytes(1, getEventIdBytes());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeUInt32(2, hostPoint_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeUInt32(3, guestPoint_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeUInt32(4, hostExpelled_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeUInt32(5, guestExpelled_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.writeUInt32(6, hostPointHalfTime_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        output.writeUInt32(7, guestPointHalfTime_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        output.writeUInt32(8, hostExpelledHalfTime_);
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        output.writeUInt32(9, guestExpelledHalfTime_);
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        output.writeBytes(20, getLeagueBytes());
      }
      if (((bitField0_ & 0x00000400) == 0x00000400)) {
        output.writeBytes(21, getHostBytes());
      }
      if (((bitField0_ & 0x00000800) == 0x00000800)) {
        output.writeBytes(22, getGuestBytes());
      }
      if (((bitField0_ & 0x00001000) == 0x00001000)) {
        output.writeUInt64(23, startTime_);
      }
      // Unknown fields go after the known ones, so a round trip keeps fields this type does not
      // understand.
      getUnknownFields().writeTo(output);
    }

    /**
     * Cache for getSerializedSize, with -1 meaning not yet computed; valid for the life of the
     * object because the fields cannot change.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      // Bytes fields cost tag, length varint and payload: an eventId of "abc" adds 1 + 1 + 3 = 5
      // bytes.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream
          .computeBytesSize(1, getEventIdBytes());
      }
      // A varint field costs its tag plus the value's varint length: hostPoint 300 adds 1 + 2 = 3
      // bytes, and a negative int counts as a 5-byte varint.
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream
          .computeUInt32Size(2, hostPoint_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += CodedOutputStream
          .computeUInt32Size(3, guestPoint_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += CodedOutputStream
          .computeUInt32Size(4, hostExpelled_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += CodedOutputStream
          .computeUInt32Size(5, guestExpelled_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += CodedOutputStream
          .computeUInt32Size(6, hostPointHalfTime_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        size += CodedOutputStream
          .computeUInt32Size(7, guestPointHalfTime_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        size += CodedOutputStream
          .computeUInt32Size(8, hostExpelledHalfTime_);
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        size += CodedOutputStream
          .computeUInt32Size(9, guestExpelledHalfTime_);
      }
      // Field numbers of 16 and above need a two-byte tag: a league of "ab" adds 2 + 1 + 2 = 5
      // bytes.
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        size += CodedOutputStream
          .computeBytesSize(20, getLeagueBytes());
      }
      if (((bitField0_ & 0x00000400) == 0x00000400)) {
        size += CodedOutputStream
          .computeBytesSize(21, getHostBytes());
      }
      if (((bitField0_ & 0x00000800) == 0x00000800)) {
        size += CodedOutputStream
          .computeBytesSize(22, getGuestBytes());
      }
      if (((bitField0_ & 0x00001000) == 0x00001000)) {
        size += CodedOutputStream
          .computeUInt64Size(23, startTime_);
      }
      // Unknown fields are counted too, so the total matches exactly what writeTo emits.
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    @Override
    protected Object writeReplace()
        throws ObjectStreamException {
      // Java serialization uses the replacement object supplied by GeneratedMessage instead of
      // these private fields.
      return super.writeReplace();
    }

    /**
     * All parseFrom and parseDelimitedFrom overloads delegate to PARSER and fail when a required
     * field is missing; the delimited forms first read a varint length prefix and return null when
     * the stream is already at its end.
     */
    public static ResultCommand parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static ResultCommand parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static ResultCommand parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static ResultCommand parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static ResultCommand parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static ResultCommand parseFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    public static ResultCommand parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static ResultCommand parseDelimitedFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static ResultCommand parseFrom(
        CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static ResultCommand parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    /**
     * toBuilder copies this message's set fields into a new builder through mergeFrom, so edits to
     * the builder leave this message unchanged.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(almerix.lib.recordfetcher.ResultFeed.ResultCommand prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() {
      return newBuilder(this);
    }

    @java.lang.Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      // Builder tied to a parent builder, so that its changes are reported to that parent through
      // onChanged.
      Builder builder = new Builder(parent);
      return builder;
    }

    /**
     * Mutable counterpart of ResultCommand using the same presence-bit layout, so buildPartial can
     * copy its bits to the message without remapping.
     */
    public static final class Builder extends
        GeneratedMessage.Builder<Builder>
        implements ResultCommandOrBuilder {
      private int bitField0_;

      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return almerix.lib.recordfetcher.ResultFeed.internal_static_almerix_lib_recordfetcher_ResultCommand_descriptor;
      }

      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return almerix.lib.recordfetcher.ResultFeed.internal_static_almerix_lib_recordfetcher_ResultCommand_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                almerix.lib.recordfetcher.ResultFeed.ResultCommand.class, almerix.lib.recordfetcher.ResultFeed.ResultCommand.Builder.class);
      }

      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * The condition guards nothing because this type has no nested message fields that would
       * need sub-builders.
       */
      private void maybeForceBuilderInitialization() {
        if (GeneratedMessage.alwaysUseFieldBuilders) {
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * Resets every field together with its presence bit; super.clear also drops any unknown
       * fields collected so far.
       */
      public Builder clear() {
        super.clear();
        eventId_ = "";
        bitField0_ = (bitField0_ & ~0x00000001);
        hostPoint_ = 0;
        bitField0_ = (bitField0_ & ~0x00000002);
        guestPoint_ = 0;
        bitField0_ = (bitField0_ & ~0x00000004);
        hostExpelled_ = 0;
        bitField0_ = (bitField0_ & ~0x00000008);
        guestExpelled_ = 0;
        bitField0_ = (bitField0_ & ~0x00000010);
        hostPointHalfTime_ = 0;
        bitField0_ = (bitField0_ & ~0x00000020);
        guestPointHalfTime_ = 0;
        bitField0_ = (bitField0_ & ~0x00000040);
        hostExpelledHalfTime_ = 0;
        bitField0_ = (bitField0_ & ~0x00000080);
        guestExpelledHalfTime_ = 0;
        bitField0_ = (bitField0_ & ~0x00000100);
        league_ = "";
        bitField0_ = (bitField0_ & ~0x00000200);
        host_ = "";
        bitField0_ = (bitField0_ & ~0x00000400);
        guest_ = "";
        bitField0_ = (bitField0_ & ~0x00000800);
        startTime_ = 0L;
        bitField0_ = (bitField0_ & ~0x00001000);
        return this;
      }

      /**
       * Copies through buildPartial, so a builder still missing required fields can be cloned
       * without an exception.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return almerix.lib.recordfetcher.ResultFeed.internal_static_almerix_lib_recordfetcher_ResultCommand_descriptor;
      }

      public almerix.lib.recordfetcher.ResultFeed.ResultCommand getDefaultInstanceForType() {
        return almerix.lib.recordfetcher.ResultFeed.ResultCommand.getDefaultInstance();
      }

      /**
       * Throws when eventId, hostPoint or guestPoint is unset; buildPartial is the path that skips
       * this check.
       */
      public almerix.lib.recordfetcher.ResultFeed.ResultCommand build() {
        almerix.lib.recordfetcher.ResultFeed.ResultCommand result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Copies every field value whether or not its bit is set, which leaves unset fields at their
       * defaults, and copies each presence bit to the same position in the message. The builder
       * stays usable afterwards.
       */
      public almerix.lib.recordfetcher.ResultFeed.ResultCommand buildPartial() {
        almerix.lib.recordfetcher.ResultFeed.ResultCommand result = new almerix.lib.recordfetcher.ResultFeed.ResultCommand(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.eventId_ = eventId_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.hostPoint_ = hostPoint_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.guestPoint_ = guestPoint_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.hostExpelled_ = hostExpelled_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        result.guestExpelled_ = guestExpelled_;
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000020;
        }
        result.hostPointHalfTime_ = hostPointHalfTime_;
        if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
          to_bitField0_ |= 0x00000040;
        }
        result.guestPointHalfTime_ = guestPointHalfTime_;
        if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
          to_bitField0_ |= 0x00000080;
        }
        result.hostExpelledHalfTime_ = hostExpelledHalfTime_;
        if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
          to_bitField0_ |= 0x00000100;
        }
        result.guestExpelledHalfTime_ = guestExpelledHalfTime_;
        if (((from_bitField0_ & 0x00000200) == 0x00000200)) {
          to_bitField0_ |= 0x00000200;
        }
        result.league_ = league_;
        if (((from_bitField0_ & 0x00000400) == 0x00000400)) {
          to_bitField0_ |= 0x00000400;
        }
        result.host_ = host_;
        if (((from_bitField0_ & 0x00000800) == 0x00000800)) {
          to_bitField0_ |= 0x00000800;
        }
        result.guest_ = guest_;
        if (((from_bitField0_ & 0x00001000) == 0x00001000)) {
          to_bitField0_ |= 0x00001000;
        }
        result.startTime_ = startTime_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      /**
       * A message of another type is merged field by field through reflection by the superclass.
       */
      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof almerix.lib.recordfetcher.ResultFeed.ResultCommand) {
          return mergeFrom((almerix.lib.recordfetcher.ResultFeed.ResultCommand)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Copies only the fields set in other and leaves the rest as they were: merging a record
       * with hostPoint 3 and no guestPoint keeps this builder's guestPoint. String fields copy the
       * stored representation without decoding it.
       */
      public Builder mergeFrom(almerix.lib.recordfetcher.ResultFeed.ResultCommand other) {
        if (other == almerix.lib.recordfetcher.ResultFeed.ResultCommand.getDefaultInstance()) return this;
        if (other.hasEventId()) {
          bitField0_ |= 0x00000001;
          eventId_ = other.eventId_;
          onChanged();
        }
        if (other.hasHostPoint()) {
          setHostPoint(other.getHostPoint());
        }
        if (other.hasGuestPoint()) {
          setGuestPoint(other.getGuestPoint());
        }
        if (other.hasHostExpelled()) {
          setHostExpelled(other.getHostExpelled());
        }
        if (other.hasGuestExpelled()) {
          setGuestExpelled(other.getGuestExpelled());
        }
        if (other.hasHostPointHalfTime()) {
          setHostPointHalfTime(other.getHostPointHalfTime());
        }
        if (other.hasGuestPointHalfTime()) {
          setGuestPointHalfTime(other.getGuestPointHalfTime());
        }
        if (other.hasHostExpelledHalfTime()) {
          setHostExpelledHalfTime(other.getHostExpelledHalfTime());
        }
        if (other.hasGuestExpelledHalfTime()) {
          setGuestExpelledHalfTime(other.getGuestExpelledHalfTime());
        }
        if (other.hasLeague()) {
          bitField0_ |= 0x00000200;
          league_ = other.league_;
          onChanged();
        }
        if (other.hasHost()) {
          bitField0_ |= 0x00000400;
          host_ = other.host_;
          onChanged();
        }
        if (other.hasGuest()) {
          bitField0_ |= 0x00000800;
          guest_ = other.guest_;
          onChanged();
        }
        if (other.hasStartTime()) {
          setStartTime(other.getStartTime());
        }
        // Unknown fields from other are added to those already held.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * Unlike the message, the builder does not cache this answer, because its fields may change
       * between calls.
       */
      public final boolean isInitialized() {
        if (!hasEventId()) {
          
          return false;
        }
        if (!hasHostPoint()) {
          
          return false;
        }
        if (!hasGuestPoint()) {
          
          return false;
        }
        return true;
      }

      /**
       * Parses a whole message first and then merges it. On a parse error the partial message is
       * merged before the exception is rethrown, so the builder keeps the fields read before the
       * failure.
       */
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        almerix.lib.recordfetcher.ResultFeed.ResultCommand parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (almerix.lib.recordfetcher.ResultFeed.ResultCommand) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }

      /**
       * Starts as "", the same value the message's initFields uses.
       */
      private Object eventId_ = "";
      public boolean hasEventId() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * Unlike the message's getter, this caches the decoded String even when the bytes were not
       * valid UTF-8, so a later getEventIdBytes re-encodes the decoded text rather than returning
       * the original bytes.
       */
      public String getEventId() {
        Object ref = eventId_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          eventId_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getEventIdBytes() {
        Object ref = eventId_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8((String) ref);
          eventId_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * A null value throws before the presence bit is touched, which leaves the builder unchanged
       * after the failed call.
       */
      public Builder setEventId(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
        eventId_ = value;
        onChanged();
        return this;
      }
      /**
       * Clears the bit and restores the default instance's value, which is "" once the static
       * block has run.
       */
      public Builder clearEventId() {
        bitField0_ = (bitField0_ & ~0x00000001);
        eventId_ = getDefaultInstance().getEventId();
        onChanged();
        return this;
      }
      /**
       * Stores the bytes as given without checking UTF-8; decoding happens when getEventId is
       * later called.
       */
      public Builder setEventIdBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
        eventId_ = value;
        onChanged();
        return this;
      }

      private int hostPoint_ ;
      public boolean hasHostPoint() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      public int getHostPoint() {
        return hostPoint_;
      }
      /**
       * Any int is accepted. A negative value is written as its unsigned 32-bit pattern, so -1
       * goes out as 4294967295 in a 5-byte varint.
       */
      public Builder setHostPoint(int value) {
        bitField0_ |= 0x00000002;
        hostPoint_ = value;
        onChanged();
        return this;
      }
      /**
       * Resets both the value and the bit, so the field is omitted on write and fails the required
       * check in build.
       */
      public Builder clearHostPoint() {
        bitField0_ = (bitField0_ & ~0x00000002);
        hostPoint_ = 0;
        onChanged();
        return this;
      }

      private int guestPoint_ ;
      public boolean hasGuestPoint() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      public int getGuestPoint() {
        return guestPoint_;
      }
      public Builder setGuestPoint(int value) {
        bitField0_ |= 0x00000004;
        guestPoint_ = value;
        onChanged();
        return this;
      }
      public Builder clearGuestPoint() {
        bitField0_ = (bitField0_ & ~0x00000004);
        guestPoint_ = 0;
        onChanged();
        return this;
      }

      private int hostExpelled_ ;
      public boolean hasHostExpelled() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      public int getHostExpelled() {
        return hostExpelled_;
      }
      public Builder setHostExpelled(int value) {
        bitField0_ |= 0x00000008;
        hostExpelled_ = value;
        onChanged();
        return this;
      }
      public Builder clearHostExpelled() {
        bitField0_ = (bitField0_ & ~0x00000008);
        hostExpelled_ = 0;
        onChanged();
        return this;
      }

      private int guestExpelled_ ;
      public boolean hasGuestExpelled() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      public int getGuestExpelled() {
        return guestExpelled_;
      }
      public Builder setGuestExpelled(int value) {
        bitField0_ |= 0x00000010;
        guestExpelled_ = value;
        onChanged();
        return this;
      }
      public Builder clearGuestExpelled() {
        bitField0_ = (bitField0_ & ~0x00000010);
        guestExpelled_ = 0;
        onChanged();
        return this;
      }

      private int hostPointHalfTime_ ;
      public boolean hasHostPointHalfTime() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      public int getHostPointHalfTime() {
        return hostPointHalfTime_;
      }
      public Builder setHostPointHalfTime(int value) {
        bitField0_ |= 0x00000020;
        hostPointHalfTime_ = value;
        onChanged();
        return this;
      }
      public Builder clearHostPointHalfTime() {
        bitField0_ = (bitField0_ & ~0x00000020);
        hostPointHalfTime_ = 0;
        onChanged();
        return this;
      }

      private int guestPointHalfTime_ ;
      public boolean hasGuestPointHalfTime() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
      }
      public int getGuestPointHalfTime() {
        return guestPointHalfTime_;
      }
      public Builder setGuestPointHalfTime(int value) {
        bitField0_ |= 0x00000040;
        guestPointHalfTime_ = value;
        onChanged();
        return this;
      }
      public Builder clearGuestPointHalfTime() {
        bitField0_ = (bitField0_ & ~0x00000040);
        guestPointHalfTime_ = 0;
        onChanged();
        return this;
      }

      private int hostExpelledHalfTime_ ;
      public boolean hasHostExpelledHalfTime() {
        return ((bitField0_ & 0x00000080) == 0x00000080);
      }
      public int getHostExpelledHalfTime() {
        return hostExpelledHalfTime_;
      }
      public Builder setHostExpelledHalfTime(int value) {
        bitField0_ |= 0x00000080;
        hostExpelledHalfTime_ = value;
        onChanged();
        return this;
      }
      public Builder clearHostExpelledHalfTime() {
        bitField0_ = (bitField0_ & ~0x00000080);
        hostExpelledHalfTime_ = 0;
        onChanged();
        return this;
      }

      private int guestExpelledHalfTime_ ;
      public boolean hasGuestExpelledHalfTime() {
        return ((bitField0_ & 0x00000100) == 0x00000100);
      }
      public int getGuestExpelledHalfTime() {
        return guestExpelledHalfTime_;
      }
      public Builder setGuestExpelledHalfTime(int value) {
        bitField0_ |= 0x00000100;
        guestExpelledHalfTime_ = value;
        onChanged();
        return this;
      }
      public Builder clearGuestExpelledHalfTime() {
        bitField0_ = (bitField0_ & ~0x00000100);
        guestExpelledHalfTime_ = 0;
        onChanged();
        return this;
      }

      private Object league_ = "";
      public boolean hasLeague() {
        return ((bitField0_ & 0x00000200) == 0x00000200);
      }
      public String getLeague() {
        Object ref = league_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          league_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getLeagueBytes() {
        Object ref = league_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8((String) ref);
          league_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      public Builder setLeague(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000200;
        league_ = value;
        onChanged();
        return this;
      }
      public Builder clearLeague() {
        bitField0_ = (bitField0_ & ~0x00000200);
        league_ = getDefaultInstance().getLeague();
        onChanged();
        return this;
      }
      public Builder setLeagueBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000200;
        league_ = value;
        onChanged();
        return this;
      }

      private Object host_ = "";
      public boolean hasHost() {
        return ((bitField0_ & 0x00000400) == 0x00000400);
      }
      public String getHost() {
        Object ref = host_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          host_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getHostBytes() {
        Object ref = host_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8((String) ref);
          host_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      public Builder setHost(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000400;
        host_ = value;
        onChanged();
        return this;
      }
      public Builder clearHost() {
        bitField0_ = (bitField0_ & ~0x00000400);
        host_ = getDefaultInstance().getHost();
        onChanged();
        return this;
      }
      public Builder setHostBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000400;
        host_ = value;
        onChanged();
        return this;
      }

      private Object guest_ = "";
      public boolean hasGuest() {
        return ((bitField0_ & 0x00000800) == 0x00000800);
      }
      public String getGuest() {
        Object ref = guest_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          guest_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getGuestBytes() {
        Object ref = guest_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8((String) ref);
          guest_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      public Builder setGuest(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000800;
        guest_ = value;
        onChanged();
        return this;
      }
      public Builder clearGuest() {
        bitField0_ = (bitField0_ & ~0x00000800);
        guest_ = getDefaultInstance().getGuest();
        onChanged();
        return this;
      }
      public Builder setGuestBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000800;
        guest_ = value;
        onChanged();
        return this;
      }

      private long startTime_ ;
      public boolean hasStartTime() {
        return ((bitField0_ & 0x00001000) == 0x00001000);
      }
      public long getStartTime() {
        return startTime_;
      }
      /**
       * Any long is accepted and is written as unsigned 64-bit, so a negative value takes the full
       * 10-byte varint.
       */
      public Builder setStartTime(long value) {
        bitField0_ |= 0x00001000;
        startTime_ = value;
        onChanged();
        return this;
      }
      public Builder clearStartTime() {
        bitField0_ = (bitField0_ & ~0x00001000);
        startTime_ = 0L;
        onChanged();
        return this;
      }
    }

    static {
      // Creates the empty default instance once, when the class is initialized; getDefaultInstance
      // and Builder.clearEventId depend on it.
      defaultInstance = new ResultCommand(true);
      defaultInstance.initFields();
    }
  }

  /**
   * Envelope message carrying a source string, an epoch and a list of ResultCommand records;
   * presence bit 0x1 is source and 0x2 is epoch, because the repeated list needs no presence bit.
   */
  public static final class ResultFeedMessage extends
      GeneratedMessage
      implements ResultFeedMessageOrBuilder {
    private ResultFeedMessage(GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private ResultFeedMessage(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }

    private static final ResultFeedMessage defaultInstance;
    public static ResultFeedMessage getDefaultInstance() {
      return defaultInstance;
    }

    public ResultFeedMessage getDefaultInstanceForType() {
      return defaultInstance;
    }

    private final UnknownFieldSet unknownFields;
    @Override
    public final UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    private ResultFeedMessage(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      initFields();
      // Bit 0x2 here records whether cmds_ has been replaced by a fresh ArrayList during this
      // parse, so the list is created once and frozen in the finally block.
      int mutable_bitField0_ = 0;
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            case 10: {
              bitField0_ |= 0x00000001;
              source_ = input.readBytes();
              break;
            }
            // Tag 18 is field 2 with wire type 2 (2 << 3 | 2). Each occurrence appends one command
            // in wire order. readMessage parses the nested command partially, so its required
            // fields are checked only later by isInitialized on this envelope.
            case 18: {
              if (!((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
                cmds_ = new java.util.ArrayList<almerix.lib.recordfetcher.ResultFeed.ResultCommand>();
                mutable_bitField0_ |= 0x00000002;
              }
              cmds_.add(input.readMessage(almerix.lib.recordfetcher.ResultFeed.ResultCommand.PARSER, extensionRegistry));
              break;
            }
            // Tag 24 is field 3 as a varint (3 << 3 | 0); it sets message bit 0x2, the bit
            // hasEpoch reads.
            case 24: {
              bitField0_ |= 0x00000002;
              epoch_ = input.readUInt64();
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Wraps the list read-only even when parsing failed, so a partial message handed out with
        // an exception cannot have its list modified; without any tag 18, cmds_ stays the empty
        // list from initFields.
        if (((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
          cmds_ = java.util.Collections.unmodifiableList(cmds_);
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return almerix.lib.recordfetcher.ResultFeed.internal_static_almerix_lib_recordfetcher_ResultFeedMessage_descriptor;
    }

    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return almerix.lib.recordfetcher.ResultFeed.internal_static_almerix_lib_recordfetcher_ResultFeedMessage_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              almerix.lib.recordfetcher.ResultFeed.ResultFeedMessage.class, almerix.lib.recordfetcher.ResultFeed.ResultFeedMessage.Builder.class);
    }

    public static Parser<ResultFeedMessage> PARSER =
        new AbstractParser<ResultFeedMessage>() {
      public ResultFeedMessage parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new ResultFeedMessage(input, extensionRegistry);
      }
    };

    @java.lang.Override
    public Parser<ResultFeedMessage> getParserForType() {
      return PARSER;
    }

    private int bitField0_;
    public static final int SOURCE_FIELD_NUMBER = 1;
    private Object source_;
    public boolean hasSource() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public String getSource() {
      Object ref = source_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          source_ = s;
        }
        return s;
      }
    }
    public ByteString
        getSourceBytes() {
      Object ref = source_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8((String) ref);
        source_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int CMDS_FIELD_NUMBER = 2;
    /**
     * Returned directly by the getters; after parsing or buildPartial it is an unmodifiable list,
     * so callers cannot change a built message through it.
     */
    private List<almerix.lib.recordfetcher.ResultFeed.ResultCommand> cmds_;
    public List<almerix.lib.recordfetcher.ResultFeed.ResultCommand> getCmdsList() {
      return cmds_;
    }
    public List<? extends almerix.lib.recordfetcher.ResultFeed.ResultCommandOrBuilder>
        getCmdsOrBuilderList() {
      return cmds_;
    }
    public int getCmdsCount() {
      return cmds_.size();
    }
    /**
     * Delegates to List.get, so an index outside 0 to getCmdsCount() - 1 throws
     * IndexOutOfBoundsException.
     */
    public almerix.lib.recordfetcher.ResultFeed.ResultCommand getCmds(int index) {
      return cmds_.get(index);
    }
    public almerix.lib.recordfetcher.ResultFeed.ResultCommandOrBuilder getCmdsOrBuilder(
        int index) {
      return cmds_.get(index);
    }

    public static final int EPOCH_FIELD_NUMBER = 3;
    private long epoch_;
    public boolean hasEpoch() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public long getEpoch() {
      return epoch_;
    }

    /**
     * Starts cmds_ as the shared empty list, so a message without commands allocates no list.
     */
    private void initFields() {
      source_ = "";
      cmds_ = java.util.Collections.emptyList();
      epoch_ = 0L;
    }
    private byte memoizedIsInitialized = -1;
    /**
     * Requires source and epoch, then checks the commands in order; an empty list passes. With
     * three commands where the second lacks guestPoint, the loop returns false at index 1 and
     * caches 0.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;

      if (!hasSource()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasEpoch()) {
        memoizedIsInitialized = 0;
        return false;
      }
      for (int i = 0; i < getCmdsCount(); i++) {
        if (!getCmds(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Writes source, then one length-prefixed entry per command in list order, then epoch and
     * unknown fields; the earlier size call caches each command's size, which writeMessage uses
     * for its length prefix.
     */
    public void writeTo(CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeBytes(1, getSourceBytes());
      }
      for (int i = 0; i < cmds_.size(); i++) {
        output.writeMessage(2, cmds_.get(i));
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeUInt64(3, epoch_);
      }
      getUnknownFields().writeTo(output);
    }

    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream
          .computeBytesSize(1, getSourceBytes());
      }
      // Each command costs its tag, a length varint and its body: a command of 10 bytes adds 1 + 1
      // + 10 = 12 bytes.
      for (int i = 0; i < cmds_.size(); i++) {
        size += CodedOutputStream
          .computeMessageSize(2, cmds_.get(i));
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream
          .computeUInt64Size(3, epoch_);
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    @Override
    protected Object writeReplace()
        throws ObjectStreamException {
      return super.writeReplace();
    }

    public static ResultFeedMessage parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static ResultFeedMessage parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static ResultFeedMessage parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static ResultFeedMessage parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static ResultFeedMessage parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static ResultFeedMessage parseFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    public static ResultFeedMessage parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static ResultFeedMessage parseDelimitedFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static ResultFeedMessage parseFrom(
        CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static ResultFeedMessage parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(almerix.lib.recordfetcher.ResultFeed.ResultFeedMessage prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() {
      return newBuilder(this);
    }

    @java.lang.Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }

    /**
     * Builder bits differ from the message: 0x1 is source, 0x2 means cmds_ is a list this builder
     * owns and may modify, and 0x4 is epoch.
     */
    public static final class Builder extends
        GeneratedMessage.Builder<Builder>
        implements ResultFeedMessageOrBuilder {
      private int bitField0_;

      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return almerix.lib.recordfetcher.ResultFeed.internal_static_almerix_lib_recordfetcher_ResultFeedMessage_descriptor;
      }

      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return almerix.lib.recordfetcher.ResultFeed.internal_static_almerix_lib_recordfetcher_ResultFeedMessage_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                almerix.lib.recordfetcher.ResultFeed.ResultFeedMessage.class, almerix.lib.recordfetcher.ResultFeed.ResultFeedMessage.Builder.class);
      }

      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * When the library flag is set, the command list moves into a RepeatedFieldBuilder at
       * construction rather than on first builder access.
       */
      private void maybeForceBuilderInitialization() {
        if (GeneratedMessage.alwaysUseFieldBuilders) {
          getCmdsFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * In plain-list mode the list is replaced by the shared empty list and the ownership bit
       * cleared; in field-builder mode the field builder empties itself.
       */
      public Builder clear() {
        super.clear();
        source_ = "";
        bitField0_ = (bitField0_ & ~0x00000001);
        if (cmdsBuilder_ == null) {
          cmds_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000002);
        } else {
          cmdsBuilder_.clear();
        }
        epoch_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000004);
        return this;
      }

      /**
       * Copies through buildPartial, which freezes and hands over the current command list; the
       * clone's first change to the list copies it through ensureCmdsIsMutable.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return almerix.lib.recordfetcher.ResultFeed.internal_static_almerix_lib_recordfetcher_ResultFeedMessage_descriptor;
      }

      public almerix.lib.recordfetcher.ResultFeed.ResultFeedMessage getDefaultInstanceForType() {
        return almerix.lib.recordfetcher.ResultFeed.ResultFeedMessage.getDefaultInstance();
      }

      /**
       * Throws when source or epoch is unset or any command lacks its required fields.
       */
      public almerix.lib.recordfetcher.ResultFeed.ResultFeedMessage build() {
        almerix.lib.recordfetcher.ResultFeed.ResultFeedMessage result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public almerix.lib.recordfetcher.ResultFeed.ResultFeedMessage buildPartial() {
        almerix.lib.recordfetcher.ResultFeed.ResultFeedMessage result = new almerix.lib.recordfetcher.ResultFeed.ResultFeedMessage(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.source_ = source_;
        // In plain-list mode an owned list is wrapped read-only and its ownership bit cleared, so
        // the message and this builder share it safely; the builder's next change to the list
        // copies it first.
        if (cmdsBuilder_ == null) {
          if (((bitField0_ & 0x00000002) == 0x00000002)) {
            cmds_ = java.util.Collections.unmodifiableList(cmds_);
            bitField0_ = (bitField0_ & ~0x00000002);
          }
          result.cmds_ = cmds_;
        } else {
          result.cmds_ = cmdsBuilder_.build();
        }
        // The builder keeps epoch in bit 3, the message in bit 2.
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000002;
        }
        result.epoch_ = epoch_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof almerix.lib.recordfetcher.ResultFeed.ResultFeedMessage) {
          return mergeFrom((almerix.lib.recordfetcher.ResultFeed.ResultFeedMessage)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Copies source and epoch only when set in other, and appends other's commands after the
       * ones already held.
       */
      public Builder mergeFrom(almerix.lib.recordfetcher.ResultFeed.ResultFeedMessage other) {
        if (other == almerix.lib.recordfetcher.ResultFeed.ResultFeedMessage.getDefaultInstance()) return this;
        if (other.hasSource()) {
          bitField0_ |= 0x00000001;
          source_ = other.source_;
          onChanged();
        }
        if (cmdsBuilder_ == null) {
          if (!other.cmds_.isEmpty()) {
            // When this builder holds no commands, it shares other's read-only list instead of
            // copying it, and clears the ownership bit so a later edit copies first.
            if (cmds_.isEmpty()) {
              cmds_ = other.cmds_;
              bitField0_ = (bitField0_ & ~0x00000002);
            } else {
              ensureCmdsIsMutable();
              cmds_.addAll(other.cmds_);
            }
            onChanged();
          }
        } else {
          if (!other.cmds_.isEmpty()) {
            // An empty field builder is discarded and replaced by other's list, and is recreated
            // only when the library flag demands field builders; a non-empty one appends other's
            // commands.
            if (cmdsBuilder_.isEmpty()) {
              cmdsBuilder_.dispose();
              cmdsBuilder_ = null;
              cmds_ = other.cmds_;
              bitField0_ = (bitField0_ & ~0x00000002);
              cmdsBuilder_ = 
                GeneratedMessage.alwaysUseFieldBuilders ?
                   getCmdsFieldBuilder() : null;
            } else {
              cmdsBuilder_.addAllMessages(other.cmds_);
            }
          }
        }
        if (other.hasEpoch()) {
          setEpoch(other.getEpoch());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * Same checks as the message's isInitialized, recomputed on each call because the builder
       * can change.
       */
      public final boolean isInitialized() {
        if (!hasSource()) {
          
          return false;
        }
        if (!hasEpoch()) {
          
          return false;
        }
        for (int i = 0; i < getCmdsCount(); i++) {
          if (!getCmds(i).isInitialized()) {
            
            return false;
          }
        }
        return true;
      }

      /**
       * Parses a complete envelope and merges it; on a parse error the partial envelope, including
       * commands read so far, is merged before the exception is rethrown.
       */
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        almerix.lib.recordfetcher.ResultFeed.ResultFeedMessage parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (almerix.lib.recordfetcher.ResultFeed.ResultFeedMessage) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }

      private Object source_ = "";
      public boolean hasSource() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public String getSource() {
        Object ref = source_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          source_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getSourceBytes() {
        Object ref = source_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8((String) ref);
          source_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      public Builder setSource(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
        source_ = value;
        onChanged();
        return this;
      }
      public Builder clearSource() {
        bitField0_ = (bitField0_ & ~0x00000001);
        source_ = getDefaultInstance().getSource();
        onChanged();
        return this;
      }
      public Builder setSourceBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
        source_ = value;
        onChanged();
        return this;
      }

      /**
       * Starts as the shared empty list with the ownership bit clear, so nothing is allocated
       * until the first change.
       */
      private List<almerix.lib.recordfetcher.ResultFeed.ResultCommand> cmds_ =
        java.util.Collections.emptyList();
      /**
       * Copy-on-write step: when this builder does not own cmds_, it copies the list into a new
       * ArrayList and sets bit 0x2 before any change.
       */
      private void ensureCmdsIsMutable() {
        if (!((bitField0_ & 0x00000002) == 0x00000002)) {
          cmds_ = new java.util.ArrayList<almerix.lib.recordfetcher.ResultFeed.ResultCommand>(cmds_);
          bitField0_ |= 0x00000002;
         }
      }

      /**
       * Null until getCmdsFieldBuilder runs; from then on cmds_ is null and each command accessor
       * goes through this field builder, which is why every method below branches on it.
       */
      private RepeatedFieldBuilder<
          almerix.lib.recordfetcher.ResultFeed.ResultCommand, almerix.lib.recordfetcher.ResultFeed.ResultCommand.Builder, almerix.lib.recordfetcher.ResultFeed.ResultCommandOrBuilder> cmdsBuilder_;

      /**
       * Returns a read-only view in plain-list mode, so callers must use the add, set and remove
       * methods to change the list.
       */
      public List<almerix.lib.recordfetcher.ResultFeed.ResultCommand> getCmdsList() {
        if (cmdsBuilder_ == null) {
          return java.util.Collections.unmodifiableList(cmds_);
        } else {
          return cmdsBuilder_.getMessageList();
        }
      }
      public int getCmdsCount() {
        if (cmdsBuilder_ == null) {
          return cmds_.size();
        } else {
          return cmdsBuilder_.getCount();
        }
      }
      public almerix.lib.recordfetcher.ResultFeed.ResultCommand getCmds(int index) {
        if (cmdsBuilder_ == null) {
          return cmds_.get(index);
        } else {
          return cmdsBuilder_.getMessage(index);
        }
      }
      /**
       * The index must already exist, since List.set throws IndexOutOfBoundsException otherwise; a
       * null value throws NullPointerException in plain-list mode.
       */
      public Builder setCmds(
          int index, almerix.lib.recordfetcher.ResultFeed.ResultCommand value) {
        if (cmdsBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureCmdsIsMutable();
          cmds_.set(index, value);
          onChanged();
        } else {
          cmdsBuilder_.setMessage(index, value);
        }
        return this;
      }
      /**
       * Calls build on the given builder, so a command missing eventId, hostPoint or guestPoint
       * throws here rather than at the envelope's build.
       */
      public Builder setCmds(
          int index, almerix.lib.recordfetcher.ResultFeed.ResultCommand.Builder builderForValue) {
        if (cmdsBuilder_ == null) {
          ensureCmdsIsMutable();
          cmds_.set(index, builderForValue.build());
          onChanged();
        } else {
          cmdsBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
      }
      public Builder addCmds(almerix.lib.recordfetcher.ResultFeed.ResultCommand value) {
        if (cmdsBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureCmdsIsMutable();
          cmds_.add(value);
          onChanged();
        } else {
          cmdsBuilder_.addMessage(value);
        }
        return this;
      }
      /**
       * Inserts at the index and shifts later commands right; valid indexes run from 0 to the
       * current count.
       */
      public Builder addCmds(
          int index, almerix.lib.recordfetcher.ResultFeed.ResultCommand value) {
        if (cmdsBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureCmdsIsMutable();
          cmds_.add(index, value);
          onChanged();
        } else {
          cmdsBuilder_.addMessage(index, value);
        }
        return this;
      }
      public Builder addCmds(
          almerix.lib.recordfetcher.ResultFeed.ResultCommand.Builder builderForValue) {
        if (cmdsBuilder_ == null) {
          ensureCmdsIsMutable();
          cmds_.add(builderForValue.build());
          onChanged();
        } else {
          cmdsBuilder_.addMessage(builderForValue.build());
        }
        return this;
      }
      public Builder addCmds(
          int index, almerix.lib.recordfetcher.ResultFeed.ResultCommand.Builder builderForValue) {
        if (cmdsBuilder_ == null) {
          ensureCmdsIsMutable();
          cmds_.add(index, builderForValue.build());
          onChanged();
        } else {
          cmdsBuilder_.addMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * Makes sure this builder owns the list, then appends the values in iteration order.
       */
      public Builder addAllCmds(
          Iterable<? extends almerix.lib.recordfetcher.ResultFeed.ResultCommand> values) {
        if (cmdsBuilder_ == null) {
          ensureCmdsIsMutable();
          GeneratedMessage.Builder.addAll(
              values, cmds_);
          onChanged();
        } else {
          cmdsBuilder_.addAllMessages(values);
        }
        return this;
      }
      /**
       * Drops the list without copying it, returning to the shared empty list with the ownership
       * bit clear.
       */
      public Builder clearCmds() {
        if (cmdsBuilder_ == null) {
          cmds_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000002);
          onChanged();
        } else {
          cmdsBuilder_.clear();
        }
        return this;
      }
      /**
       * Removes the command at the index and shifts later ones left, after making sure the list is
       * owned.
       */
      public Builder removeCmds(int index) {
        if (cmdsBuilder_ == null) {
          ensureCmdsIsMutable();
          cmds_.remove(index);
          onChanged();
        } else {
          cmdsBuilder_.remove(index);
        }
        return this;
      }
      /**
       * Switches this builder into field-builder mode for good and returns a live builder for the
       * command at the index, so edits show up at the envelope's next build.
       */
      public almerix.lib.recordfetcher.ResultFeed.ResultCommand.Builder getCmdsBuilder(
          int index) {
        return getCmdsFieldBuilder().getBuilder(index);
      }
      public almerix.lib.recordfetcher.ResultFeed.ResultCommandOrBuilder getCmdsOrBuilder(
          int index) {
        if (cmdsBuilder_ == null) {
          return cmds_.get(index);  } else {
          return cmdsBuilder_.getMessageOrBuilder(index);
        }
      }
      public List<? extends almerix.lib.recordfetcher.ResultFeed.ResultCommandOrBuilder>
           getCmdsOrBuilderList() {
        if (cmdsBuilder_ != null) {
          return cmdsBuilder_.getMessageOrBuilderList();
        } else {
          return java.util.Collections.unmodifiableList(cmds_);
        }
      }
      /**
       * Appends a builder seeded from the empty default command; its required fields must be set
       * before the envelope's build succeeds.
       */
      public almerix.lib.recordfetcher.ResultFeed.ResultCommand.Builder addCmdsBuilder() {
        return getCmdsFieldBuilder().addBuilder(
            almerix.lib.recordfetcher.ResultFeed.ResultCommand.getDefaultInstance());
      }
      public almerix.lib.recordfetcher.ResultFeed.ResultCommand.Builder addCmdsBuilder(
          int index) {
        return getCmdsFieldBuilder().addBuilder(
            index, almerix.lib.recordfetcher.ResultFeed.ResultCommand.getDefaultInstance());
      }
      public List<almerix.lib.recordfetcher.ResultFeed.ResultCommand.Builder>
           getCmdsBuilderList() {
        return getCmdsFieldBuilder().getBuilderList();
      }
      /**
       * Hands the current list and its ownership bit to a new RepeatedFieldBuilder, which copies
       * the list only if it does not own it, then sets cmds_ to null so that only the field
       * builder holds the commands.
       */
      private RepeatedFieldBuilder<
          almerix.lib.recordfetcher.ResultFeed.ResultCommand, almerix.lib.recordfetcher.ResultFeed.ResultCommand.Builder, almerix.lib.recordfetcher.ResultFeed.ResultCommandOrBuilder>
          getCmdsFieldBuilder() {
        if (cmdsBuilder_ == null) {
          cmdsBuilder_ = new RepeatedFieldBuilder<
              almerix.lib.recordfetcher.ResultFeed.ResultCommand, almerix.lib.recordfetcher.ResultFeed.ResultCommand.Builder, almerix.lib.recordfetcher.ResultFeed.ResultCommandOrBuilder>(
                  cmds_,
                  ((bitField0_ & 0x00000002) == 0x00000002),
                  getParentForChildren(),
                  isClean());
          cmds_ = null;
        }
        return cmdsBuilder_;
      }

      private long epoch_ ;
      public boolean hasEpoch() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      public long getEpoch() {
        return epoch_;
      }
      /**
       * Sets builder bit 0x4, which buildPartial moves to message bit 0x2.
       */
      public Builder setEpoch(long value) {
        bitField0_ |= 0x00000004;
        epoch_ = value;
        onChanged();
        return this;
      }
      public Builder clearEpoch() {
        bitField0_ = (bitField0_ & ~0x00000004);
        epoch_ = 0L;
        onChanged();
        return this;
      }
    }

    static {
      defaultInstance = new ResultFeedMessage(true);
      defaultInstance.initFields();
    }
  }

  /**
   * Read-only view shared by ResultCommand and its Builder, so code can inspect either without
   * building a message.
   */
  public interface ResultCommandOrBuilder
      extends com.google.protobuf.MessageOrBuilder {
    boolean hasEventId();
    String getEventId();
    ByteString
        getEventIdBytes();
    boolean hasHostPoint();
    int getHostPoint();
    boolean hasGuestPoint();
    int getGuestPoint();
    boolean hasHostExpelled();
    int getHostExpelled();
    boolean hasGuestExpelled();
    int getGuestExpelled();
    boolean hasHostPointHalfTime();
    int getHostPointHalfTime();
    boolean hasGuestPointHalfTime();
    int getGuestPointHalfTime();
    boolean hasHostExpelledHalfTime();
    int getHostExpelledHalfTime();
    boolean hasGuestExpelledHalfTime();
    int getGuestExpelledHalfTime();
    boolean hasLeague();
    String getLeague();
    ByteString
        getLeagueBytes();
    boolean hasHost();
    String getHost();
    ByteString
        getHostBytes();
    boolean hasGuest();
    String getGuest();
    ByteString
        getGuestBytes();
    boolean hasStartTime();
    long getStartTime();
  }
  /**
   * Read-only view shared by ResultFeedMessage and its Builder; getCmdsOrBuilder returns live
   * builders when the field builder is in use.
   */
  public interface ResultFeedMessageOrBuilder
      extends com.google.protobuf.MessageOrBuilder {
    boolean hasSource();
    String getSource();
    ByteString
        getSourceBytes();
    List<almerix.lib.recordfetcher.ResultFeed.ResultCommand>
        getCmdsList();
    almerix.lib.recordfetcher.ResultFeed.ResultCommand getCmds(int index);
    int getCmdsCount();
    List<? extends almerix.lib.recordfetcher.ResultFeed.ResultCommandOrBuilder>
        getCmdsOrBuilderList();
    almerix.lib.recordfetcher.ResultFeed.ResultCommandOrBuilder getCmdsOrBuilder(
        int index);
    boolean hasEpoch();
    long getEpoch();
  }
  /**
   * Set by the descriptor assigner in the static block below; the nested classes' getDescriptor
   * and accessor-table methods read these.
   */
  private static com.google.protobuf.Descriptors.Descriptor
    internal_static_almerix_lib_recordfetcher_ResultCommand_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_almerix_lib_recordfetcher_ResultCommand_fieldAccessorTable;
  private static com.google.protobuf.Descriptors.Descriptor
    internal_static_almerix_lib_recordfetcher_ResultFeedMessage_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_almerix_lib_recordfetcher_ResultFeedMessage_fieldAccessorTable;

  /**
   * Returns the file descriptor built in the static block below, which lists both message types.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized form of the result_feed.proto file descriptor.
    String[] descriptorData = {
      "\n\021result_feed.proto\022\031almerix.lib.recordf" +
      "etcher\"\272\002\n\rResultCommand\022\020\n\010event_id\030\001 \002(" +
      "\t\022\022\n\nhost_point\030\002 \002(\r\022\023\n\013guest_point\030\003 \002" +
      "(\r\022\025\n\rhost_expelled\030\004 \001(\r\022\026\n\016guest_expel" +
      "led\030\005 \001(\r\022\034\n\024host_point_half_time\030\006 \001(\r\022" +
      "\035\n\025guest_point_half_time\030\007 \001(\r\022\037\n\027host_" +
      "expelled_half_time\030\010 \001(\r\022 \n\030guest_expel" +
      "led_half_time\030\t \001(\r\022\016\n\006league\030\024 \001(\t\022\014\n\004h" +
      "ost\030\025 \001(\t\022\r\n\005guest\030\026 \001(\t\022\022\n\nstart_time\030" +
      "\027 \001(\004\"j\n\021ResultFeedMessage\022\016\n\006source\030\001 \002" +
      "(\t\0226\n\004cmds\030\002 \003(\0132(.almerix.lib.recordfet" +
      "cher.ResultCommand\022\r\n\005epoch\030\003 \002(\004B\002H\001"
    };
    // Called once the descriptor data has been parsed. Index 0 and 1 must follow the order in
    // which the two messages appear in that data, and the name arrays must match the accessor
    // method names, since the accessor tables look those methods up by name.
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
        new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
          public com.google.protobuf.ExtensionRegistry assignDescriptors(
              com.google.protobuf.Descriptors.FileDescriptor root) {
            descriptor = root;
            internal_static_almerix_lib_recordfetcher_ResultCommand_descriptor =
              getDescriptor().getMessageTypes().get(0);
            internal_static_almerix_lib_recordfetcher_ResultCommand_fieldAccessorTable = new
              com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                internal_static_almerix_lib_recordfetcher_ResultCommand_descriptor,
                new String[] { "EventId", "HostPoint", "GuestPoint", "HostExpelled", "GuestExpelled", "HostPointHalfTime", "GuestPointHalfTime", "HostExpelledHalfTime", "GuestExpelledHalfTime", "League", "Host", "Guest", "StartTime", });
            internal_static_almerix_lib_recordfetcher_ResultFeedMessage_descriptor =
              getDescriptor().getMessageTypes().get(1);
            internal_static_almerix_lib_recordfetcher_ResultFeedMessage_fieldAccessorTable = new
              com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                internal_static_almerix_lib_recordfetcher_ResultFeedMessage_descriptor,
                new String[] { "Source", "Cmds", "Epoch", });
            // Returning null tells the descriptor builder that no extension registry is needed.
            return null;
          }
        };
    // Builds the file descriptor from the data with no dependency files and then invokes the
    // assigner above.
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
        }, assigner);
  }
}
