/*
 * Defines four protocol-buffer message types, each as an immutable message class paired with a
 * mutable Builder and a shared read-only OrBuilder interface: PeerEndpoint (a flag, raw ip bytes
 * and a port) and three messages that carry uid and peer-tag strings plus one or more PeerEndpoint
 * values. Values flow one way: callers fill a Builder, buildPartial copies its fields and presence
 * bits into a fresh message, and build or buildParsed then rejects any message whose required
 * fields are missing. Parsing runs the same path in reverse: each static parseFrom makes a
 * Builder, whose mergeFrom loop dispatches on wire tags until end of input, and finishes with
 * buildParsed. Serializing goes through getSerializedSize, which memoizes sizes and byte forms,
 * and then writeTo. All types share static state set once by the outer static initializer: the
 * file descriptor, one descriptor per type, and the accessor tables that the library's
 * reflection-based methods read.
 */
package com.c35.eq.server.internal.protobuf;

import com.google.protobuf.ExtensionRegistry;

/**
 * Holder class with no instances; everything it owns is static, and the descriptor fields near its
 * end must be assigned by its static block before any message's reflection-based methods can work.
 */
public final class P2PProtocol {
  private P2PProtocol() {}
  /**
   * The body is empty, so passing a registry leaves it unchanged; it exists so callers can treat
   * this protocol like any other protocol-buffer file.
   */
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
  }
  /**
   * Read-only view implemented by both P2PS2PMessage and its Builder, so code that only reads
   * fields can accept either a finished message or one still being filled.
   */
  public interface P2PS2PMessageOrBuilder
      extends com.google.protobuf.MessageOrBuilder {
    
    // required string senderUid = 1;
    boolean hasSenderUid();
    String getSenderUid();
    
    // required string senderPeerTag = 2;
    boolean hasSenderPeerTag();
    String getSenderPeerTag();
    
    // repeated .PeerEndpoint senderEndpoints = 3;
    java.util.List<PeerEndpoint> 
        getSenderEndpointsList();
    /**
     * Throws IndexOutOfBoundsException when index is outside 0 to getSenderEndpointsCount() minus
     * 1, in both implementations.
     */
    PeerEndpoint getSenderEndpoints(int index);
    int getSenderEndpointsCount();
    java.util.List<? extends PeerEndpointOrBuilder> 
        getSenderEndpointsOrBuilderList();
    PeerEndpointOrBuilder getSenderEndpointsOrBuilder(
        int index);
  }
  /**
   * Immutable message with two required strings and a repeated list of PeerEndpoint values; its
   * fields are written only by Builder.buildPartial and by initFields for the default instance,
   * after which they never change, which is what lets the size and initialized checks below be
   * memoized.
   */
  public static final class P2PS2PMessage extends
      com.google.protobuf.GeneratedMessage
      implements P2PS2PMessageOrBuilder {
    // Use P2PS2PMessage.newBuilder() to construct.
    private P2PS2PMessage(Builder builder) {
      // The base constructor takes the builder's unknown fields; the declared fields are assigned
      // by buildPartial right after this returns.
      super(builder);
    }
    /**
     * Used only by the static block to create the default instance; fields stay null until
     * initFields runs there.
     */
    private P2PS2PMessage(boolean noInit) {}
    
    /**
     * Shared empty instance with no field present; Builder.mergeFrom compares against it by
     * identity to skip merging it at all.
     */
    private static final P2PS2PMessage defaultInstance;
    public static P2PS2PMessage getDefaultInstance() {
      return defaultInstance;
    }
    
    public P2PS2PMessage getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    /**
     * Reads a static field of the outer class, so calling it first runs the outer static
     * initializer, which assigns the descriptor before the value is returned.
     */
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return com.c35.eq.server.internal.protobuf.P2PProtocol.internal_static_P2PS2PMessage_descriptor;
    }
    
    /**
     * The base class uses this table for reflection-based access (getField, setField and similar),
     * mapping the descriptor's fields to the typed accessors by name.
     */
    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return com.c35.eq.server.internal.protobuf.P2PProtocol.internal_static_P2PS2PMessage_fieldAccessorTable;
    }
    
    /**
     * Presence bits: 0x1 means senderUid was set, 0x2 means senderPeerTag was set; the repeated
     * list has no bit here, since presence for it is just a non-empty list.
     */
    private int bitField0_;
    // required string senderUid = 1;
    public static final int SENDERUID_FIELD_NUMBER = 1;
    /**
     * Holds either a String or a ByteString; parsing stores raw bytes and the getters below switch
     * the form lazily, so each form is produced at most once per access pattern.
     */
    private java.lang.Object senderUid_;
    /**
     * Tests presence, not content: a field explicitly set to the empty string still reports true,
     * and only an unset field makes isInitialized fail.
     */
    public boolean hasSenderUid() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * Returns the cached String when there is one; otherwise decodes the stored bytes as UTF-8 on
     * each call until a decode succeeds cleanly.
     */
    public String getSenderUid() {
      java.lang.Object ref = senderUid_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        // The decoded String replaces the bytes only when the bytes are valid UTF-8; malformed
        // bytes stay stored, so writeTo sends back the exact bytes that arrived instead of the
        // replacement characters that decoding put in.
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          senderUid_ = s;
        }
        return s;
      }
    }
    /**
     * Used only by getSerializedSize and writeTo; it encodes a String once and keeps the
     * ByteString, so the size computation and the later write see the same bytes and the encoding
     * is not repeated.
     */
    private com.google.protobuf.ByteString getSenderUidBytes() {
      java.lang.Object ref = senderUid_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8((String) ref);
        senderUid_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    
    // required string senderPeerTag = 2;
    public static final int SENDERPEERTAG_FIELD_NUMBER = 2;
    private java.lang.Object senderPeerTag_;
    public boolean hasSenderPeerTag() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * Same lazy String-or-bytes scheme as getSenderUid, working on the senderPeerTag_ slot and its
     * 0x2 presence bit.
     */
    public String getSenderPeerTag() {
      java.lang.Object ref = senderPeerTag_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          senderPeerTag_ = s;
        }
        return s;
      }
    }
    /**
     * Same caching as getSenderUidBytes, so sizing and writing senderPeerTag reuse one encoding.
     */
    private com.google.protobuf.ByteString getSenderPeerTagBytes() {
      java.lang.Object ref = senderPeerTag_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8((String) ref);
        senderPeerTag_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    
    // repeated .PeerEndpoint senderEndpoints = 3;
    public static final int SENDERENDPOINTS_FIELD_NUMBER = 3;
    /**
     * Assigned from the Builder in buildPartial; it is either the empty list from initFields, an
     * unmodifiable wrapper or a list taken from another message, so it is not changed after
     * construction.
     */
    private java.util.List<PeerEndpoint> senderEndpoints_;
    /**
     * Returns the stored list itself without copying it; callers get the same list object on every
     * call.
     */
    public java.util.List<PeerEndpoint> getSenderEndpointsList() {
      return senderEndpoints_;
    }
    /**
     * Returns the same list as getSenderEndpointsList, typed by the read-only interface so message
     * and Builder share one signature.
     */
    public java.util.List<? extends PeerEndpointOrBuilder> 
        getSenderEndpointsOrBuilderList() {
      return senderEndpoints_;
    }
    public int getSenderEndpointsCount() {
      return senderEndpoints_.size();
    }
    public PeerEndpoint getSenderEndpoints(int index) {
      return senderEndpoints_.get(index);
    }
    public PeerEndpointOrBuilder getSenderEndpointsOrBuilder(
        int index) {
      return senderEndpoints_.get(index);
    }
    
    /**
     * Sets the values the default instance reports: empty strings and an empty list; with
     * bitField0_ still zero, every has-method on the default instance returns false.
     */
    private void initFields() {
      senderUid_ = "";
      senderPeerTag_ = "";
      senderEndpoints_ = java.util.Collections.emptyList();
    }
    /**
     * Tri-state cache of isInitialized: -1 not yet computed, 0 false, 1 true; caching is sound
     * because the message never changes after construction.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * Checks both required strings first, then asks each endpoint to check its own three required
     * fields, stopping at the first failure and caching the answer.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;
      
      if (!hasSenderUid()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasSenderPeerTag()) {
        memoizedIsInitialized = 0;
        return false;
      }
      // Example: with two endpoints where the second lacks its port, i reaches 1, that endpoint's
      // isInitialized is false, and 0 is cached so later calls return false at once.
      for (int i = 0; i < getSenderEndpointsCount(); i++) {
        if (!getSenderEndpoints(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }
    
    /**
     * Writes the present fields in field-number order, then any unknown fields, matching the byte
     * count that getSerializedSize reports.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Called for its side effects: it fills the size memo for this message and for each nested
      // endpoint, which writeMessage needs when it writes each length prefix, and it converts the
      // strings to their cached byte form.
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeBytes(1, getSenderUidBytes());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeBytes(2, getSenderPeerTagBytes());
      }
      // Each endpoint goes out as tag 26, a length, then its own fields; an empty list writes
      // nothing.
      for (int i = 0; i < senderEndpoints_.size(); i++) {
        output.writeMessage(3, senderEndpoints_.get(i));
      }
      // Unknown fields kept from parsing are written last, so data under field numbers this type
      // does not declare passes through a parse and write round trip.
      getUnknownFields().writeTo(output);
    }
    
    /**
     * -1 means not yet computed; any real size is zero or more, so the sentinel cannot clash with
     * one.
     */
    private int memoizedSerializedSize = -1;
    /**
     * Example: senderUid "abc" costs 1 tag byte, 1 length byte and 3 data bytes, 5 in all;
     * senderPeerTag "t" costs 3; with no endpoints and no unknown fields the cached size is 8.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(1, getSenderUidBytes());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(2, getSenderPeerTagBytes());
      }
      for (int i = 0; i < senderEndpoints_.size(); i++) {
        // Each endpoint adds a tag byte, a varint length and its own size; an endpoint of 11 bytes
        // adds 1 + 1 + 11 = 13.
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(3, senderEndpoints_.get(i));
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }
    
    /**
     * Fixed serial version for Java serialization of this class.
     */
    private static final long serialVersionUID = 0L;
    /**
     * Java serialization is routed through the base class, which replaces the object with a form
     * holding its protocol-buffer bytes rather than writing these fields directly.
     */
    @java.lang.Override
    protected java.lang.Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }
    
    /**
     * Parses into a new Builder and finishes with buildParsed, so missing required fields surface
     * as InvalidProtocolBufferException rather than as a partly filled message.
     */
    public static P2PS2PMessage parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    /**
     * Same as the overload above, but the registry is consulted for extension fields while
     * parsing; this protocol declares none, so unrecognized fields still end up among the unknown
     * fields.
     */
    public static P2PS2PMessage parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    /**
     * Byte-array form of the same parse-then-check path.
     */
    public static P2PS2PMessage parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static P2PS2PMessage parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    /**
     * Reads until the stream ends, so it suits a stream holding exactly one message; use
     * parseDelimitedFrom when several messages share a stream.
     */
    public static P2PS2PMessage parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static P2PS2PMessage parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Expects a varint length prefix before the message bytes; returns null instead of throwing
     * when mergeDelimitedFrom reports that no message was there because the stream had already
     * ended.
     */
    public static P2PS2PMessage parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static P2PS2PMessage parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    /**
     * Reads from a stream that is already positioned at this message's bytes and stops at tag 0 or
     * at an end-group tag.
     */
    public static P2PS2PMessage parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static P2PS2PMessage parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    /**
     * Every Builder starts empty: both strings unset and the list in its shared empty form.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies the prototype by merging it into a fresh Builder; a default-instance prototype yields
     * an empty Builder because mergeFrom returns at once on it.
     */
    public static Builder newBuilder(P2PS2PMessage prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    /**
     * Returns a Builder holding this message's values; changing that Builder never changes this
     * message.
     */
    public Builder toBuilder() { return newBuilder(this); }
    
    /**
     * Used by the library when this type is nested inside another builder; the parent is told of
     * changes so it can drop its cached state.
     */
    @java.lang.Override
    protected Builder newBuilderForType(
        com.google.protobuf.GeneratedMessage.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Mutable counterpart of P2PS2PMessage; the endpoints live either in a plain list
     * (senderEndpointsBuilder_ null) or, once a nested builder is requested, in a
     * RepeatedFieldBuilder, and every list method below branches on which mode is active.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder>
       implements com.c35.eq.server.internal.protobuf.P2PProtocol.P2PS2PMessageOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return com.c35.eq.server.internal.protobuf.P2PProtocol.internal_static_P2PS2PMessage_descriptor;
      }
      
      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return com.c35.eq.server.internal.protobuf.P2PProtocol.internal_static_P2PS2PMessage_fieldAccessorTable;
      }
      
      // Construct using com.c35.eq.server.internal.protobuf.P2PProtocol.P2PS2PMessage.newBuilder()
      private Builder() {
        super();
        // Switches the list to RepeatedFieldBuilder mode at construction only when the library
        // flag asks for it; otherwise the switch waits until a nested builder is actually
        // requested.
        maybeForceBuilderInitialization();
      }
      
      private Builder(BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * When the library flag alwaysUseFieldBuilders is set, the field builder is created here
       * instead of lazily; otherwise this does nothing.
       */
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
          getSenderEndpointsFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }
      
      /**
       * Resets both strings and their presence bits, then empties the endpoints in whichever mode
       * is active; in list mode the mutable bit 0x4 is cleared too so the next add copies into a
       * fresh list.
       */
      public Builder clear() {
        super.clear();
        senderUid_ = "";
        bitField0_ = (bitField0_ & ~0x00000001);
        senderPeerTag_ = "";
        bitField0_ = (bitField0_ & ~0x00000002);
        if (senderEndpointsBuilder_ == null) {
          senderEndpoints_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000004);
        } else {
          senderEndpointsBuilder_.clear();
        }
        return this;
      }
      
      /**
       * Takes a snapshot with buildPartial and merges it into a new Builder; since buildPartial
       * freezes the list and clears the mutable bit, neither builder can change a list the other
       * still reads.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }
      
      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return com.c35.eq.server.internal.protobuf.P2PProtocol.P2PS2PMessage.getDescriptor();
      }
      
      public com.c35.eq.server.internal.protobuf.P2PProtocol.P2PS2PMessage getDefaultInstanceForType() {
        return com.c35.eq.server.internal.protobuf.P2PProtocol.P2PS2PMessage.getDefaultInstance();
      }
      
      /**
       * Throws the unchecked UninitializedMessageException when a required field of the message or
       * of any endpoint is missing; buildPartial has already run, so the builder remains usable
       * afterwards.
       */
      public com.c35.eq.server.internal.protobuf.P2PProtocol.P2PS2PMessage build() {
        com.c35.eq.server.internal.protobuf.P2PProtocol.P2PS2PMessage result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      
      /**
       * Used only by the parse methods; it turns the same missing-field failure into the checked
       * InvalidProtocolBufferException that parse callers already handle.
       */
      private com.c35.eq.server.internal.protobuf.P2PProtocol.P2PS2PMessage buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        com.c35.eq.server.internal.protobuf.P2PProtocol.P2PS2PMessage result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return result;
      }
      
      /**
       * Copies the current values into a new message without any required-field check; build and
       * buildParsed add that check on top.
       */
      public com.c35.eq.server.internal.protobuf.P2PProtocol.P2PS2PMessage buildPartial() {
        com.c35.eq.server.internal.protobuf.P2PProtocol.P2PS2PMessage result = new com.c35.eq.server.internal.protobuf.P2PProtocol.P2PS2PMessage(this);
        // The result's presence bits are rebuilt bit by bit, so the builder-only bit 0x4 that
        // marks list ownership never reaches the message.
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        // The string slot is copied as is, String or ByteString, so any lazy decode state carries
        // over to the message.
        result.senderUid_ = senderUid_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.senderPeerTag_ = senderPeerTag_;
        // In list mode the list is handed to the message; in builder mode the field builder
        // produces the list.
        if (senderEndpointsBuilder_ == null) {
          if (((bitField0_ & 0x00000004) == 0x00000004)) {
            // The message now shares this list, so it is wrapped as unmodifiable and the mutable
            // bit is cleared; the next change through this builder then copies it in
            // ensureSenderEndpointsIsMutable instead of altering the message's list.
            senderEndpoints_ = java.util.Collections.unmodifiableList(senderEndpoints_);
            bitField0_ = (bitField0_ & ~0x00000004);
          }
          result.senderEndpoints_ = senderEndpoints_;
        } else {
          result.senderEndpoints_ = senderEndpointsBuilder_.build();
        }
        // Only bits 0x1 and 0x2 can be set here, one per required string.
        result.bitField0_ = to_bitField0_;
        // Lets the base class note that the builder's state has been handed to a message, for its
        // change tracking.
        onBuilt();
        return result;
      }
      
      /**
       * A P2PS2PMessage goes to the typed overload below; any other message type falls back to the
       * base class's descriptor-driven merge.
       */
      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof com.c35.eq.server.internal.protobuf.P2PProtocol.P2PS2PMessage) {
          return mergeFrom((com.c35.eq.server.internal.protobuf.P2PProtocol.P2PS2PMessage)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }
      
      /**
       * Merging follows protocol-buffer rules: each string present in other replaces this
       * builder's value, endpoints from other are appended after the current ones, and unknown
       * fields are combined.
       */
      public Builder mergeFrom(com.c35.eq.server.internal.protobuf.P2PProtocol.P2PS2PMessage other) {
        // Identity check against the shared empty instance; merging it could change nothing, so
        // the method returns without touching state or firing onChanged.
        if (other == com.c35.eq.server.internal.protobuf.P2PProtocol.P2PS2PMessage.getDefaultInstance()) return this;
        if (other.hasSenderUid()) {
          setSenderUid(other.getSenderUid());
        }
        if (other.hasSenderPeerTag()) {
          setSenderPeerTag(other.getSenderPeerTag());
        }
        if (senderEndpointsBuilder_ == null) {
          // An empty other list leaves everything as it is and fires no change notification.
          if (!other.senderEndpoints_.isEmpty()) {
            if (senderEndpoints_.isEmpty()) {
              // With nothing of its own yet, the builder takes other's list without copying and
              // clears the mutable bit, so the first later change copies it instead of altering
              // other's contents.
              senderEndpoints_ = other.senderEndpoints_;
              bitField0_ = (bitField0_ & ~0x00000004);
            } else {
              // With endpoints already present, the list is made private and mutable first and
              // then gets other's endpoints appended; example: 2 existing plus 3 from other gives
              // 5, in that order.
              ensureSenderEndpointsIsMutable();
              senderEndpoints_.addAll(other.senderEndpoints_);
            }
            onChanged();
          }
        } else {
          if (!other.senderEndpoints_.isEmpty()) {
            // An empty field builder is dropped and replaced by other's list, so a merge into a
            // fresh builder costs no copy; a new field builder is made right away only when the
            // library flag demands it.
            if (senderEndpointsBuilder_.isEmpty()) {
              senderEndpointsBuilder_.dispose();
              senderEndpointsBuilder_ = null;
              senderEndpoints_ = other.senderEndpoints_;
              bitField0_ = (bitField0_ & ~0x00000004);
              senderEndpointsBuilder_ = 
                com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders ?
                   getSenderEndpointsFieldBuilder() : null;
            } else {
              // A non-empty field builder keeps its entries and appends other's endpoints after
              // them.
              senderEndpointsBuilder_.addAllMessages(other.senderEndpoints_);
            }
          }
        }
        // Unknown fields from other are combined with this builder's, so nothing parsed into
        // either side is lost.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }
      
      /**
       * Same checks as the message's isInitialized, but recomputed on each call because the
       * builder can change between calls.
       */
      public final boolean isInitialized() {
        if (!hasSenderUid()) {
          
          return false;
        }
        if (!hasSenderPeerTag()) {
          
          return false;
        }
        for (int i = 0; i < getSenderEndpointsCount(); i++) {
          if (!getSenderEndpoints(i).isInitialized()) {
            
            return false;
          }
        }
        return true;
      }
      
      /**
       * Reads tag after tag until input ends or an end-group tag appears; each tag is the field
       * number shifted left by 3 plus a wire type, and wire type 2 marks a length-delimited value.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        // Starts from the unknown fields already held, so parsing into a non-empty builder adds to
        // them rather than replacing them.
        com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          com.google.protobuf.UnknownFieldSet.newBuilder(
            this.getUnknownFields());
        while (true) {
          // readTag returns 0 at end of input, which ends the loop through case 0.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              this.setUnknownFields(unknownFields.build());
              onChanged();
              return this;
            // Any tag this type does not declare is stored among the unknown fields;
            // parseUnknownField returns false only for an end-group tag, which ends this message.
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                this.setUnknownFields(unknownFields.build());
                onChanged();
                return this;
              }
              break;
            }
            // Tag 10 is field 1 with wire type 2, (1 << 3) | 2; a repeated occurrence overwrites
            // the earlier value, so the last one wins.
            case 10: {
              bitField0_ |= 0x00000001;
              // Raw bytes are stored without decoding; getSenderUid decodes them only when asked.
              senderUid_ = input.readBytes();
              break;
            }
            // Tag 18 is field 2 with wire type 2, (2 << 3) | 2.
            case 18: {
              bitField0_ |= 0x00000002;
              senderPeerTag_ = input.readBytes();
              break;
            }
            // Tag 26 is field 3 with wire type 2, (3 << 3) | 2; each occurrence parses one
            // endpoint and appends it, so n occurrences give n list entries in wire order.
            case 26: {
              com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint.Builder subBuilder = com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              // buildPartial lets an endpoint missing its port or ip through here; the missing
              // field is caught afterwards when buildParsed calls isInitialized.
              addSenderEndpoints(subBuilder.buildPartial());
              break;
            }
          }
        }
      }
      
      /**
       * Builder bits: 0x1 and 0x2 mark the two strings as set; 0x4 marks that senderEndpoints_ is
       * this builder's own mutable ArrayList and not a shared or empty list.
       */
      private int bitField0_;
      
      // required string senderUid = 1;
      private java.lang.Object senderUid_ = "";
      public boolean hasSenderUid() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * Unlike the message getter, this decodes and caches without a UTF-8 validity check, because
       * a builder's value is about to be replaced or copied anyway.
       */
      public String getSenderUid() {
        java.lang.Object ref = senderUid_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
          senderUid_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * Null is rejected with NullPointerException; clearSenderUid is the way to unset the field.
       */
      public Builder setSenderUid(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
        senderUid_ = value;
        onChanged();
        return this;
      }
      /**
       * Clears the presence bit and restores the default instance's value, the empty string, so
       * isInitialized is false again until a new value is set.
       */
      public Builder clearSenderUid() {
        bitField0_ = (bitField0_ & ~0x00000001);
        senderUid_ = getDefaultInstance().getSenderUid();
        onChanged();
        return this;
      }
      /**
       * Package-private setter for raw bytes, with no null or UTF-8 check; the bytes are decoded
       * only when getSenderUid is called.
       */
      void setSenderUid(com.google.protobuf.ByteString value) {
        bitField0_ |= 0x00000001;
        senderUid_ = value;
        onChanged();
      }
      
      // required string senderPeerTag = 2;
      private java.lang.Object senderPeerTag_ = "";
      public boolean hasSenderPeerTag() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      public String getSenderPeerTag() {
        java.lang.Object ref = senderPeerTag_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
          senderPeerTag_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * Same null rule and presence bit handling as setSenderUid, for bit 0x2.
       */
      public Builder setSenderPeerTag(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        senderPeerTag_ = value;
        onChanged();
        return this;
      }
      public Builder clearSenderPeerTag() {
        bitField0_ = (bitField0_ & ~0x00000002);
        senderPeerTag_ = getDefaultInstance().getSenderPeerTag();
        onChanged();
        return this;
      }
      void setSenderPeerTag(com.google.protobuf.ByteString value) {
        bitField0_ |= 0x00000002;
        senderPeerTag_ = value;
        onChanged();
      }
      
      // repeated .PeerEndpoint senderEndpoints = 3;
      private java.util.List<PeerEndpoint> senderEndpoints_ =
        java.util.Collections.emptyList();
      /**
       * Copy-on-write step: if this builder does not own its list yet (bit 0x4 clear), it copies
       * the current contents into a new ArrayList and marks it owned; each list-mode change method
       * calls this first.
       */
      private void ensureSenderEndpointsIsMutable() {
        if (!((bitField0_ & 0x00000004) == 0x00000004)) {
          senderEndpoints_ = new java.util.ArrayList<PeerEndpoint>(senderEndpoints_);
          bitField0_ |= 0x00000004;
         }
      }
      
      /**
       * Null while the endpoints are held as a plain list; once created it holds all the endpoints
       * and senderEndpoints_ is set to null.
       */
      private com.google.protobuf.RepeatedFieldBuilder<
          PeerEndpoint, PeerEndpoint.Builder, PeerEndpointOrBuilder> senderEndpointsBuilder_;
      
      /**
       * In list mode the caller gets an unmodifiable view, so changes must go through the builder
       * methods, which keep the ownership bit and change notices right.
       */
      public java.util.List<PeerEndpoint> getSenderEndpointsList() {
        if (senderEndpointsBuilder_ == null) {
          return java.util.Collections.unmodifiableList(senderEndpoints_);
        } else {
          return senderEndpointsBuilder_.getMessageList();
        }
      }
      /**
       * Count comes from whichever mode is active; in field-builder mode senderEndpoints_ is null
       * and must not be read.
       */
      public int getSenderEndpointsCount() {
        if (senderEndpointsBuilder_ == null) {
          return senderEndpoints_.size();
        } else {
          return senderEndpointsBuilder_.getCount();
        }
      }
      public PeerEndpoint getSenderEndpoints(int index) {
        if (senderEndpointsBuilder_ == null) {
          return senderEndpoints_.get(index);
        } else {
          return senderEndpointsBuilder_.getMessage(index);
        }
      }
      /**
       * Replaces the entry at index; an index outside the current size throws
       * IndexOutOfBoundsException from the list or field builder.
       */
      public Builder setSenderEndpoints(
          int index, PeerEndpoint value) {
        if (senderEndpointsBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureSenderEndpointsIsMutable();
          senderEndpoints_.set(index, value);
          onChanged();
        } else {
          senderEndpointsBuilder_.setMessage(index, value);
        }
        return this;
      }
      /**
       * builderForValue.build() runs the endpoint's required-field check, so an endpoint missing
       * any of its three fields throws here instead of being stored.
       */
      public Builder setSenderEndpoints(
          int index, PeerEndpoint.Builder builderForValue) {
        if (senderEndpointsBuilder_ == null) {
          ensureSenderEndpointsIsMutable();
          senderEndpoints_.set(index, builderForValue.build());
          onChanged();
        } else {
          senderEndpointsBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * Appends at the end; null is rejected up front in list mode, while in field-builder mode
       * the check is left to RepeatedFieldBuilder.
       */
      public Builder addSenderEndpoints(PeerEndpoint value) {
        if (senderEndpointsBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureSenderEndpointsIsMutable();
          senderEndpoints_.add(value);
          onChanged();
        } else {
          senderEndpointsBuilder_.addMessage(value);
        }
        return this;
      }
      /**
       * Inserts before position index; index equal to the current size appends.
       */
      public Builder addSenderEndpoints(
          int index, PeerEndpoint value) {
        if (senderEndpointsBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureSenderEndpointsIsMutable();
          senderEndpoints_.add(index, value);
          onChanged();
        } else {
          senderEndpointsBuilder_.addMessage(index, value);
        }
        return this;
      }
      public Builder addSenderEndpoints(
          PeerEndpoint.Builder builderForValue) {
        if (senderEndpointsBuilder_ == null) {
          ensureSenderEndpointsIsMutable();
          senderEndpoints_.add(builderForValue.build());
          onChanged();
        } else {
          senderEndpointsBuilder_.addMessage(builderForValue.build());
        }
        return this;
      }
      public Builder addSenderEndpoints(
          int index, PeerEndpoint.Builder builderForValue) {
        if (senderEndpointsBuilder_ == null) {
          ensureSenderEndpointsIsMutable();
          senderEndpoints_.add(index, builderForValue.build());
          onChanged();
        } else {
          senderEndpointsBuilder_.addMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * Makes the list private and mutable, then lets the base class helper append every value
       * from the iterable to it, in iteration order.
       */
      public Builder addAllSenderEndpoints(
          Iterable<? extends PeerEndpoint> values) {
        if (senderEndpointsBuilder_ == null) {
          ensureSenderEndpointsIsMutable();
          super.addAll(values, senderEndpoints_);
          onChanged();
        } else {
          senderEndpointsBuilder_.addAllMessages(values);
        }
        return this;
      }
      /**
       * In list mode this drops back to the shared empty list and clears the ownership bit instead
       * of emptying the list in place, so any message sharing the old list keeps it.
       */
      public Builder clearSenderEndpoints() {
        if (senderEndpointsBuilder_ == null) {
          senderEndpoints_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000004);
          onChanged();
        } else {
          senderEndpointsBuilder_.clear();
        }
        return this;
      }
      /**
       * Removes one entry; later entries shift down by one, so removing index 0 from three entries
       * leaves the old entries 1 and 2 at 0 and 1.
       */
      public Builder removeSenderEndpoints(int index) {
        if (senderEndpointsBuilder_ == null) {
          ensureSenderEndpointsIsMutable();
          senderEndpoints_.remove(index);
          onChanged();
        } else {
          senderEndpointsBuilder_.remove(index);
        }
        return this;
      }
      /**
       * Requesting a nested builder switches the field into field-builder mode for good; edits
       * made through the returned builder show up in later buildPartial calls.
       */
      public PeerEndpoint.Builder getSenderEndpointsBuilder(
          int index) {
        return getSenderEndpointsFieldBuilder().getBuilder(index);
      }
      /**
       * In list mode the stored message is returned; in field-builder mode the entry may be a live
       * builder whose values are still changing.
       */
      public PeerEndpointOrBuilder getSenderEndpointsOrBuilder(
          int index) {
        if (senderEndpointsBuilder_ == null) {
          return senderEndpoints_.get(index);  } else {
          return senderEndpointsBuilder_.getMessageOrBuilder(index);
        }
      }
      public java.util.List<? extends PeerEndpointOrBuilder> 
           getSenderEndpointsOrBuilderList() {
        if (senderEndpointsBuilder_ != null) {
          return senderEndpointsBuilder_.getMessageOrBuilderList();
        } else {
          return java.util.Collections.unmodifiableList(senderEndpoints_);
        }
      }
      /**
       * Appends an endpoint builder seeded from the empty default instance; until its ipv4Flag, ip
       * and port are set, build() on this message throws.
       */
      public PeerEndpoint.Builder addSenderEndpointsBuilder() {
        return getSenderEndpointsFieldBuilder().addBuilder(
            PeerEndpoint.getDefaultInstance());
      }
      public PeerEndpoint.Builder addSenderEndpointsBuilder(
          int index) {
        return getSenderEndpointsFieldBuilder().addBuilder(
            index, PeerEndpoint.getDefaultInstance());
      }
      public java.util.List<PeerEndpoint.Builder> 
           getSenderEndpointsBuilderList() {
        return getSenderEndpointsFieldBuilder().getBuilderList();
      }
      /**
       * Creates the RepeatedFieldBuilder on first use, handing it the current list plus a flag
       * saying whether this builder owns that list, so it knows whether it must copy before
       * changing it.
       */
      private com.google.protobuf.RepeatedFieldBuilder<
          PeerEndpoint, PeerEndpoint.Builder, PeerEndpointOrBuilder> 
          getSenderEndpointsFieldBuilder() {
        if (senderEndpointsBuilder_ == null) {
          senderEndpointsBuilder_ = new com.google.protobuf.RepeatedFieldBuilder<
              PeerEndpoint, PeerEndpoint.Builder, PeerEndpointOrBuilder>(
                  senderEndpoints_,
                  ((bitField0_ & 0x00000004) == 0x00000004),
                  getParentForChildren(),
                  isClean());
          // The list now belongs to the field builder; nulling the field makes every accessor go
          // through senderEndpointsBuilder_, which is why each list method checks it first.
          senderEndpoints_ = null;
        }
        return senderEndpointsBuilder_;
      }
    }
    
    static {
      // The default instance is made here, once per class load; its fields come from initFields
      // and its presence bits stay zero.
      defaultInstance = new P2PS2PMessage(true);
      defaultInstance.initFields();
    }
  }
  
  /**
   * Read-only view shared by P2PP2SUdpMessage and its Builder; it adds receiver uid and peer-tag
   * strings and moves the endpoint list to field number 5.
   */
  public interface P2PP2SUdpMessageOrBuilder
      extends com.google.protobuf.MessageOrBuilder {
    
    // required string senderUid = 1;
    boolean hasSenderUid();
    String getSenderUid();
    
    // required string senderPeerTag = 2;
    boolean hasSenderPeerTag();
    String getSenderPeerTag();
    
    // required string receiverUid = 3;
    boolean hasReceiverUid();
    String getReceiverUid();
    
    // required string receiverPeerTag = 4;
    boolean hasReceiverPeerTag();
    String getReceiverPeerTag();
    
    // repeated .PeerEndpoint senderEndpoints = 5;
    java.util.List<PeerEndpoint> 
        getSenderEndpointsList();
    PeerEndpoint getSenderEndpoints(int index);
    int getSenderEndpointsCount();
    java.util.List<? extends PeerEndpointOrBuilder> 
        getSenderEndpointsOrBuilderList();
    PeerEndpointOrBuilder getSenderEndpointsOrBuilder(
        int index);
  }
  /**
   * Immutable message with four required strings and a repeated PeerEndpoint list; it is filled
   * and checked the same way as P2PS2PMessage, with one more pair of presence bits.
   */
  public static final class P2PP2SUdpMessage extends
      com.google.protobuf.GeneratedMessage
      implements P2PP2SUdpMessageOrBuilder {
    // Use P2PP2SUdpMessage.newBuilder() to construct.
    private P2PP2SUdpMessage(Builder builder) {
      super(builder);
    }
    /**
     * Only the static block uses this constructor, for the default instance, whose fields are set
     * by initFields.
     */
    private P2PP2SUdpMessage(boolean noInit) {}
    
    /**
     * Shared empty instance; Builder.mergeFrom returns early when handed exactly this object.
     */
    private static final P2PP2SUdpMessage defaultInstance;
    public static P2PP2SUdpMessage getDefaultInstance() {
      return defaultInstance;
    }
    
    public P2PP2SUdpMessage getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return com.c35.eq.server.internal.protobuf.P2PProtocol.internal_static_P2PP2SUdpMessage_descriptor;
    }
    
    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return com.c35.eq.server.internal.protobuf.P2PProtocol.internal_static_P2PP2SUdpMessage_fieldAccessorTable;
    }
    
    /**
     * Presence bits 0x1, 0x2, 0x4 and 0x8 stand for senderUid, senderPeerTag, receiverUid and
     * receiverPeerTag in field-number order; the list needs no bit.
     */
    private int bitField0_;
    // required string senderUid = 1;
    public static final int SENDERUID_FIELD_NUMBER = 1;
    /**
     * String or ByteString, converted lazily by the two accessors below.
     */
    private java.lang.Object senderUid_;
    public boolean hasSenderUid() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * Decodes stored bytes on demand; the String is kept only when the bytes are valid UTF-8, so
     * malformed input keeps its original bytes for re-serialization.
     */
    public String getSenderUid() {
      java.lang.Object ref = senderUid_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          senderUid_ = s;
        }
        return s;
      }
    }
    /**
     * Encodes once and keeps the bytes, so getSerializedSize and writeTo reuse one encoding.
     */
    private com.google.protobuf.ByteString getSenderUidBytes() {
      java.lang.Object ref = senderUid_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8((String) ref);
        senderUid_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    
    // required string senderPeerTag = 2;
    public static final int SENDERPEERTAG_FIELD_NUMBER = 2;
    private java.lang.Object senderPeerTag_;
    public boolean hasSenderPeerTag() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public String getSenderPeerTag() {
      java.lang.Object ref = senderPeerTag_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          senderPeerTag_ = s;
        }
        return s;
      }
    }
    private com.google.protobuf.ByteString getSenderPeerTagBytes() {
      java.lang.Object ref = senderPeerTag_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8((String) ref);
        senderPeerTag_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    
    // required string receiverUid = 3;
    public static final int RECEIVERUID_FIELD_NUMBER = 3;
    /**
     * Third required string, stored and converted with the same String-or-ByteString scheme.
     */
    private java.lang.Object receiverUid_;
    /**
     * Bit 0x4 here means receiverUid is present; in this type's Builder that bit has the same
     * meaning, and the list's ownership bit moves up to 0x10.
     */
    public boolean hasReceiverUid() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public String getReceiverUid() {
      java.lang.Object ref = receiverUid_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          receiverUid_ = s;
        }
        return s;
      }
    }
    /**
     * Cached encoding of receiverUid for sizing and writing.
     */
    private com.google.protobuf.ByteString getReceiverUidBytes() {
      java.lang.Object ref = receiverUid_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8((String) ref);
        receiverUid_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    
    // required string receiverPeerTag = 4;
    public static final int RECEIVERPEERTAG_FIELD_NUMBER = 4;
    /**
     * Fourth required string, same lazy scheme, presence bit 0x8.
     */
    private java.lang.Object receiverPeerTag_;
    public boolean hasReceiverPeerTag() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    public String getReceiverPeerTag() {
      java.lang.Object ref = receiverPeerTag_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          receiverPeerTag_ = s;
        }
        return s;
      }
    }
    private com.google.protobuf.ByteString getReceiverPeerTagBytes() {
      java.lang.Object ref = receiverPeerTag_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8((String) ref);
        receiverPeerTag_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    
    // repeated .PeerEndpoint senderEndpoints = 5;
    public static final int SENDERENDPOINTS_FIELD_NUMBER = 5;
    /**
     * Frozen endpoint list taken from the Builder by buildPartial; getSenderEndpointsList returns
     * this object itself.
     */
    private java.util.List<PeerEndpoint> senderEndpoints_;
    public java.util.List<PeerEndpoint> getSenderEndpointsList() {
      return senderEndpoints_;
    }
    public java.util.List<? extends PeerEndpointOrBuilder> 
        getSenderEndpointsOrBuilderList() {
      return senderEndpoints_;
    }
    public int getSenderEndpointsCount() {
      return senderEndpoints_.size();
    }
    public PeerEndpoint getSenderEndpoints(int index) {
      return senderEndpoints_.get(index);
    }
    public PeerEndpointOrBuilder getSenderEndpointsOrBuilder(
        int index) {
      return senderEndpoints_.get(index);
    }
    
    /**
     * Defaults for the default instance: four empty strings and an empty list, all reported as
     * absent because no presence bit is set.
     */
    private void initFields() {
      senderUid_ = "";
      senderPeerTag_ = "";
      receiverUid_ = "";
      receiverPeerTag_ = "";
      senderEndpoints_ = java.util.Collections.emptyList();
    }
    /**
     * -1 unknown, 0 false, 1 true; safe to cache because nothing changes after construction.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * Fails on the first of the four required strings that is absent, then on the first endpoint
     * that is missing one of its own required fields.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;
      
      if (!hasSenderUid()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasSenderPeerTag()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasReceiverUid()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasReceiverPeerTag()) {
        memoizedIsInitialized = 0;
        return false;
      }
      // Each endpoint needs ipv4Flag, ip and port; one incomplete entry anywhere in the list makes
      // the whole message uninitialized.
      for (int i = 0; i < getSenderEndpointsCount(); i++) {
        if (!getSenderEndpoints(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }
    
    /**
     * Field-number order 1 to 5, then unknown fields; the size pass runs first so nested lengths
     * and string bytes are ready.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Fills the size memo for this message and every endpoint before any length prefix is
      // written.
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeBytes(1, getSenderUidBytes());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeBytes(2, getSenderPeerTagBytes());
      }
      // receiverUid is field 3, so its tag byte is 26, the same byte that means senderEndpoints in
      // P2PS2PMessage; a byte stream is only meaningful when read with the type it was written as.
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeBytes(3, getReceiverUidBytes());
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeBytes(4, getReceiverPeerTagBytes());
      }
      // Endpoints use field 5, tag 42; an empty list writes no bytes.
      for (int i = 0; i < senderEndpoints_.size(); i++) {
        output.writeMessage(5, senderEndpoints_.get(i));
      }
      getUnknownFields().writeTo(output);
    }
    
    private int memoizedSerializedSize = -1;
    /**
     * Example: sender and receiver uids "u1" and "u2" cost 4 bytes each, peer tags "a" and "b"
     * cost 3 each, so with no endpoints the cached size is 14.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(1, getSenderUidBytes());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(2, getSenderPeerTagBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(3, getReceiverUidBytes());
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(4, getReceiverPeerTagBytes());
      }
      // Each endpoint adds its tag byte, its varint length and its own size to the running total.
      for (int i = 0; i < senderEndpoints_.size(); i++) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(5, senderEndpoints_.get(i));
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }
    
    private static final long serialVersionUID = 0L;
    @java.lang.Override
    protected java.lang.Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }
    
    /**
     * Parse and required-field check in one step; a message missing receiverUid or receiverPeerTag
     * fails just like one missing a sender field.
     */
    public static P2PP2SUdpMessage parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static P2PP2SUdpMessage parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static P2PP2SUdpMessage parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static P2PP2SUdpMessage parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static P2PP2SUdpMessage parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static P2PP2SUdpMessage parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Reads one length-prefixed message; returns null instead of throwing when the stream has
     * already ended.
     */
    public static P2PP2SUdpMessage parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static P2PP2SUdpMessage parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static P2PP2SUdpMessage parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static P2PP2SUdpMessage parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    /**
     * Builders start with all four strings unset and the shared empty list.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(P2PP2SUdpMessage prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    @java.lang.Override
    protected Builder newBuilderForType(
        com.google.protobuf.GeneratedMessage.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Mutable counterpart of P2PP2SUdpMessage; its list handling matches the P2PS2PMessage
     * Builder, except that ownership of the list is marked by bit 0x10 because 0x1 to 0x8 are
     * taken by the strings.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder>
       implements com.c35.eq.server.internal.protobuf.P2PProtocol.P2PP2SUdpMessageOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return com.c35.eq.server.internal.protobuf.P2PProtocol.internal_static_P2PP2SUdpMessage_descriptor;
      }
      
      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return com.c35.eq.server.internal.protobuf.P2PProtocol.internal_static_P2PP2SUdpMessage_fieldAccessorTable;
      }
      
      // Construct using com.c35.eq.server.internal.protobuf.P2PProtocol.P2PP2SUdpMessage.newBuilder()
      private Builder() {
        super();
        maybeForceBuilderInitialization();
      }
      
      private Builder(BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * Creates the RepeatedFieldBuilder early only when the library flag requires it.
       */
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
          getSenderEndpointsFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }
      
      /**
       * Resets all four strings with their bits 0x1 to 0x8, then empties the endpoints; in list
       * mode bit 0x10 is cleared so the next change starts from a fresh list.
       */
      public Builder clear() {
        super.clear();
        senderUid_ = "";
        bitField0_ = (bitField0_ & ~0x00000001);
        senderPeerTag_ = "";
        bitField0_ = (bitField0_ & ~0x00000002);
        receiverUid_ = "";
        bitField0_ = (bitField0_ & ~0x00000004);
        receiverPeerTag_ = "";
        bitField0_ = (bitField0_ & ~0x00000008);
        if (senderEndpointsBuilder_ == null) {
          senderEndpoints_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000010);
        } else {
          senderEndpointsBuilder_.clear();
        }
        return this;
      }
      
      /**
       * Snapshot through buildPartial, merged into a new Builder; the frozen list makes each
       * builder copy before its next change.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }
      
      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return com.c35.eq.server.internal.protobuf.P2PProtocol.P2PP2SUdpMessage.getDescriptor();
      }
      
      public com.c35.eq.server.internal.protobuf.P2PProtocol.P2PP2SUdpMessage getDefaultInstanceForType() {
        return com.c35.eq.server.internal.protobuf.P2PProtocol.P2PP2SUdpMessage.getDefaultInstance();
      }
      
      /**
       * Throws the unchecked UninitializedMessageException when a required string or any endpoint
       * field is missing.
       */
      public com.c35.eq.server.internal.protobuf.P2PProtocol.P2PP2SUdpMessage build() {
        com.c35.eq.server.internal.protobuf.P2PProtocol.P2PP2SUdpMessage result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      
      /**
       * Parse-side variant that reports missing fields as the checked
       * InvalidProtocolBufferException.
       */
      private com.c35.eq.server.internal.protobuf.P2PProtocol.P2PP2SUdpMessage buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        com.c35.eq.server.internal.protobuf.P2PProtocol.P2PP2SUdpMessage result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return result;
      }
      
      /**
       * Copies values without checks; only the four string bits are carried into the result, never
       * bit 0x10.
       */
      public com.c35.eq.server.internal.protobuf.P2PProtocol.P2PP2SUdpMessage buildPartial() {
        com.c35.eq.server.internal.protobuf.P2PProtocol.P2PP2SUdpMessage result = new com.c35.eq.server.internal.protobuf.P2PProtocol.P2PP2SUdpMessage(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.senderUid_ = senderUid_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.senderPeerTag_ = senderPeerTag_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.receiverUid_ = receiverUid_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.receiverPeerTag_ = receiverPeerTag_;
        if (senderEndpointsBuilder_ == null) {
          // Bit 0x10 set means the builder owns a mutable list; it is wrapped unmodifiable and the
          // bit cleared, so the next change through the builder copies it rather than altering
          // what the message holds.
          if (((bitField0_ & 0x00000010) == 0x00000010)) {
            senderEndpoints_ = java.util.Collections.unmodifiableList(senderEndpoints_);
            bitField0_ = (bitField0_ & ~0x00000010);
          }
          result.senderEndpoints_ = senderEndpoints_;
        } else {
          result.senderEndpoints_ = senderEndpointsBuilder_.build();
        }
        // Holds at most bits 0x1 to 0x8.
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }
      
      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof com.c35.eq.server.internal.protobuf.P2PProtocol.P2PP2SUdpMessage) {
          return mergeFrom((com.c35.eq.server.internal.protobuf.P2PProtocol.P2PP2SUdpMessage)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }
      
      /**
       * Strings present in other overwrite this builder's values; endpoints are appended; unknown
       * fields are combined.
       */
      public Builder mergeFrom(com.c35.eq.server.internal.protobuf.P2PProtocol.P2PP2SUdpMessage other) {
        // Merging the shared empty instance changes nothing, so it is skipped without a change
        // notification.
        if (other == com.c35.eq.server.internal.protobuf.P2PProtocol.P2PP2SUdpMessage.getDefaultInstance()) return this;
        if (other.hasSenderUid()) {
          setSenderUid(other.getSenderUid());
        }
        if (other.hasSenderPeerTag()) {
          setSenderPeerTag(other.getSenderPeerTag());
        }
        // Receiver fields follow the same rule: only those present in other are copied.
        if (other.hasReceiverUid()) {
          setReceiverUid(other.getReceiverUid());
        }
        if (other.hasReceiverPeerTag()) {
          setReceiverPeerTag(other.getReceiverPeerTag());
        }
        if (senderEndpointsBuilder_ == null) {
          if (!other.senderEndpoints_.isEmpty()) {
            // An empty builder list simply takes other's list and clears bit 0x10, deferring any
            // copy until the builder changes the list.
            if (senderEndpoints_.isEmpty()) {
              senderEndpoints_ = other.senderEndpoints_;
              bitField0_ = (bitField0_ & ~0x00000010);
            } else {
              ensureSenderEndpointsIsMutable();
              senderEndpoints_.addAll(other.senderEndpoints_);
            }
            onChanged();
          }
        } else {
          // In field-builder mode an empty builder is swapped for other's list; a non-empty one
          // appends other's endpoints.
          if (!other.senderEndpoints_.isEmpty()) {
            if (senderEndpointsBuilder_.isEmpty()) {
              senderEndpointsBuilder_.dispose();
              senderEndpointsBuilder_ = null;
              senderEndpoints_ = other.senderEndpoints_;
              bitField0_ = (bitField0_ & ~0x00000010);
              senderEndpointsBuilder_ = 
                com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders ?
                   getSenderEndpointsFieldBuilder() : null;
            } else {
              senderEndpointsBuilder_.addAllMessages(other.senderEndpoints_);
            }
          }
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }
      
      /**
       * Recomputed on every call, checking the same required fields as the message.
       */
      public final boolean isInitialized() {
        if (!hasSenderUid()) {
          
          return false;
        }
        if (!hasSenderPeerTag()) {
          
          return false;
        }
        if (!hasReceiverUid()) {
          
          return false;
        }
        if (!hasReceiverPeerTag()) {
          
          return false;
        }
        for (int i = 0; i < getSenderEndpointsCount(); i++) {
          if (!getSenderEndpoints(i).isInitialized()) {
            
            return false;
          }
        }
        return true;
      }
      
      /**
       * Same tag loop as in the other messages; the field numbers here run from 1 to 5, so the
       * recognised tags are 10, 18, 26, 34 and 42.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          com.google.protobuf.UnknownFieldSet.newBuilder(
            this.getUnknownFields());
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              this.setUnknownFields(unknownFields.build());
              onChanged();
              return this;
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                this.setUnknownFields(unknownFields.build());
                onChanged();
                return this;
              }
              break;
            }
            // Tag 10: field 1, wire type 2; stores raw bytes and marks bit 0x1.
            case 10: {
              bitField0_ |= 0x00000001;
              senderUid_ = input.readBytes();
              break;
            }
            case 18: {
              bitField0_ |= 0x00000002;
              senderPeerTag_ = input.readBytes();
              break;
            }
            // Tag 26 is (3 << 3) | 2, field 3, receiverUid; a repeated occurrence overwrites, so
            // the last value in the input wins.
            case 26: {
              bitField0_ |= 0x00000004;
              receiverUid_ = input.readBytes();
              break;
            }
            // Tag 34 is (4 << 3) | 2, field 4, receiverPeerTag.
            case 34: {
              bitField0_ |= 0x00000008;
              receiverPeerTag_ = input.readBytes();
              break;
            }
            // Tag 42 is (5 << 3) | 2, field 5; every occurrence appends one endpoint, built
            // partially so missing fields are reported later by buildParsed.
            case 42: {
              com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint.Builder subBuilder = com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              addSenderEndpoints(subBuilder.buildPartial());
              break;
            }
          }
        }
      }
      
      /**
       * Bits 0x1 to 0x8 are presence for the four strings; 0x10 marks that senderEndpoints_ is a
       * private mutable list.
       */
      private int bitField0_;
      
      // required string senderUid = 1;
      private java.lang.Object senderUid_ = "";
      public boolean hasSenderUid() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public String getSenderUid() {
        java.lang.Object ref = senderUid_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
          senderUid_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public Builder setSenderUid(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
        senderUid_ = value;
        onChanged();
        return this;
      }
      public Builder clearSenderUid() {
        bitField0_ = (bitField0_ & ~0x00000001);
        senderUid_ = getDefaultInstance().getSenderUid();
        onChanged();
        return this;
      }
      void setSenderUid(com.google.protobuf.ByteString value) {
        bitField0_ |= 0x00000001;
        senderUid_ = value;
        onChanged();
      }
      
      // required string senderPeerTag = 2;
      private java.lang.Object senderPeerTag_ = "";
      public boolean hasSenderPeerTag() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      public String getSenderPeerTag() {
        java.lang.Object ref = senderPeerTag_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
          senderPeerTag_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public Builder setSenderPeerTag(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        senderPeerTag_ = value;
        onChanged();
        return this;
      }
      public Builder clearSenderPeerTag() {
        bitField0_ = (bitField0_ & ~0x00000002);
        senderPeerTag_ = getDefaultInstance().getSenderPeerTag();
        onChanged();
        return this;
      }
      void setSenderPeerTag(com.google.protobuf.ByteString value) {
        bitField0_ |= 0x00000002;
        senderPeerTag_ = value;
        onChanged();
      }
      
      // required string receiverUid = 3;
      private java.lang.Object receiverUid_ = "";
      public boolean hasReceiverUid() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      /**
       * Decodes stored bytes unconditionally and caches the String.
       */
      public String getReceiverUid() {
        java.lang.Object ref = receiverUid_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
          receiverUid_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * Null throws NullPointerException; the value is stored as a String and encoded only when a
       * message built from it is sized or written.
       */
      public Builder setReceiverUid(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000004;
        receiverUid_ = value;
        onChanged();
        return this;
      }
      /**
       * Restores the empty-string default and clears bit 0x4, so the built message would fail
       * isInitialized until receiverUid is set again.
       */
      public Builder clearReceiverUid() {
        bitField0_ = (bitField0_ & ~0x00000004);
        receiverUid_ = getDefaultInstance().getReceiverUid();
        onChanged();
        return this;
      }
      /**
       * Package-private raw-bytes setter that skips null and UTF-8 checks.
       */
      void setReceiverUid(com.google.protobuf.ByteString value) {
        bitField0_ |= 0x00000004;
        receiverUid_ = value;
        onChanged();
      }
      
      // required string receiverPeerTag = 4;
      private java.lang.Object receiverPeerTag_ = "";
      public boolean hasReceiverPeerTag() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      public String getReceiverPeerTag() {
        java.lang.Object ref = receiverPeerTag_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
          receiverPeerTag_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * Same pattern for receiverPeerTag under bit 0x8.
       */
      public Builder setReceiverPeerTag(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000008;
        receiverPeerTag_ = value;
        onChanged();
        return this;
      }
      public Builder clearReceiverPeerTag() {
        bitField0_ = (bitField0_ & ~0x00000008);
        receiverPeerTag_ = getDefaultInstance().getReceiverPeerTag();
        onChanged();
        return this;
      }
      void setReceiverPeerTag(com.google.protobuf.ByteString value) {
        bitField0_ |= 0x00000008;
        receiverPeerTag_ = value;
        onChanged();
      }
      
      // repeated .PeerEndpoint senderEndpoints = 5;
      private java.util.List<PeerEndpoint> senderEndpoints_ =
        java.util.Collections.emptyList();
      /**
       * Copy-on-write guard keyed on bit 0x10: a shared or empty list is first copied into a new
       * ArrayList owned by this builder.
       */
      private void ensureSenderEndpointsIsMutable() {
        if (!((bitField0_ & 0x00000010) == 0x00000010)) {
          senderEndpoints_ = new java.util.ArrayList<PeerEndpoint>(senderEndpoints_);
          bitField0_ |= 0x00000010;
         }
      }
      
      /**
       * Null until a nested builder is requested; after that it holds the only copy of the
       * endpoints.
       */
      private com.google.protobuf.RepeatedFieldBuilder<
          PeerEndpoint, PeerEndpoint.Builder, PeerEndpointOrBuilder> senderEndpointsBuilder_;
      
      public java.util.List<PeerEndpoint> getSenderEndpointsList() {
        if (senderEndpointsBuilder_ == null) {
          return java.util.Collections.unmodifiableList(senderEndpoints_);
        } else {
          return senderEndpointsBuilder_.getMessageList();
        }
      }
      public int getSenderEndpointsCount() {
        if (senderEndpointsBuilder_ == null) {
          return senderEndpoints_.size();
        } else {
          return senderEndpointsBuilder_.getCount();
        }
      }
      public PeerEndpoint getSenderEndpoints(int index) {
        if (senderEndpointsBuilder_ == null) {
          return senderEndpoints_.get(index);
        } else {
          return senderEndpointsBuilder_.getMessage(index);
        }
      }
      public Builder setSenderEndpoints(
          int index, PeerEndpoint value) {
        if (senderEndpointsBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureSenderEndpointsIsMutable();
          senderEndpoints_.set(index, value);
          onChanged();
        } else {
          senderEndpointsBuilder_.setMessage(index, value);
        }
        return this;
      }
      public Builder setSenderEndpoints(
          int index, PeerEndpoint.Builder builderForValue) {
        if (senderEndpointsBuilder_ == null) {
          ensureSenderEndpointsIsMutable();
          senderEndpoints_.set(index, builderForValue.build());
          onChanged();
        } else {
          senderEndpointsBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * Appends one endpoint; in list mode a null value throws before the list is copied.
       */
      public Builder addSenderEndpoints(PeerEndpoint value) {
        if (senderEndpointsBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureSenderEndpointsIsMutable();
          senderEndpoints_.add(value);
          onChanged();
        } else {
          senderEndpointsBuilder_.addMessage(value);
        }
        return this;
      }
      public Builder addSenderEndpoints(
          int index, PeerEndpoint value) {
        if (senderEndpointsBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureSenderEndpointsIsMutable();
          senderEndpoints_.add(index, value);
          onChanged();
        } else {
          senderEndpointsBuilder_.addMessage(index, value);
        }
        return this;
      }
      public Builder addSenderEndpoints(
          PeerEndpoint.Builder builderForValue) {
        if (senderEndpointsBuilder_ == null) {
          ensureSenderEndpointsIsMutable();
          senderEndpoints_.add(builderForValue.build());
          onChanged();
        } else {
          senderEndpointsBuilder_.addMessage(builderForValue.build());
        }
        return this;
      }
      public Builder addSenderEndpoints(
          int index, PeerEndpoint.Builder builderForValue) {
        if (senderEndpointsBuilder_ == null) {
          ensureSenderEndpointsIsMutable();
          senderEndpoints_.add(index, builderForValue.build());
          onChanged();
        } else {
          senderEndpointsBuilder_.addMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * Ensures ownership, then appends each value from the iterable through the base class
       * helper.
       */
      public Builder addAllSenderEndpoints(
          Iterable<? extends PeerEndpoint> values) {
        if (senderEndpointsBuilder_ == null) {
          ensureSenderEndpointsIsMutable();
          super.addAll(values, senderEndpoints_);
          onChanged();
        } else {
          senderEndpointsBuilder_.addAllMessages(values);
        }
        return this;
      }
      /**
       * Returns to the shared empty list and clears bit 0x10; an earlier built message keeps the
       * list it was given.
       */
      public Builder clearSenderEndpoints() {
        if (senderEndpointsBuilder_ == null) {
          senderEndpoints_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000010);
          onChanged();
        } else {
          senderEndpointsBuilder_.clear();
        }
        return this;
      }
      /**
       * Removes the entry at index after making the list private; an index out of range throws.
       */
      public Builder removeSenderEndpoints(int index) {
        if (senderEndpointsBuilder_ == null) {
          ensureSenderEndpointsIsMutable();
          senderEndpoints_.remove(index);
          onChanged();
        } else {
          senderEndpointsBuilder_.remove(index);
        }
        return this;
      }
      /**
       * Switches to field-builder mode permanently and returns a live builder for one entry.
       */
      public PeerEndpoint.Builder getSenderEndpointsBuilder(
          int index) {
        return getSenderEndpointsFieldBuilder().getBuilder(index);
      }
      public PeerEndpointOrBuilder getSenderEndpointsOrBuilder(
          int index) {
        if (senderEndpointsBuilder_ == null) {
          return senderEndpoints_.get(index);  } else {
          return senderEndpointsBuilder_.getMessageOrBuilder(index);
        }
      }
      public java.util.List<? extends PeerEndpointOrBuilder> 
           getSenderEndpointsOrBuilderList() {
        if (senderEndpointsBuilder_ != null) {
          return senderEndpointsBuilder_.getMessageOrBuilderList();
        } else {
          return java.util.Collections.unmodifiableList(senderEndpoints_);
        }
      }
      /**
       * Appends an empty endpoint builder; its three required fields must still be set or build()
       * throws.
       */
      public PeerEndpoint.Builder addSenderEndpointsBuilder() {
        return getSenderEndpointsFieldBuilder().addBuilder(
            PeerEndpoint.getDefaultInstance());
      }
      public PeerEndpoint.Builder addSenderEndpointsBuilder(
          int index) {
        return getSenderEndpointsFieldBuilder().addBuilder(
            index, PeerEndpoint.getDefaultInstance());
      }
      public java.util.List<PeerEndpoint.Builder> 
           getSenderEndpointsBuilderList() {
        return getSenderEndpointsFieldBuilder().getBuilderList();
      }
      /**
       * On first use moves the list into a RepeatedFieldBuilder, passing whether bit 0x10 says the
       * list is already owned, so a shared list is copied before its first change.
       */
      private com.google.protobuf.RepeatedFieldBuilder<
          PeerEndpoint, PeerEndpoint.Builder, PeerEndpointOrBuilder> 
          getSenderEndpointsFieldBuilder() {
        if (senderEndpointsBuilder_ == null) {
          senderEndpointsBuilder_ = new com.google.protobuf.RepeatedFieldBuilder<
              PeerEndpoint, PeerEndpoint.Builder, PeerEndpointOrBuilder>(
                  senderEndpoints_,
                  ((bitField0_ & 0x00000010) == 0x00000010),
                  getParentForChildren(),
                  isClean());
          // From here on all endpoint access goes through the field builder.
          senderEndpoints_ = null;
        }
        return senderEndpointsBuilder_;
      }
    }
    
    static {
      // Creates the shared default instance with empty values and no presence bits.
      defaultInstance = new P2PP2SUdpMessage(true);
      defaultInstance.initFields();
    }
  }
  
  /**
   * Read-only view shared by P2PPingMessage and its Builder: two strings and two single
   * PeerEndpoint values, all required.
   */
  public interface P2PPingMessageOrBuilder
      extends com.google.protobuf.MessageOrBuilder {
    
    // required string senderUid = 1;
    boolean hasSenderUid();
    String getSenderUid();
    
    // required string senderPeerTag = 2;
    boolean hasSenderPeerTag();
    String getSenderPeerTag();
    
    // required .PeerEndpoint senderEndpoint = 3;
    boolean hasSenderEndpoint();
    /**
     * Returns the empty default endpoint when the field is unset, never null; check
     * hasSenderEndpoint to tell the two apart.
     */
    PeerEndpoint getSenderEndpoint();
    PeerEndpointOrBuilder getSenderEndpointOrBuilder();
    
    // required .PeerEndpoint receiverEndpoint = 4;
    boolean hasReceiverEndpoint();
    PeerEndpoint getReceiverEndpoint();
    PeerEndpointOrBuilder getReceiverEndpointOrBuilder();
  }
  /**
   * Immutable message with two required strings and two required single PeerEndpoint fields;
   * unlike the list types, a repeated occurrence of a nested field while parsing merges into the
   * value already held instead of adding another.
   */
  public static final class P2PPingMessage extends
      com.google.protobuf.GeneratedMessage
      implements P2PPingMessageOrBuilder {
    // Use P2PPingMessage.newBuilder() to construct.
    private P2PPingMessage(Builder builder) {
      super(builder);
    }
    /**
     * Only the static block uses this; fields are set by initFields.
     */
    private P2PPingMessage(boolean noInit) {}
    
    private static final P2PPingMessage defaultInstance;
    public static P2PPingMessage getDefaultInstance() {
      return defaultInstance;
    }
    
    public P2PPingMessage getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return com.c35.eq.server.internal.protobuf.P2PProtocol.internal_static_P2PPingMessage_descriptor;
    }
    
    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return com.c35.eq.server.internal.protobuf.P2PProtocol.internal_static_P2PPingMessage_fieldAccessorTable;
    }
    
    /**
     * Bits 0x1 to 0x8 mark senderUid, senderPeerTag, senderEndpoint and receiverEndpoint as
     * present; the nested fields need bits because their unset value is the default endpoint, not
     * null.
     */
    private int bitField0_;
    // required string senderUid = 1;
    public static final int SENDERUID_FIELD_NUMBER = 1;
    /**
     * Stored String or ByteString, converted lazily by the accessors that follow.
     */
    private java.lang.Object senderUid_;
    public boolean hasSenderUid() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * Keeps the decoded String only for valid UTF-8, so bytes that fail to decode are written back
     * unchanged.
     */
    public String getSenderUid() {
      java.lang.Object ref = senderUid_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          senderUid_ = s;
        }
        return s;
      }
    }
    /**
     * Encodes once and caches, for the size pass and the write.
     */
    private com.google.protobuf.ByteString getSenderUidBytes() {
      java.lang.Object ref = senderUid_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8((String) ref);
        senderUid_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    
    // required string senderPeerTag = 2;
    public static final int SENDERPEERTAG_FIELD_NUMBER = 2;
    private java.lang.Object senderPeerTag_;
    public boolean hasSenderPeerTag() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public String getSenderPeerTag() {
      java.lang.Object ref = senderPeerTag_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          senderPeerTag_ = s;
        }
        return s;
      }
    }
    private com.google.protobuf.ByteString getSenderPeerTagBytes() {
      java.lang.Object ref = senderPeerTag_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8((String) ref);
        senderPeerTag_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    
    // required .PeerEndpoint senderEndpoint = 3;
    public static final int SENDERENDPOINT_FIELD_NUMBER = 3;
    /**
     * Holds the default endpoint until set; buildPartial assigns it whether or not bit 0x4 is set,
     * so presence depends only on the bit.
     */
    private PeerEndpoint senderEndpoint_;
    public boolean hasSenderEndpoint() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    /**
     * Returns the stored endpoint directly, with no copy.
     */
    public PeerEndpoint getSenderEndpoint() {
      return senderEndpoint_;
    }
    public PeerEndpointOrBuilder getSenderEndpointOrBuilder() {
      return senderEndpoint_;
    }
    
    // required .PeerEndpoint receiverEndpoint = 4;
    public static final int RECEIVERENDPOINT_FIELD_NUMBER = 4;
    /**
     * Same storage rules as senderEndpoint_, with presence bit 0x8.
     */
    private PeerEndpoint receiverEndpoint_;
    public boolean hasReceiverEndpoint() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    public PeerEndpoint getReceiverEndpoint() {
      return receiverEndpoint_;
    }
    public PeerEndpointOrBuilder getReceiverEndpointOrBuilder() {
      return receiverEndpoint_;
    }
    
    /**
     * Default instance values: empty strings and the default endpoint in both nested slots, so no
     * getter on it returns null.
     */
    private void initFields() {
      senderUid_ = "";
      senderPeerTag_ = "";
      senderEndpoint_ = com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint.getDefaultInstance();
      receiverEndpoint_ = com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint.getDefaultInstance();
    }
    /**
     * -1 unknown, 0 false, 1 true; computed once per message.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * Presence of all four fields is checked first, then the contents of the two endpoints; an
     * endpoint that is present but lacks its port still fails the whole message.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;
      
      if (!hasSenderUid()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasSenderPeerTag()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasSenderEndpoint()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasReceiverEndpoint()) {
        memoizedIsInitialized = 0;
        return false;
      }
      // Needed because setting the nested field only sets this message's bit; the endpoint's own
      // required fields are checked here.
      if (!getSenderEndpoint().isInitialized()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!getReceiverEndpoint().isInitialized()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }
    
    /**
     * Writes fields 1 to 4 in order, each only when its bit is set, then unknown fields.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Computes and caches sizes, including each nested endpoint's, so writeMessage can write
      // correct length prefixes.
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeBytes(1, getSenderUidBytes());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeBytes(2, getSenderPeerTagBytes());
      }
      // An unset endpoint is skipped even though the field holds the default endpoint, so absence
      // survives a round trip.
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeMessage(3, senderEndpoint_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeMessage(4, receiverEndpoint_);
      }
      getUnknownFields().writeTo(output);
    }
    
    /**
     * -1 means not yet computed.
     */
    private int memoizedSerializedSize = -1;
    /**
     * Example: "a" and "b" as the two strings cost 3 bytes each, and two 11-byte endpoints cost 1
     * + 1 + 11 = 13 each, so the cached size is 32.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(1, getSenderUidBytes());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(2, getSenderPeerTagBytes());
      }
      // Nested size is tag byte, varint length and the endpoint's own size; only fields whose bit
      // is set count.
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(3, senderEndpoint_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(4, receiverEndpoint_);
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }
    
    private static final long serialVersionUID = 0L;
    @java.lang.Override
    protected java.lang.Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }
    
    /**
     * Parse then check; a ping missing its receiverEndpoint fails with
     * InvalidProtocolBufferException.
     */
    public static P2PPingMessage parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static P2PPingMessage parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static P2PPingMessage parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static P2PPingMessage parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static P2PPingMessage parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static P2PPingMessage parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Returns null only when the stream has already ended before a length prefix.
     */
    public static P2PPingMessage parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static P2PPingMessage parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static P2PPingMessage parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static P2PPingMessage parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    /**
     * Fresh builders hold the default endpoint in both nested slots and no presence bits.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(P2PPingMessage prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    @java.lang.Override
    protected Builder newBuilderForType(
        com.google.protobuf.GeneratedMessage.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Mutable counterpart of P2PPingMessage; each nested endpoint is held either as a plain
     * message or, once its builder is requested, in a SingleFieldBuilder, and the accessors branch
     * on which one is in use.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder>
       implements com.c35.eq.server.internal.protobuf.P2PProtocol.P2PPingMessageOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return com.c35.eq.server.internal.protobuf.P2PProtocol.internal_static_P2PPingMessage_descriptor;
      }
      
      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return com.c35.eq.server.internal.protobuf.P2PProtocol.internal_static_P2PPingMessage_fieldAccessorTable;
      }
      
      // Construct using com.c35.eq.server.internal.protobuf.P2PProtocol.P2PPingMessage.newBuilder()
      private Builder() {
        super();
        maybeForceBuilderInitialization();
      }
      
      private Builder(BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * With the library flag set, both nested field builders are created up front; otherwise they
       * are made on first request.
       */
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
          getSenderEndpointFieldBuilder();
          getReceiverEndpointFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }
      
      /**
       * Strings go back to empty and the endpoints to the default endpoint or a cleared field
       * builder; bits 0x1 to 0x8 are cleared in every case.
       */
      public Builder clear() {
        super.clear();
        senderUid_ = "";
        bitField0_ = (bitField0_ & ~0x00000001);
        senderPeerTag_ = "";
        bitField0_ = (bitField0_ & ~0x00000002);
        if (senderEndpointBuilder_ == null) {
          senderEndpoint_ = com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint.getDefaultInstance();
        } else {
          senderEndpointBuilder_.clear();
        }
        // The presence bit is cleared after either branch, so a cleared field builder also counts
        // as unset.
        bitField0_ = (bitField0_ & ~0x00000004);
        if (receiverEndpointBuilder_ == null) {
          receiverEndpoint_ = com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint.getDefaultInstance();
        } else {
          receiverEndpointBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000008);
        return this;
      }
      
      /**
       * Snapshot with buildPartial merged into a fresh builder; nested endpoints are immutable
       * messages, so sharing them is harmless.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }
      
      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return com.c35.eq.server.internal.protobuf.P2PProtocol.P2PPingMessage.getDescriptor();
      }
      
      public com.c35.eq.server.internal.protobuf.P2PProtocol.P2PPingMessage getDefaultInstanceForType() {
        return com.c35.eq.server.internal.protobuf.P2PProtocol.P2PPingMessage.getDefaultInstance();
      }
      
      /**
       * Throws UninitializedMessageException when either string or either endpoint is missing, or
       * when an endpoint lacks one of its own fields.
       */
      public com.c35.eq.server.internal.protobuf.P2PProtocol.P2PPingMessage build() {
        com.c35.eq.server.internal.protobuf.P2PProtocol.P2PPingMessage result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      
      /**
       * Parse-side check that raises InvalidProtocolBufferException for the same failures.
       */
      private com.c35.eq.server.internal.protobuf.P2PProtocol.P2PPingMessage buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        com.c35.eq.server.internal.protobuf.P2PProtocol.P2PPingMessage result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return result;
      }
      
      /**
       * Copies values and presence bits into a new message without checking required fields.
       */
      public com.c35.eq.server.internal.protobuf.P2PProtocol.P2PPingMessage buildPartial() {
        com.c35.eq.server.internal.protobuf.P2PProtocol.P2PPingMessage result = new com.c35.eq.server.internal.protobuf.P2PProtocol.P2PPingMessage(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.senderUid_ = senderUid_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.senderPeerTag_ = senderPeerTag_;
        // The presence bit travels separately from the value, so an unset endpoint is still copied
        // as the default endpoint with its bit left clear.
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        // In field-builder mode the endpoint is produced from the nested builder at this moment;
        // later edits to that builder affect only future builds.
        if (senderEndpointBuilder_ == null) {
          result.senderEndpoint_ = senderEndpoint_;
        } else {
          result.senderEndpoint_ = senderEndpointBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        if (receiverEndpointBuilder_ == null) {
          result.receiverEndpoint_ = receiverEndpoint_;
        } else {
          result.receiverEndpoint_ = receiverEndpointBuilder_.build();
        }
        // Bits 0x1 to 0x8 as set in the builder.
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }
      
      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof com.c35.eq.server.internal.protobuf.P2PProtocol.P2PPingMessage) {
          return mergeFrom((com.c35.eq.server.internal.protobuf.P2PProtocol.P2PPingMessage)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }
      
      /**
       * Strings present in other replace this builder's; endpoints present in other are merged
       * field by field into the current ones instead of replacing them.
       */
      public Builder mergeFrom(com.c35.eq.server.internal.protobuf.P2PProtocol.P2PPingMessage other) {
        if (other == com.c35.eq.server.internal.protobuf.P2PProtocol.P2PPingMessage.getDefaultInstance()) return this;
        if (other.hasSenderUid()) {
          setSenderUid(other.getSenderUid());
        }
        if (other.hasSenderPeerTag()) {
          setSenderPeerTag(other.getSenderPeerTag());
        }
        // Example: a held senderEndpoint with port 1, merged with one that has only ip set, keeps
        // port 1 and gains the new ip.
        if (other.hasSenderEndpoint()) {
          mergeSenderEndpoint(other.getSenderEndpoint());
        }
        if (other.hasReceiverEndpoint()) {
          mergeReceiverEndpoint(other.getReceiverEndpoint());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }
      
      /**
       * Recomputed on every call; nested endpoint contents are checked once both endpoints are
       * present.
       */
      public final boolean isInitialized() {
        if (!hasSenderUid()) {
          
          return false;
        }
        if (!hasSenderPeerTag()) {
          
          return false;
        }
        if (!hasSenderEndpoint()) {
          
          return false;
        }
        if (!hasReceiverEndpoint()) {
          
          return false;
        }
        if (!getSenderEndpoint().isInitialized()) {
          
          return false;
        }
        if (!getReceiverEndpoint().isInitialized()) {
          
          return false;
        }
        return true;
      }
      
      /**
       * Tag loop like the other messages, but the two nested fields merge into what is already
       * held, following the protocol-buffer rule for singular message fields.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          com.google.protobuf.UnknownFieldSet.newBuilder(
            this.getUnknownFields());
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              this.setUnknownFields(unknownFields.build());
              onChanged();
              return this;
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                this.setUnknownFields(unknownFields.build());
                onChanged();
                return this;
              }
              break;
            }
            case 10: {
              bitField0_ |= 0x00000001;
              senderUid_ = input.readBytes();
              break;
            }
            case 18: {
              bitField0_ |= 0x00000002;
              senderPeerTag_ = input.readBytes();
              break;
            }
            // Tag 26 is (3 << 3) | 2, the senderEndpoint field.
            case 26: {
              com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint.Builder subBuilder = com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint.newBuilder();
              // When an endpoint is already held, it seeds the sub-builder, so a second occurrence
              // on the wire updates it field by field instead of discarding the earlier values.
              if (hasSenderEndpoint()) {
                subBuilder.mergeFrom(getSenderEndpoint());
              }
              // Reads one length-delimited endpoint into the sub-builder, on top of any seeded
              // values.
              input.readMessage(subBuilder, extensionRegistry);
              // buildPartial lets an incomplete endpoint through; buildParsed catches it later
              // through isInitialized.
              setSenderEndpoint(subBuilder.buildPartial());
              break;
            }
            // Tag 34 is (4 << 3) | 2, receiverEndpoint, handled with the same seed-then-merge
            // steps.
            case 34: {
              com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint.Builder subBuilder = com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint.newBuilder();
              if (hasReceiverEndpoint()) {
                subBuilder.mergeFrom(getReceiverEndpoint());
              }
              input.readMessage(subBuilder, extensionRegistry);
              setReceiverEndpoint(subBuilder.buildPartial());
              break;
            }
          }
        }
      }
      
      /**
       * Bits 0x1 to 0x8 are presence bits for the four fields; no ownership bit is needed because
       * there is no list.
       */
      private int bitField0_;
      
      // required string senderUid = 1;
      private java.lang.Object senderUid_ = "";
      public boolean hasSenderUid() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * Decodes and caches without a UTF-8 check.
       */
      public String getSenderUid() {
        java.lang.Object ref = senderUid_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
          senderUid_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * Rejects null and sets bit 0x1.
       */
      public Builder setSenderUid(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
        senderUid_ = value;
        onChanged();
        return this;
      }
      public Builder clearSenderUid() {
        bitField0_ = (bitField0_ & ~0x00000001);
        senderUid_ = getDefaultInstance().getSenderUid();
        onChanged();
        return this;
      }
      /**
       * Package-private raw-bytes setter with no checks.
       */
      void setSenderUid(com.google.protobuf.ByteString value) {
        bitField0_ |= 0x00000001;
        senderUid_ = value;
        onChanged();
      }
      
      // required string senderPeerTag = 2;
      private java.lang.Object senderPeerTag_ = "";
      public boolean hasSenderPeerTag() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      public String getSenderPeerTag() {
        java.lang.Object ref = senderPeerTag_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
          senderPeerTag_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public Builder setSenderPeerTag(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        senderPeerTag_ = value;
        onChanged();
        return this;
      }
      public Builder clearSenderPeerTag() {
        bitField0_ = (bitField0_ & ~0x00000002);
        senderPeerTag_ = getDefaultInstance().getSenderPeerTag();
        onChanged();
        return this;
      }
      void setSenderPeerTag(com.google.protobuf.ByteString value) {
        bitField0_ |= 0x00000002;
        senderPeerTag_ = value;
        onChanged();
      }
      
      // required .PeerEndpoint senderEndpoint = 3;
      private com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint senderEndpoint_ = com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint.getDefaultInstance();
      /**
       * Null until getSenderEndpointBuilder or the library flag creates it; afterwards it holds
       * the value and senderEndpoint_ is null.
       */
      private com.google.protobuf.SingleFieldBuilder<
          com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint, com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint.Builder, com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpointOrBuilder> senderEndpointBuilder_;
      public boolean hasSenderEndpoint() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      /**
       * Returns whichever form is live; in field-builder mode the message is built from the nested
       * builder.
       */
      public com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint getSenderEndpoint() {
        if (senderEndpointBuilder_ == null) {
          return senderEndpoint_;
        } else {
          return senderEndpointBuilder_.getMessage();
        }
      }
      /**
       * Replaces the endpoint outright and sets bit 0x4; compare mergeSenderEndpoint, which
       * combines the values.
       */
      public Builder setSenderEndpoint(com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint value) {
        if (senderEndpointBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          senderEndpoint_ = value;
          onChanged();
        } else {
          senderEndpointBuilder_.setMessage(value);
        }
        // Set after either branch, so both modes record presence the same way.
        bitField0_ |= 0x00000004;
        return this;
      }
      /**
       * builderForValue.build() throws if that endpoint is missing a required field.
       */
      public Builder setSenderEndpoint(
          com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint.Builder builderForValue) {
        if (senderEndpointBuilder_ == null) {
          senderEndpoint_ = builderForValue.build();
          onChanged();
        } else {
          senderEndpointBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000004;
        return this;
      }
      /**
       * Combines value into the held endpoint field by field; fields set in value win, the others
       * keep their current values.
       */
      public Builder mergeSenderEndpoint(com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint value) {
        if (senderEndpointBuilder_ == null) {
          // Merging is needed only when a real endpoint is already held; if the field is unset or
          // still the shared default endpoint, value is simply stored.
          if (((bitField0_ & 0x00000004) == 0x00000004) &&
              senderEndpoint_ != com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint.getDefaultInstance()) {
            // Copies the held endpoint into a new builder, merges value over it and builds
            // partially, so an incomplete result is allowed until build time.
            senderEndpoint_ =
              com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint.newBuilder(senderEndpoint_).mergeFrom(value).buildPartial();
          } else {
            // Nothing to keep, so value is stored as given without a copy.
            senderEndpoint_ = value;
          }
          onChanged();
        } else {
          senderEndpointBuilder_.mergeFrom(value);
        }
        // After a merge the field always counts as set, even when value itself had no fields set.
        bitField0_ |= 0x00000004;
        return this;
      }
      /**
       * Restores the default endpoint or clears the field builder, then clears bit 0x4.
       */
      public Builder clearSenderEndpoint() {
        if (senderEndpointBuilder_ == null) {
          senderEndpoint_ = com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint.getDefaultInstance();
          onChanged();
        } else {
          senderEndpointBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000004);
        return this;
      }
      /**
       * Marks the field set and notifies listeners before handing out the nested builder, because
       * edits made through it never pass through setSenderEndpoint.
       */
      public com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint.Builder getSenderEndpointBuilder() {
        bitField0_ |= 0x00000004;
        onChanged();
        return getSenderEndpointFieldBuilder().getBuilder();
      }
      /**
       * May return a live builder whose values are still changing.
       */
      public com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpointOrBuilder getSenderEndpointOrBuilder() {
        if (senderEndpointBuilder_ != null) {
          return senderEndpointBuilder_.getMessageOrBuilder();
        } else {
          return senderEndpoint_;
        }
      }
      /**
       * On first call wraps the current endpoint in a SingleFieldBuilder tied to this builder as
       * parent.
       */
      private com.google.protobuf.SingleFieldBuilder<
          com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint, com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint.Builder, com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpointOrBuilder> 
          getSenderEndpointFieldBuilder() {
        if (senderEndpointBuilder_ == null) {
          senderEndpointBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint, com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint.Builder, com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpointOrBuilder>(
                  senderEndpoint_,
                  getParentForChildren(),
                  isClean());
          // From now on the endpoint lives only in the field builder, so every accessor checks
          // senderEndpointBuilder_ first.
          senderEndpoint_ = null;
        }
        return senderEndpointBuilder_;
      }
      
      // required .PeerEndpoint receiverEndpoint = 4;
      private com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint receiverEndpoint_ = com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint.getDefaultInstance();
      private com.google.protobuf.SingleFieldBuilder<
          com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint, com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint.Builder, com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpointOrBuilder> receiverEndpointBuilder_;
      /**
       * Presence for receiverEndpoint is bit 0x8; the accessors below mirror the senderEndpoint
       * ones.
       */
      public boolean hasReceiverEndpoint() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      public com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint getReceiverEndpoint() {
        if (receiverEndpointBuilder_ == null) {
          return receiverEndpoint_;
        } else {
          return receiverEndpointBuilder_.getMessage();
        }
      }
      /**
       * Replaces receiverEndpoint and sets bit 0x8; null throws in plain-message mode.
       */
      public Builder setReceiverEndpoint(com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint value) {
        if (receiverEndpointBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          receiverEndpoint_ = value;
          onChanged();
        } else {
          receiverEndpointBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000008;
        return this;
      }
      public Builder setReceiverEndpoint(
          com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint.Builder builderForValue) {
        if (receiverEndpointBuilder_ == null) {
          receiverEndpoint_ = builderForValue.build();
          onChanged();
        } else {
          receiverEndpointBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000008;
        return this;
      }
      /**
       * Field-wise merge into the held receiverEndpoint, or plain assignment when nothing real is
       * held yet.
       */
      public Builder mergeReceiverEndpoint(com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint value) {
        if (receiverEndpointBuilder_ == null) {
          if (((bitField0_ & 0x00000008) == 0x00000008) &&
              receiverEndpoint_ != com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint.getDefaultInstance()) {
            receiverEndpoint_ =
              com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint.newBuilder(receiverEndpoint_).mergeFrom(value).buildPartial();
          } else {
            receiverEndpoint_ = value;
          }
          onChanged();
        } else {
          receiverEndpointBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000008;
        return this;
      }
      /**
       * Back to the default endpoint with bit 0x8 cleared.
       */
      public Builder clearReceiverEndpoint() {
        if (receiverEndpointBuilder_ == null) {
          receiverEndpoint_ = com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint.getDefaultInstance();
          onChanged();
        } else {
          receiverEndpointBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000008);
        return this;
      }
      /**
       * Sets bit 0x8 and notifies before returning the nested builder, as with
       * getSenderEndpointBuilder.
       */
      public com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint.Builder getReceiverEndpointBuilder() {
        bitField0_ |= 0x00000008;
        onChanged();
        return getReceiverEndpointFieldBuilder().getBuilder();
      }
      public com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpointOrBuilder getReceiverEndpointOrBuilder() {
        if (receiverEndpointBuilder_ != null) {
          return receiverEndpointBuilder_.getMessageOrBuilder();
        } else {
          return receiverEndpoint_;
        }
      }
      /**
       * Lazily moves receiverEndpoint into a SingleFieldBuilder and then nulls the plain field.
       */
      private com.google.protobuf.SingleFieldBuilder<
          com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint, com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint.Builder, com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpointOrBuilder> 
          getReceiverEndpointFieldBuilder() {
        if (receiverEndpointBuilder_ == null) {
          receiverEndpointBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint, com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint.Builder, com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpointOrBuilder>(
                  receiverEndpoint_,
                  getParentForChildren(),
                  isClean());
          receiverEndpoint_ = null;
        }
        return receiverEndpointBuilder_;
      }
    }
    
    static {
      // Creates the shared default ping with default endpoints in both slots and no presence bits.
      defaultInstance = new P2PPingMessage(true);
      defaultInstance.initFields();
    }
  }
  
  /**
   * Read-only view shared by PeerEndpoint and its Builder: a bool, raw ip bytes and an int port,
   * all required.
   */
  public interface PeerEndpointOrBuilder
      extends com.google.protobuf.MessageOrBuilder {
    
    // required bool ipv4Flag = 1;
    boolean hasIpv4Flag();
    boolean getIpv4Flag();
    
    // required bytes ip = 2;
    boolean hasIp();
    /**
     * The bytes are returned as stored; nothing here checks their length against the flag.
     */
    com.google.protobuf.ByteString getIp();
    
    // required int32 port = 3;
    boolean hasPort();
    int getPort();
  }
  /**
   * Immutable message of three scalar fields; it is the nested type inside all three other
   * messages, so its isInitialized decides theirs too.
   */
  public static final class PeerEndpoint extends
      com.google.protobuf.GeneratedMessage
      implements PeerEndpointOrBuilder {
    // Use PeerEndpoint.newBuilder() to construct.
    private PeerEndpoint(Builder builder) {
      super(builder);
    }
    /**
     * Only the static block uses this, for the default instance.
     */
    private PeerEndpoint(boolean noInit) {}
    
    private static final PeerEndpoint defaultInstance;
    public static PeerEndpoint getDefaultInstance() {
      return defaultInstance;
    }
    
    public PeerEndpoint getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return com.c35.eq.server.internal.protobuf.P2PProtocol.internal_static_PeerEndpoint_descriptor;
    }
    
    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return com.c35.eq.server.internal.protobuf.P2PProtocol.internal_static_PeerEndpoint_fieldAccessorTable;
    }
    
    /**
     * Bits 0x1, 0x2 and 0x4 mark ipv4Flag, ip and port as present; they matter because false,
     * empty and 0 are also legal set values.
     */
    private int bitField0_;
    // required bool ipv4Flag = 1;
    public static final int IPV4FLAG_FIELD_NUMBER = 1;
    /**
     * Reads false when unset, so only hasIpv4Flag tells an explicit false from an absent value.
     */
    private boolean ipv4Flag_;
    public boolean hasIpv4Flag() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public boolean getIpv4Flag() {
      return ipv4Flag_;
    }
    
    // required bytes ip = 2;
    public static final int IP_FIELD_NUMBER = 2;
    /**
     * Holds ByteString.EMPTY when unset, never null.
     */
    private com.google.protobuf.ByteString ip_;
    public boolean hasIp() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public com.google.protobuf.ByteString getIp() {
      return ip_;
    }
    
    // required int32 port = 3;
    public static final int PORT_FIELD_NUMBER = 3;
    /**
     * Stored as a Java int; any int is accepted, with no range check.
     */
    private int port_;
    public boolean hasPort() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public int getPort() {
      return port_;
    }
    
    /**
     * Defaults for the default instance; with no bits set, isInitialized on it is false.
     */
    private void initFields() {
      ipv4Flag_ = false;
      ip_ = com.google.protobuf.ByteString.EMPTY;
      port_ = 0;
    }
    /**
     * -1 unknown, 0 false, 1 true.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * All three fields are required; the first absent one makes the result false.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;
      
      if (!hasIpv4Flag()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasIp()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasPort()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }
    
    /**
     * Writes the flag, the ip and the port in field order, each only when its bit is set, then
     * unknown fields.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Done for the size memo that an enclosing message also reads when it writes this endpoint's
      // length prefix.
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        // A bool is written as a one-byte varint after tag 8.
        output.writeBool(1, ipv4Flag_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeBytes(2, ip_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        // Port is written as a varint after tag 24; a negative value takes 10 bytes because int32
        // varints sign-extend.
        output.writeInt32(3, port_);
      }
      getUnknownFields().writeTo(output);
    }
    
    /**
     * -1 means not yet computed.
     */
    private int memoizedSerializedSize = -1;
    /**
     * Example with all fields set, a 4-byte ip and port 8080: the flag costs 2 bytes, the ip 1 + 1
     * + 4 = 6, and the port 1 tag byte plus 2 varint bytes, since 8080 needs 13 bits; the cached
     * total is 11.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(1, ipv4Flag_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(2, ip_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        // computeInt32Size gives 1 to 5 bytes for values from 0 to the int maximum and 10 bytes
        // for any negative value.
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(3, port_);
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }
    
    private static final long serialVersionUID = 0L;
    @java.lang.Override
    protected java.lang.Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }
    
    /**
     * Parse and require all three fields; a missing port raises InvalidProtocolBufferException.
     */
    public static PeerEndpoint parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static PeerEndpoint parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static PeerEndpoint parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static PeerEndpoint parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static PeerEndpoint parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static PeerEndpoint parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    public static PeerEndpoint parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    /**
     * Length-prefixed read; null when the stream already ended.
     */
    public static PeerEndpoint parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static PeerEndpoint parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static PeerEndpoint parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    /**
     * Fresh builders have no bits set, false, empty bytes and 0.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(PeerEndpoint prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    @java.lang.Override
    protected Builder newBuilderForType(
        com.google.protobuf.GeneratedMessage.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Mutable counterpart of PeerEndpoint; its scalar fields need no nested builders or list
     * ownership handling.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder>
       implements com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpointOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return com.c35.eq.server.internal.protobuf.P2PProtocol.internal_static_PeerEndpoint_descriptor;
      }
      
      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return com.c35.eq.server.internal.protobuf.P2PProtocol.internal_static_PeerEndpoint_fieldAccessorTable;
      }
      
      // Construct using com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint.newBuilder()
      private Builder() {
        super();
        maybeForceBuilderInitialization();
      }
      
      private Builder(BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * The body under the flag is empty because this type has no message-typed fields to prepare.
       */
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
        }
      }
      private static Builder create() {
        return new Builder();
      }
      
      /**
       * Resets each field to its default and clears its bit; afterwards isInitialized is false
       * until all three are set again.
       */
      public Builder clear() {
        super.clear();
        ipv4Flag_ = false;
        bitField0_ = (bitField0_ & ~0x00000001);
        ip_ = com.google.protobuf.ByteString.EMPTY;
        bitField0_ = (bitField0_ & ~0x00000002);
        port_ = 0;
        bitField0_ = (bitField0_ & ~0x00000004);
        return this;
      }
      
      /**
       * Snapshot via buildPartial merged into a fresh builder; the values are immutable, so
       * nothing is shared unsafely.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }
      
      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint.getDescriptor();
      }
      
      public com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint getDefaultInstanceForType() {
        return com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint.getDefaultInstance();
      }
      
      /**
       * Throws UninitializedMessageException unless ipv4Flag, ip and port are all set.
       */
      public com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint build() {
        com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      
      /**
       * Parse-side variant raising InvalidProtocolBufferException.
       */
      private com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return result;
      }
      
      /**
       * Copies the three values and their bits without checks.
       */
      public com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint buildPartial() {
        com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint result = new com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.ipv4Flag_ = ipv4Flag_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.ip_ = ip_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.port_ = port_;
        // Holds only the bits whose fields were set in the builder.
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }
      
      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint) {
          return mergeFrom((com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }
      
      /**
       * Copies only fields present in other; example: merging an endpoint with only port 9 set
       * into one with port 1 and an ip gives port 9 and keeps the ip.
       */
      public Builder mergeFrom(com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint other) {
        // Merging the shared default instance is a no-op and fires no change notice.
        if (other == com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint.getDefaultInstance()) return this;
        if (other.hasIpv4Flag()) {
          setIpv4Flag(other.getIpv4Flag());
        }
        if (other.hasIp()) {
          setIp(other.getIp());
        }
        if (other.hasPort()) {
          setPort(other.getPort());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }
      
      /**
       * Recomputed on each call because the builder can change.
       */
      public final boolean isInitialized() {
        if (!hasIpv4Flag()) {
          
          return false;
        }
        if (!hasIp()) {
          
          return false;
        }
        if (!hasPort()) {
          
          return false;
        }
        return true;
      }
      
      /**
       * Tag loop for the three scalar fields; only tag 18 is length-delimited, the other two are
       * varints.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          com.google.protobuf.UnknownFieldSet.newBuilder(
            this.getUnknownFields());
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              this.setUnknownFields(unknownFields.build());
              onChanged();
              return this;
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                this.setUnknownFields(unknownFields.build());
                onChanged();
                return this;
              }
              break;
            }
            // Tag 8 is (1 << 3) | 0, field 1 as a varint.
            case 8: {
              bitField0_ |= 0x00000001;
              ipv4Flag_ = input.readBool();
              break;
            }
            // Tag 18 is (2 << 3) | 2, field 2 as length-delimited bytes.
            case 18: {
              bitField0_ |= 0x00000002;
              ip_ = input.readBytes();
              break;
            }
            // Tag 24 is (3 << 3) | 0, field 3 as a varint.
            case 24: {
              bitField0_ |= 0x00000004;
              // readInt32 keeps the low 32 bits of the varint, so the 10-byte form of a negative
              // port reads back as the same negative int.
              port_ = input.readInt32();
              break;
            }
          }
        }
      }
      
      /**
       * Bits 0x1, 0x2 and 0x4 mark ipv4Flag, ip and port as set.
       */
      private int bitField0_;
      
      // required bool ipv4Flag = 1;
      private boolean ipv4Flag_ ;
      public boolean hasIpv4Flag() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public boolean getIpv4Flag() {
        return ipv4Flag_;
      }
      /**
       * Sets the flag and its presence bit; setting false still counts as present.
       */
      public Builder setIpv4Flag(boolean value) {
        bitField0_ |= 0x00000001;
        ipv4Flag_ = value;
        onChanged();
        return this;
      }
      /**
       * Clears the bit and returns the flag to false.
       */
      public Builder clearIpv4Flag() {
        bitField0_ = (bitField0_ & ~0x00000001);
        ipv4Flag_ = false;
        onChanged();
        return this;
      }
      
      // required bytes ip = 2;
      private com.google.protobuf.ByteString ip_ = com.google.protobuf.ByteString.EMPTY;
      public boolean hasIp() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      public com.google.protobuf.ByteString getIp() {
        return ip_;
      }
      /**
       * Null throws NullPointerException; any length of bytes is accepted.
       */
      public Builder setIp(com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        ip_ = value;
        onChanged();
        return this;
      }
      /**
       * Restores the default empty bytes and clears bit 0x2.
       */
      public Builder clearIp() {
        bitField0_ = (bitField0_ & ~0x00000002);
        ip_ = getDefaultInstance().getIp();
        onChanged();
        return this;
      }
      
      // required int32 port = 3;
      private int port_ ;
      public boolean hasPort() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      public int getPort() {
        return port_;
      }
      /**
       * Sets bit 0x4; 0 and negative values are stored as given.
       */
      public Builder setPort(int value) {
        bitField0_ |= 0x00000004;
        port_ = value;
        onChanged();
        return this;
      }
      /**
       * Returns the port to 0 and clears its bit.
       */
      public Builder clearPort() {
        bitField0_ = (bitField0_ & ~0x00000004);
        port_ = 0;
        onChanged();
        return this;
      }
    }
    
    static {
      // Creates the shared default endpoint with default values and no presence bits.
      defaultInstance = new PeerEndpoint(true);
      defaultInstance.initFields();
    }
  }
  
  /**
   * The per-type descriptors and accessor tables below are null until the static block's assigner
   * fills them; the getDescriptor and internalGetFieldAccessorTable methods of each type return
   * them.
   */
  private static com.google.protobuf.Descriptors.Descriptor
    internal_static_PeerEndpoint_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_PeerEndpoint_fieldAccessorTable;
  private static com.google.protobuf.Descriptors.Descriptor
    internal_static_P2PP2SUdpMessage_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_P2PP2SUdpMessage_fieldAccessorTable;
  private static com.google.protobuf.Descriptors.Descriptor
    internal_static_P2PS2PMessage_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_P2PS2PMessage_fieldAccessorTable;
  private static com.google.protobuf.Descriptors.Descriptor
    internal_static_P2PPingMessage_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_P2PPingMessage_fieldAccessorTable;
  
  /**
   * The file-level descriptor; the per-type descriptors are taken from it by index during static
   * initialization.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Assigned inside the assigner callback, not by a plain initializer.
   */
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized descriptor of the protocol file, split into several string pieces; the library
    // joins and parses it in the call at the end of this block.
    java.lang.String[] descriptorData = {
      "\n\021P2PProtocol.proto\":\n\014PeerEndpoint\022\020\n\010ip" +
      "v4Flag\030\001 \002(\010\022\n\n\002ip\030\002 \002(\014\022\014\n\004port\030\003 \002(\005\"\222" +
      "\001\n\020P2PP2SUdpMessage\022\021\n\tsenderUid\030\001 \002(\t\022\025\n" +
      "\rsenderPeerTag\030\002 \002(\t\022\023\n\013receiverUid\030\003 \002(" +
      "\t\022\027\n\017receiverPeerTag\030\004 \002(\t\022&\n\017senderEndp" +
      "oints\030\005 \003(\0132\r.PeerEndpoint\"a\n\rP2PS2PMessa" +
      "ge\022\021\n\tsenderUid\030\001 \002(\t\022\025\n\rsenderPeerTag\030\002" +
      " \002(\t\022&\n\017senderEndpoints\030\003 \003(\0132\r.PeerEndp" +
      "oint\"\212\001\n\016P2PPingMessage\022\021\n\tsenderUid\030\001 \002" +
      "(\t\022\025\n\rsenderPeerTag\030\002 \002(\t\022%\n\016senderEndpo",
      "int\030\003 \002(\0132\r.PeerEndpoint\022\'\n\020receiverEndp" +
      "oint\030\004 \002(\0132\r.PeerEndpointB%\n#com.c35.eq." +
      "server.internal.protobuf"
    };
    // Callback run once the library has built the file descriptor; it stores that descriptor and
    // derives every per-type descriptor and accessor table from it.
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public com.google.protobuf.ExtensionRegistry assignDescriptors(
          com.google.protobuf.Descriptors.FileDescriptor root) {
          // Must come first, because the lines after it read the descriptor back through
          // getDescriptor().
          descriptor = root;
          // Index 0 of the message types is bound to PeerEndpoint; each index must match the order
          // of the types in the descriptor data, or a class would be paired with the wrong
          // descriptor.
          internal_static_PeerEndpoint_descriptor =
            getDescriptor().getMessageTypes().get(0);
          // The names are camel-case field names the table uses to look up methods such as
          // getIpv4Flag and setIpv4Flag by reflection, in field-number order.
          internal_static_PeerEndpoint_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_PeerEndpoint_descriptor,
              new java.lang.String[] { "Ipv4Flag", "Ip", "Port", },
              com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint.class,
              com.c35.eq.server.internal.protobuf.P2PProtocol.PeerEndpoint.Builder.class);
          // Index 1 goes to P2PP2SUdpMessage, with its five field names in field-number order.
          internal_static_P2PP2SUdpMessage_descriptor =
            getDescriptor().getMessageTypes().get(1);
          internal_static_P2PP2SUdpMessage_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_P2PP2SUdpMessage_descriptor,
              new java.lang.String[] { "SenderUid", "SenderPeerTag", "ReceiverUid", "ReceiverPeerTag", "SenderEndpoints", },
              com.c35.eq.server.internal.protobuf.P2PProtocol.P2PP2SUdpMessage.class,
              com.c35.eq.server.internal.protobuf.P2PProtocol.P2PP2SUdpMessage.Builder.class);
          // Index 2 goes to P2PS2PMessage, with three field names.
          internal_static_P2PS2PMessage_descriptor =
            getDescriptor().getMessageTypes().get(2);
          internal_static_P2PS2PMessage_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_P2PS2PMessage_descriptor,
              new java.lang.String[] { "SenderUid", "SenderPeerTag", "SenderEndpoints", },
              com.c35.eq.server.internal.protobuf.P2PProtocol.P2PS2PMessage.class,
              com.c35.eq.server.internal.protobuf.P2PProtocol.P2PS2PMessage.Builder.class);
          // Index 3 goes to P2PPingMessage, with four field names.
          internal_static_P2PPingMessage_descriptor =
            getDescriptor().getMessageTypes().get(3);
          internal_static_P2PPingMessage_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_P2PPingMessage_descriptor,
              new java.lang.String[] { "SenderUid", "SenderPeerTag", "SenderEndpoint", "ReceiverEndpoint", },
              com.c35.eq.server.internal.protobuf.P2PProtocol.P2PPingMessage.class,
              com.c35.eq.server.internal.protobuf.P2PProtocol.P2PPingMessage.Builder.class);
          // Returning null means no extension registry is needed for this file, matching the empty
          // registerAllExtensions.
          return null;
        }
      };
    // Parses the descriptor data with an empty dependency list, since this file imports no other
    // descriptor files, and then calls the assigner above.
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
        }, assigner);
  }
}
